/*
 * Close-button handler for OtherJuniorsDialog: it records the close tracking event against the
 * dialog's activity, then dismisses the dialog without invoking its callback.
 */
package com.belretro.yjxyue.view;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

final class OtherJuniorsCloseListener implements View.OnClickListener {

    final OtherJuniorsDialog dialog;

    OtherJuniorsCloseListener(OtherJuniorsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MainService.recordEvent(dialog.activity, TrackEvent.OTHER_JUNIOR_CLOSE);
        dialog.dismiss();
    }
}
