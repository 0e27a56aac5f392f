package com.belretro.yjxyue.activity;

import android.text.format.DateFormat;

/**
 * Shows the total duration rounded up to whole seconds, then starts playback.
 */
final class VideoDurationRunnable implements Runnable {
    /**
     * Outer activity.
     */
    final VideoShowActivity activity;

    VideoDurationRunnable(final VideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Rounds up to the next whole second. For example, 61200 ms becomes 62 s and shows 01:02
        // rather than 01:01.
        activity.totalTimeView.setText(DateFormat.format("mm:ss",
                (long) (Math.ceil(1.0 * activity.videoView.getDuration() / 1000.0) * 1000.0)));
        VideoShowActivity.startPlayback(activity);
    }
}
