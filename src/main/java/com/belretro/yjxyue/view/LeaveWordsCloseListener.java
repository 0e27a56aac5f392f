/*
 * Close-button handler for LeaveWordsDialog. It records the close event, dismisses the dialog and
 * clears the recording flag. After a short pause it discards the partly written recording file, so
 * closing behaves like cancelling.
 */
package com.belretro.yjxyue.view;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

import java.io.File;

final class LeaveWordsCloseListener implements View.OnClickListener {

    final LeaveWordsDialog dialog;

    LeaveWordsCloseListener(LeaveWordsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MainService.recordEvent(dialog.context, TrackEvent.LEAVE_WORDS_CLOSE);
        dialog.dismiss();

        // Clearing the flag ends recording; the 300 ms sleep runs on the click thread and comes
        // before the file check, so the recorder can stop first.
        dialog.recording = false;
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // filePath is null when storage was short, and then there is no file to delete.
        if (dialog.filePath == null) {
            return;
        }
        File f = new File(dialog.filePath);
        if(f.exists()){
            f.delete();
        }
    }
}
