/*
 * Ends the slide show on a tap by recording the slides-exit event and then finishing the slides
 * activity.
 */
package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * A tap on the slide show ends it.
 */
final class SlidesExitClickListener implements View.OnClickListener {
    /**
     * Outer activity.
     */
    final SlidesActivity activity;

    SlidesExitClickListener(final SlidesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        MainService.recordEvent(activity,
                //保存所有事件：退出幻灯片
                TrackEvent.SLIDES_EXIT);
        // finish comes last, so the event is recorded while the activity is still running.
        activity.finish();
    }
}
