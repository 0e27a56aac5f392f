/*
 * Cancel handler for LeaveWordsDialog. It records a tracking event, closes the dialog, ends the
 * recording by clearing the shared recording flag, and then deletes the audio file that was being
 * written.
 */
package com.belretro.yjxyue.view;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

import java.io.File;

final class LeaveWordsCancelListener implements View.OnClickListener {

    final LeaveWordsDialog dialog;

    LeaveWordsCancelListener(LeaveWordsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MainService.recordEvent(dialog.context, TrackEvent.LEAVE_WORDS_CANCEL);
        dialog.dismiss();

        // The flag is cleared first, and the 300 ms pause on the click thread comes before the
        // delete so the recorder can see the flag before its file is removed.
        dialog.recording = false;
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // filePath is null when no storage was available, and then there is no file to delete.
        if (dialog.filePath == null) {
            return;
        }
        File f = new File(dialog.filePath);
        if(f.exists()){
            f.delete();
        }
    }
}
