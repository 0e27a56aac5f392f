package com.belretro.androidcore;

/**
 * Texts the library shows
 */
public final class StringResources {
	/**
	 * This is a resource id from this library's R class, under a shorter name.
	 */
	public static final int defaultLoadingMessage = R.string.default_loading_message;
}
