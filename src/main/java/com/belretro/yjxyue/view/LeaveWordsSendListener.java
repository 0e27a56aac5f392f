/*
 * Send-button handler for LeaveWordsDialog: it records a tracking event, then calls sendRecording,
 * which waits for the recorder, queues the file and dismisses the dialog.
 */
package com.belretro.yjxyue.view;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

final class LeaveWordsSendListener implements View.OnClickListener {

    final LeaveWordsDialog dialog;

    LeaveWordsSendListener(LeaveWordsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MainService.recordEvent(dialog.context, TrackEvent.LEAVE_WORDS_SEND);
        dialog.sendRecording();
    }
}
