/*
 * Toggles playback on VideoShowPortraitActivity. The branch is chosen from the video view's
 * playing state when the click arrives; each branch records its pause or play tracking event and
 * then calls the matching static helper on the portrait activity.
 */
package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * Play/pause button: pauses a playing video, otherwise starts it.
 */
final class VideoPortraitPlayPauseClickListener implements View.OnClickListener {
    /**
     * Outer activity.
     */
    final VideoShowPortraitActivity activity;

    VideoPortraitPlayPauseClickListener(final VideoShowPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (activity.videoView.isPlaying()) {
            MainService.recordEvent(activity, TrackEvent.PLAY_VIDEO_CLICK_PAUSE);
            VideoShowPortraitActivity.pausePlayback(activity);
        } else {
            MainService.recordEvent(activity, TrackEvent.PLAY_VIDEO_CLICK_PLAY);
            // Starting is the fallback for every not-playing state, including a video that has
            // finished.
            VideoShowPortraitActivity.startPlayback(activity);
        }
    }
}
