/*
 * Handles a tap on a child's face in OtherJuniorsDialog by recording a tracking event, then
 * reading the Child kept as the view's tag, closing the dialog and passing that child to the
 * dialog's callback.
 */
package com.belretro.yjxyue.view;

import android.util.Log;
import android.view.View;

import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

final class FaceClickListener implements View.OnClickListener {

    final OtherJuniorsDialog dialog;

    FaceClickListener(OtherJuniorsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainService.recordEvent(dialog.activity, TrackEvent.CLICK_CHILD_FACE_TO_CHAT);
        Child child = (Child) view.getTag();
        // Without a tag only an error is logged; without a callback the dialog stays open and
        // nothing else happens.
        if(child != null) {
            if(dialog.callback != null){
                dialog.dismiss();
                dialog.callback.onDialogAction(dialog, child);
            }
        } else {
            Log.e("OtherJuniorsDialog", "出错: childTmp == null");
        }
    }
}
