/*
 * Updates the elapsed-time label and the progress bar from the video's current position.
 */
package com.belretro.yjxyue.activity;

import android.text.format.DateFormat;

final class VideoProgressUpdater implements Runnable {
    /**
     * VideoPortraitProgressThread parent.
     */
    final VideoPortraitProgressThread parent;

    /**
     * Create a video progress updater.
     * @param parent parent thread
     */
    VideoProgressUpdater(final VideoPortraitProgressThread parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.activity.currentTimeView.setText(
                DateFormat.format("mm:ss",
                        parent.activity.videoView.getCurrentPosition()));
        // Progress scales the position's share of the duration to the bar's max. For example, max
        // 100, position 30000 and duration 120000 give 25.
        parent.activity.progressBar.setProgress((int)
                (parent.activity.progressBar.getMax() *
                        (1.0 * parent.activity.videoView.getCurrentPosition() / parent.activity.videoView.getDuration())));
    }
}
