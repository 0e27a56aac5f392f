package com.belretro.yjxyue.activity;

import com.belretro.yjxyue.model.ShareMessage;

/**
 * Runs when a swipe has ended: the share swiped to becomes the current one.
 */
final class ChatShareMoveRunnable implements Runnable {
    /**
     * Outer activity.
     */
    final ChatPageActivity activity;

    private final ShareMessage share;

    /**
     * Stores the share so that the swipe's end shows the share that was swiped to.
     */
    ChatShareMoveRunnable(final ChatPageActivity activity, final ShareMessage share) {
        this.activity = activity;
        this.share = share;
    }

    @Override
    public final void run() {
        // The swipe flag is cleared before showShare runs, so showShare sees swiping already
        // false.
        activity.swiping = false;
        activity.showShare(share);
    }
}
