package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.model.ShareMessage;

/**
 * Opens the share held in the tapped view's tag.
 */
final class ChatShareOpenListener implements View.OnClickListener {
    /**
     * Outer activity.
     */
    final ChatPageActivity activity;

    ChatShareOpenListener(final ChatPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The tapped view must carry a ShareMessage tag. Any other tag type throws
        // ClassCastException here.
        activity.openShare((ShareMessage) v.getTag(), v);
    }
}
