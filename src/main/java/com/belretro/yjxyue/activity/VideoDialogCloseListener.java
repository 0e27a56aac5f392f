package com.belretro.yjxyue.activity;

import android.app.Dialog;

import com.belretro.yjxyue.view.OnDialogActionListener;

/**
 * Closes the video screen once its notice dialog is confirmed.
 */
final class VideoDialogCloseListener implements OnDialogActionListener {
    /**
     * Outer activity.
     */
    final VideoShowActivity activity;

    VideoDialogCloseListener(final VideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction(final Dialog dialog) {
        // A null dialog does nothing. The activity is finished only together with dismissing a
        // dialog.
        if (dialog != null) {
            dialog.dismiss();
            activity.finish();
        }
    }
}
