/*
 * Handles a choice from the chat page's filter dialog: each recognised button id is logged,
 * recorded as a tracking event and turned into a numeric filter code passed to
 * ChatPageActivity.applyFilter. The host activity is reached through the ChatMoreClickListener
 * that created this listener, so it needs no activity reference of its own.
 */
package com.belretro.yjxyue.activity;

import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

final class ChatFilterSelectListener implements FilterSelectCallback {
    /**
     * Outer listener.
     */
    final ChatMoreClickListener outer;

    /**
     * Create a filter select listener for chat page activity.
     * @param outer outer listener
     */
    ChatFilterSelectListener(final ChatMoreClickListener outer) {
        // Kept so every branch can reach outer.activity for tracking and for applying the filter.
        this.outer = outer;
    }

    @Override
    public final void onFilterSelected(final int viewId) {
        // Each case runs the same three steps in order (log, record the event, apply the filter),
        // and the codes sent are 0 for all, 1 for text, 2 for pictures, 3 for audio, 4 for video
        // and 7 for collected.
        switch (viewId) {
            case R.id.filter_layout_all:
                //全部
                Logger.log("ChatPage", "initButtons", "全部");
                MainService.recordEvent(outer.activity,
                        //保存所有事件：点击聊天页面“所有”按钮
                        TrackEvent.CLICK_CHAT_PAGE_SORT_ALL);
                ChatPageActivity.applyFilter(outer.activity, 0);
                break;
            case R.id.filter_layout_pic:
                //图片
                Logger.log("ChatPage", "initButtons", "图片");
                MainService.recordEvent(outer.activity,
                        //保存所有事件：点击聊天页面“图片”按钮
                        TrackEvent.CLICK_CHAT_PAGE_SORT_IMAGE);
                ChatPageActivity.applyFilter(outer.activity, 2);
                break;
            case R.id.filter_layout_video:
                //视频
                Logger.log("ChatPage", "initButtons", "视频");
                MainService.recordEvent(outer.activity,
                        //保存所有事件：点击聊天页面“视频”按钮
                        TrackEvent.CLICK_CHAT_PAGE_SORT_VIDEO);
                ChatPageActivity.applyFilter(outer.activity, 4);
                break;
            case R.id.filter_layout_collect:
                //收藏
                Logger.log("ChatPage", "initButtons", "收藏");
                MainService.recordEvent(outer.activity,
                        //保存所有事件：点击聊天页面“收藏”按钮
                        TrackEvent.CLICK_CHAT_PAGE_VIEWCOLLECTED);
                // The collected button sends code 7, outside the run 0 to 4 used by the other
                // buttons, and its event constant is VIEWCOLLECTED rather than one of the SORT_
                // constants.
                ChatPageActivity.applyFilter(outer.activity, 7);
                break;
            case R.id.filter_layout_audio:
                //音频
                Logger.log("ChatPage", "initButtons", "音频");
                MainService.recordEvent(outer.activity,
                        //保存所有事件：点击聊天页面“音频”按钮
                        TrackEvent.CLICK_CHAT_PAGE_SORT_AUDIO);
                ChatPageActivity.applyFilter(outer.activity, 3);
                break;
            case R.id.filter_layout_text:
                //文字
                Logger.log("ChatPage", "initButtons", "文字");
                MainService.recordEvent(outer.activity,
                        //保存所有事件：点击聊天页面“文字”按钮
                        TrackEvent.CLICK_CHAT_PAGE_SORT_TEXT);
                ChatPageActivity.applyFilter(outer.activity, 1);
                break;
            // Ids not matched above are ignored, so nothing is logged, recorded or filtered.
            default:
                break;
        }
    }
}
