package com.belretro.androidcore;

/**
 * View ids inside the library's layouts
 */
public final class ViewIds {
	/**
	 * These ids must match the ids declared in the library's own layouts.
	 */
	public static final int toast_text = R.id.toast_text;
	public static final int loadingMessage = R.id.loading_message;
}
