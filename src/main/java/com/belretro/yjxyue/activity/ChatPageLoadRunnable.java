package com.belretro.yjxyue.activity;

import com.belretro.yjxyue.activity.popup.CodePopup;

/**
 * Creates the code popup of the chat page.
 */
final class ChatPageLoadRunnable implements Runnable {
    /**
     * Outer activity.
     */
    final ChatPageActivity activity;

    /**
     * Create a load runnable.
     * @param activity host activity
     */
    ChatPageLoadRunnable(final ChatPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Built from the activity's current child, so that child must be set before this runs.
        activity.codePopup = new CodePopup(activity, activity.child);
    }
}
