package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * Back button: tracks the click and closes the video screen.
 */
final class VideoBackClickListener implements View.OnClickListener {
    /**
     * Outer activity.
     */
    final VideoShowActivity activity;

    VideoBackClickListener(final VideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The click is recorded first, while the activity is still used as the context, and only
        // then is the screen closed.
        MainService.recordEvent(activity,
                //保存所有事件：播放视频时点击返回按钮
                TrackEvent.PLAY_VIDEO_CLICK_BACK);
        activity.finish();
    }
}
