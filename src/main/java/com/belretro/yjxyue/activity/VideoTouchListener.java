/*
 * Consumes every touch on the video view by returning true, so the view's own onTouchEvent never
 * runs for any gesture on it.
 */
package com.belretro.yjxyue.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch on the video view.
 */
final class VideoTouchListener implements View.OnTouchListener {
    /**
     * Outer activity.
     */
    final VideoShowActivity activity;

    VideoTouchListener(final VideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        return true;
    }
}
