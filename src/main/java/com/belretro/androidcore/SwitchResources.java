/*
 * Collects the drawable resource ids for the switch's mask, thumb (normal and pressed), background
 * and track.
 */
package com.belretro.androidcore;

/**
 * Bitmaps SwitchButton draws
 */
public final class SwitchResources {
	public static final int mask = R.drawable.switch_mask;
	public static final int thumb = R.drawable.switch_thumb;
	public static final int thumbPressed = R.drawable.switch_thumb_pressed;
	public static final int background = R.drawable.switch_background;
	public static final int track = R.drawable.switch_track;
}
