package com.belretro.yjxyue.activity;

import android.view.View;
import android.widget.Button;

import com.belretro.yjxyue.model.ShareMessage;

/**
 * Collects or uncollects the share held in the collect button's tag.
 */
final class ChatCollectClickListener implements View.OnClickListener {
    /**
     * Outer activity.
     */
    final ChatPageActivity activity;

    ChatCollectClickListener(final ChatPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The button's tag must hold the ShareMessage. createPage sets it, and v is the collect
        // button itself.
        activity.toggleCollect((ShareMessage) v.getTag(), (Button) v);
    }
}
