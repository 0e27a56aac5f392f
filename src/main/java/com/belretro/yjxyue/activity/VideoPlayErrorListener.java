/*
 * Reacts to any media player error by showing a non-cancelable notice whose action closes the
 * video activity.
 */
package com.belretro.yjxyue.activity;

import android.media.MediaPlayer;

import com.belretro.yjxyue.view.NoticeDialog;

final class VideoPlayErrorListener implements MediaPlayer.OnErrorListener {
    /**
     * Outer activity.
     */
    final VideoShowPortraitActivity activity;

    /**
     * Create a video play error listener.
     * @param activity host activity
     */
    VideoPlayErrorListener(final VideoShowPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(final MediaPlayer mediaPlayer,
                                 final int what,
                                 final int extra) {
        NoticeDialog dialog = new NoticeDialog(activity,
                "抱歉，暂不能播放该视频",
                new VideoPlayErrorDialogListener(this));
        dialog.setCancelable(false);
        dialog.show();
        // Returning true marks the error as handled, so the player does not go on to call its
        // completion listener.
        return true;
    }
}
