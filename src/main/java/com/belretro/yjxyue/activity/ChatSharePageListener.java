/*
 * Forwards page changes of the chat page's share pager to the activity, passing only the new page
 * index to onSharePageChanged, and only when the listener is told the page actually changed.
 */
package com.belretro.yjxyue.activity;

import com.belretro.androidcore.view.OnPageChangeListener;

/**
 * Page changes of the chat page's share pages.
 */
final class ChatSharePageListener implements OnPageChangeListener {
    /**
     * Outer activity.
     */
    final ChatPageActivity activity;

    ChatSharePageListener(final ChatPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageChanged(final int newPage, final int flingDirection, final boolean changed) {
        if (changed) {
            activity.onSharePageChanged(newPage);
        }
    }
}
