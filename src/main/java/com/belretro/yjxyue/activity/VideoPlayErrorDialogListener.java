/*
 * Closes the play-error notice and finishes the video activity, reached through the
 * VideoPlayErrorListener that created this listener.
 */
package com.belretro.yjxyue.activity;

import android.app.Dialog;

import com.belretro.yjxyue.view.OnDialogActionListener;

final class VideoPlayErrorDialogListener implements OnDialogActionListener {
    /**
     * Outer listener.
     */
    final VideoPlayErrorListener outer;

    /**
     * Create the dialog listener.
     * @param outer outer listener
     */
    VideoPlayErrorDialogListener(
            final VideoPlayErrorListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onAction(final Dialog dialog) {
        // A null dialog does nothing and leaves the activity open.
        if (dialog != null) {
            dialog.dismiss();
            outer.activity.finish();
        }
    }
}
