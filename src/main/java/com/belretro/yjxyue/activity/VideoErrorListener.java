/*
 * Turns a playback error into a notice dialog that cannot be cancelled away; its only action goes
 * to VideoDialogCloseListener, which dismisses it and finishes the video screen.
 */
package com.belretro.yjxyue.activity;

import android.media.MediaPlayer;

import com.belretro.yjxyue.view.NoticeDialog;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    /**
     * Outer activity.
     */
    final VideoShowActivity activity;

    VideoErrorListener(final VideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(final MediaPlayer mediaPlayer,
                                 final int what,
                                 final int extra) {
        NoticeDialog dialog = new NoticeDialog(activity,
                "抱歉，暂不能播放该视频",
                new VideoDialogCloseListener(activity));
        dialog.setCancelable(false);
        dialog.show();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
