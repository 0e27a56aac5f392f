/*
 * Records the chat page back-click with MainService, then finishes the activity it was built for.
 */
package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * Back button of the chat page: closes the page.
 */
final class ChatBackClickListener implements View.OnClickListener {
    /**
     * Outer activity.
     */
    final ChatPageActivity activity;

    ChatBackClickListener(final ChatPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        MainService.recordEvent(activity,
                //保存所有事件：点击聊天页面“返回”按钮
                TrackEvent.CLICK_CHAT_PAGE_BACK);
        activity.finish();
    }
}
