/*
 * Shows the video's total length on the portrait player, then starts playback.
 */
package com.belretro.yjxyue.activity;

import android.text.format.DateFormat;

final class VideoDurationUpdater implements Runnable {
    /**
     * Outer activity.
     */
    final VideoShowPortraitActivity activity;

    /**
     * Create a video duration updater.
     * @param activity host activity
     */
    VideoDurationUpdater(final VideoShowPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The duration is rounded up to whole seconds. For example, 61200 ms gives ceil(61.2) =
        // 62, so 62000 ms formats as 01:02.
        activity.totalTimeView.setText(DateFormat.format("mm:ss",
                (long) (Math.ceil(1.0 * activity.videoView.getDuration() / 1000.0) * 1000.0)));
        VideoShowPortraitActivity.startPlayback(activity);
    }
}
