package com.belretro.androidcore.view;

import android.view.View;

/**
 * The click listener for the flexible image view, a click finishes its activity
 */
final class FlexibleImageClickListener implements View.OnClickListener {
    final FlexibleImageView owner;

    FlexibleImageClickListener(FlexibleImageView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Only finish the activity when the move count is at most 3
        if (this.owner.moveCount <= 3) {
            // A count of 4 or more leaves the activity open.
            this.owner.activity.finish();
        }
    }
}
