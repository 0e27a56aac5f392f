package com.belretro.androidcore;

/**
 * Themes of the library's dialogs
 */
public final class ThemeResources {
	/**
	 * This style id is taken from the library's R class rather than the app's.
	 */
	public static final int loadingDialog = R.style.loadingDialog;
}
