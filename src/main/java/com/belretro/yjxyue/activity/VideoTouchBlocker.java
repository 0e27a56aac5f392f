/*
 * Returns true for every touch event, so the view it is attached to never gets its own touch
 * handling.
 */
package com.belretro.yjxyue.activity;

import android.view.MotionEvent;
import android.view.View;

final class VideoTouchBlocker implements View.OnTouchListener {
    /**
     * Outer activity.
     */
    final VideoShowPortraitActivity activity;

    /**
     * Create a touch blocker.
     * @param activity host activity
     */
    VideoTouchBlocker(final VideoShowPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        return true;
    }
}
