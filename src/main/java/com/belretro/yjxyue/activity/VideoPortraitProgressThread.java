/*
 * Background loop that posts a VideoProgressUpdater to the activity's handler every 800 ms while
 * the video plays, so the view updates run on the handler's thread.
 */
package com.belretro.yjxyue.activity;

final class VideoPortraitProgressThread extends Thread {
    /**
     * Outer activity.
     */
    final VideoShowPortraitActivity activity;

    /**
     * Create a video progress update thread.
     * @param activity host activity
     */
    VideoPortraitProgressThread(final VideoShowPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Once playback stops, the loop ends and the thread exits; an interrupt is only printed
        // and does not end it.
        while (activity.videoView.isPlaying()) {
            activity.handler.post(new VideoProgressUpdater(this));
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
