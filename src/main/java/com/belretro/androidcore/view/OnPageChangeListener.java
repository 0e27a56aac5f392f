package com.belretro.androidcore.view;

/**
 * The page change callback of ScrollLayout
 */
public interface OnPageChangeListener {

    /**
     * The page change events get notified here.
     * @param newPage        the page being scrolled to
     * @param flingDirection ScrollLayout's FLING_NONE, FLING_LEFT or FLING_RIGHT, left by the last touch
     * @param changed        whether newPage differs from the page before
     */
    void onPageChanged(int newPage, int flingDirection, boolean changed);

}
