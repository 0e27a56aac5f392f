/*
 * Font size choice stored as an int code and mapped to a dimension resource for display.
 */
package com.belretro.yjxyue.model;

import com.belretro.yjxyue.R;

public enum FontSize {
	SMALL(1), NORMAL(2), BIG(3);

	private int value;

	private FontSize(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Unknown codes fall back to NORMAL, e.g. 0 or 4 give NORMAL.
	 */
	public static FontSize fromValue(int value) {
		return value == SMALL.value ? SMALL : value == NORMAL.value ? NORMAL : value == BIG.value ? BIG : NORMAL;
	}

	/**
	 * Starts at the normal size so any value not matched still gets a resource.
	 */
	public final int getDimenResId() {
		int result = R.dimen.fontsize_normal;
		if (this.value == SMALL.value) {
			result =  R.dimen.fontsize_small;
			
		} else if (this.value == NORMAL.value) {
			result =  R.dimen.fontsize_normal;
			
		} else if (this.value == BIG.value) {
			result =  R.dimen.fontsize_big;
		}
		return result;
	}
}
