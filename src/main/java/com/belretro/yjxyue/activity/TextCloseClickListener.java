package com.belretro.yjxyue.activity;

import android.view.View;

/**
 * Back button of the text screen: closes it.
 */
final class TextCloseClickListener implements View.OnClickListener {
    /**
     * Outer activity.
     */
    final TextShowActivity activity;

    TextCloseClickListener(final TextShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // Only finishes the activity; no event is tracked here, unlike the video back buttons.
        activity.finish();
    }
}
