/*
 * Toggles playback on VideoShowActivity, deciding from whether the video view is playing at the
 * moment of the click. Each branch first records the tracking event for the action being taken,
 * then calls the activity's static pause or start helper.
 */
package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * Play/pause button: pauses a playing video, otherwise starts it.
 */
final class VideoPlayPauseClickListener implements View.OnClickListener {
    /**
     * Outer activity.
     */
    final VideoShowActivity activity;

    VideoPlayPauseClickListener(final VideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (activity.videoView.isPlaying()) {
            MainService.recordEvent(activity, TrackEvent.PLAY_VIDEO_CLICK_PAUSE);
            // The pause event is recorded before the state changes, while isPlaying still reads
            // true.
            VideoShowActivity.pausePlayback(activity);
        } else {
            MainService.recordEvent(activity, TrackEvent.PLAY_VIDEO_CLICK_PLAY);
            VideoShowActivity.startPlayback(activity);
        }
    }
}
