/*
 * Handles a pick in the other-juniors dialog: it records the selection event against the chat page
 * held by the enclosing click listener, then tells that page to switch to the chosen child.
 */
package com.belretro.yjxyue.activity;

import android.app.Dialog;

import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * 其他晚辈对话框中选了一个晚辈：聊天页切换到该晚辈
 */
final class OtherJuniorsSelectListener implements DialogActionCallback {

    final OtherJuniorsClickListener outer;

    OtherJuniorsSelectListener(OtherJuniorsClickListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onDialogAction(Dialog dialog, Child child) {
        MainService.recordEvent(outer.activity, TrackEvent.OTHER_JUNIOR_SELECT);
        outer.activity.switchChild(child);
    }
}
