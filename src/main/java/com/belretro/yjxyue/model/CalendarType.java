/*
 * Calendar choice stored as an int; fromValue maps 1 to LUNAR and anything else, such as 0, to
 * GREGORIAN.
 */
package com.belretro.yjxyue.model;

public enum CalendarType{
	LUNAR(1), GREGORIAN(2);

	private int value;

	private CalendarType(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	public static CalendarType fromValue(int value) {
		return value == LUNAR.value ? LUNAR : value == GREGORIAN.value ? GREGORIAN : GREGORIAN;
	}
}
