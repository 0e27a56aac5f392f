package com.belretro.yjxyue.activity;

import android.app.Dialog;

import com.belretro.yjxyue.view.OnDialogActionListener;

/**
 * Closes the video screen once the exit dialog is acted on; a null dialog leaves the activity
 * open.
 */
final class VideoShowExitListener implements OnDialogActionListener {
    /**
     * Outer activity.
     */
    final VideoShowPortraitActivity activity;

    /**
     * Create a video show exit listener.
     * @param activity host activity
     */
    VideoShowExitListener(final VideoShowPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction(final Dialog dialog) {
        // Dismiss before finishing so the dialog does not outlive its host window.
        if (dialog != null) {
            dialog.dismiss();
            activity.finish();
        }
    }
}
