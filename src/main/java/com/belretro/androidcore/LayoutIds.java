package com.belretro.androidcore;

/**
 * Layouts the library's views inflate
 */
public final class LayoutIds {
	/**
	 * These ids come from this library's R class, not the app's.
	 */
	public static final int custom_toast = R.layout.custom_toast;
	public static final int loadingDialog = R.layout.loading_dialog;
}
