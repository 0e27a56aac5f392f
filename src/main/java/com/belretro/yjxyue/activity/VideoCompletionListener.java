/*
 * When playback finishes, resets the video screen to its start. It pauses through
 * VideoShowActivity.pausePlayback and shows 00:00 and a zero progress bar. It then loads the
 * source again, the bundled empty video when the path is blank and the file path otherwise, and
 * attaches a new media controller.
 */
package com.belretro.yjxyue.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.MediaController;

import com.belretro.androidcore.f.CommonUtil;
import com.belretro.yjxyue.R;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Outer activity.
     */
    final VideoShowActivity activity;
    /**
     * Video path.
     */
    private final String videoPath;

    VideoCompletionListener(final VideoShowActivity activity,
                            final String videoPath) {
        this.activity = activity;
        this.videoPath = videoPath;
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        VideoShowActivity.pausePlayback(activity);
        activity.currentTimeView.setText(
                DateFormat.format("mm:ss", 0L));
        activity.progressBar.setProgress(0);
        // Setting the source again makes the next play start from the beginning instead of the
        // end.
        if (CommonUtil.isBlank(videoPath)) {
            activity.videoView.setVideoURI(
                    Uri.parse("android.resource://"
                            + activity.getPackageName() + "/" + R.raw.empty_video));
        } else {
            activity.videoView.setVideoPath(videoPath);
        }
        activity.videoView.setMediaController(new MediaController(activity));
        activity.videoView.requestFocus();
    }
}
