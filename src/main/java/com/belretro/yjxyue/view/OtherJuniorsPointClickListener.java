/*
 * Click handler for a full page's indicator dot. It records a tracking event, scrolls the dialog's
 * ScrollLayout to the page index held in the dot's tag, and then selects that dot.
 */
package com.belretro.yjxyue.view;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

final class OtherJuniorsPointClickListener implements View.OnClickListener {

    final OtherJuniorsDialog dialog;

    OtherJuniorsPointClickListener(OtherJuniorsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MainService.recordEvent(dialog.activity, TrackEvent.OTHER_JUNIOR_POINTS_SELECT);
        // The tag is the Integer page index set in onCreate; unboxing a dot without a tag would
        // throw.
        Integer currentPage = (Integer) v.getTag();
        dialog.faceScroll.scrollToPage(currentPage);
        dialog.selectPoint(currentPage);
    }
}
