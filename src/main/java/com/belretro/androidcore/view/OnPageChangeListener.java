package com.belretro.androidcore.view;

/**
 * The view may scroll callback
 */
public interface OnPageChangeListener {

    /**
     * The scroller changes events get notified here.
     * @param l    first value
     * @param t    second value
     * @param down flag passed with the values
     */
    void onScrollChanged(int l, int t,boolean down);

}
