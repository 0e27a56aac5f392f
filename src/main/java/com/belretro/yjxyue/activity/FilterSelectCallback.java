package com.belretro.yjxyue.activity;

/**
 * Callback for a filter button pick, keyed by the picked view's id.
 */
public interface FilterSelectCallback {
    /**
     * When a filter is selected, this method will be executed.
     * @param viewId view id of the selected button
     */
    void onFilterSelected(int viewId);
}
