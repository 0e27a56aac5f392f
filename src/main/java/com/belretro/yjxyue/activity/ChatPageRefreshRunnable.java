package com.belretro.yjxyue.activity;

import com.belretro.yjxyue.activity.popup.CodePopup;

/**
 * Rebuilds the code popup for the current child, replacing any earlier instance.
 */
final class ChatPageRefreshRunnable implements Runnable {
    /**
     * Holder activity.
     */
    final ChatPageActivity activity;

    /**
     * Create a chat page refresh runnable.
     * @param activity host activity
     */
    ChatPageRefreshRunnable(final ChatPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The previous popup is dropped without being dismissed here.
        activity.codePopup = new CodePopup(activity, activity.child);
    }
}
