package com.belretro.androidcore.view;

/**
 * The page change callback of ScrollLayout
 */
public interface OnPageChangeListener {

    /**
     * The page change events get notified here.
     * @param l    first value
     * @param t    second value
     * @param down flag passed with the values
     */
    void onPageChanged(int l, int t,boolean down);

}
