/*
 * Refreshes the playback clock and progress bar while the video plays. Each pass posts the updater
 * to the activity's handler, so the views are only touched on the handler's thread, then sleeps
 * 800 ms. The loop ends the first time the video view is not playing, so a new thread is needed
 * after each restart.
 */
package com.belretro.yjxyue.activity;

import android.text.format.DateFormat;

final class VideoProgressThread extends Thread {
    /**
     * Outer activity.
     */
    final VideoShowActivity activity;

    /**
     * Shows the current position and scales it onto the progress bar, on the UI thread.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            activity.currentTimeView.setText(
                    DateFormat.format("mm:ss", activity.videoView.getCurrentPosition()));
            // Example: at 30000 of 120000 ms with a bar maximum of 100, progress is 25.
            activity.progressBar.setProgress((int) (activity.progressBar.getMax() *
                    (1.0 * activity.videoView.getCurrentPosition() / activity.videoView.getDuration())));
        }
    };

    VideoProgressThread(final VideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (activity.videoView.isPlaying()) {
            activity.handler.post(updater);
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
