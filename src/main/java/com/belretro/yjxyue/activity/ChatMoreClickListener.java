/*
 * Records the more-button click and opens a MoreDialog whose filter choices come back through a
 * ChatFilterSelectListener.
 */
package com.belretro.yjxyue.activity;

import android.app.Dialog;
import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;
import com.belretro.yjxyue.view.MoreDialog;

final class ChatMoreClickListener implements View.OnClickListener {
    /**
     * Outer activity.
     */
    final ChatPageActivity activity;

    /**
     * Create a listener listening on the more button click event.
     * @param activity host activity
     */
    ChatMoreClickListener(final ChatPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        MainService.recordEvent(activity,
                //保存所有事件：点击聊天页面“更多”按钮
                TrackEvent.CLICK_CHAT_PAGE_MORE);
        // Passing this listener rather than the activity lets ChatFilterSelectListener reach the
        // activity through outer.activity.
        Dialog dialog = new MoreDialog(activity,
                new ChatFilterSelectListener(this));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
