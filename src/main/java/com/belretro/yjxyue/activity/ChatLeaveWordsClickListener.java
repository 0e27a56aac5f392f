/*
 * Records the leave-words click, closes any code popups, then opens a leave-words dialog for the
 * chat page's current child.
 */
package com.belretro.yjxyue.activity;

import android.app.Dialog;
import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;
import com.belretro.yjxyue.view.LeaveWordsDialog;

final class ChatLeaveWordsClickListener implements View.OnClickListener {
    /**
     * Outer activity.
     */
    final ChatPageActivity activity;

    /**
     * Create a chat leave words click listener
     * @param activity host activity
     */
    ChatLeaveWordsClickListener(final ChatPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        MainService.recordEvent(activity,
                //保存所有事件：点击聊天页面“留言”按钮
                TrackEvent.CLICK_CHAT_PAGE_LEAVE_WORDS);
        // codePopup is assigned only by ChatPageLoadRunnable and ChatPageRefreshRunnable, so it
        // can still be null when this click arrives.
        if (activity.codePopup != null) {
            activity.codePopup.dismissAll();
        }
        Dialog dialog = new LeaveWordsDialog(activity, activity.child.getId());
        // Not cancelable, so the back key does not close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }
}
