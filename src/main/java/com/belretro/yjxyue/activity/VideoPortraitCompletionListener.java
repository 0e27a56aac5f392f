package com.belretro.yjxyue.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.MediaController;

import com.belretro.androidcore.f.CommonUtil;
import com.belretro.yjxyue.R;

/**
 * Rewinds the screen after playback ends: clears time and progress, then reloads the same source
 * so it can be played again.
 */
final class VideoPortraitCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Outer activity.
     */
    final VideoShowPortraitActivity activity;
    /**
     * Video path.
     */
    private final String videoPath;

    /**
     * Create a video completion listener.
     * @param activity host activity
     * @param videoPath video path
     */
    VideoPortraitCompletionListener(final VideoShowPortraitActivity activity,
                                    final String videoPath) {
        this.activity = activity;
        this.videoPath = videoPath;
    }

    /**
     * Leaves the video at its start with zeroed views. Playback resumes only when play is pressed
     * again.
     */
    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        // Playback state is reset first, before the views are zeroed and the source reloaded.
        VideoShowPortraitActivity.pausePlayback(activity);
        // Zero milliseconds shows as 00:00.
        activity.currentTimeView.setText(
                DateFormat.format("mm:ss", 0L));
        activity.progressBar.setProgress(0);
        // A blank path falls back to a video bundled as an app resource.
        if (CommonUtil.isBlank(videoPath)) {
            activity.videoView.setVideoURI(
                    Uri.parse("android.resource://"
                            + activity.getPackageName() + "/" + R.raw.empty_video));
        } else {
            activity.videoView.setVideoPath(videoPath);
        }
        // A fresh controller is attached to the reloaded source.
        activity.videoView.setMediaController(new MediaController(activity));
        // Focus goes back to the video view after its source is replaced.
        activity.videoView.requestFocus();
    }
}
