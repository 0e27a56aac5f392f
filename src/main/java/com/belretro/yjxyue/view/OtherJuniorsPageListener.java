/*
 * Reacts to a page change in OtherJuniorsDialog's ScrollLayout by recording a tracking event and
 * selecting the dot whose tag equals the new page index; the page total and loop flag are ignored.
 */
package com.belretro.yjxyue.view;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

final class OtherJuniorsPageListener implements com.belretro.androidcore.view.OnPageChangeListener {

    final OtherJuniorsDialog dialog;

    OtherJuniorsPageListener(OtherJuniorsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPageChanged(int pageIndex, int totalPage, boolean isPageLooped) {
        MainService.recordEvent(dialog.activity, TrackEvent.OTHER_JUNIOR_CHANGE_PAGE);
        dialog.selectPoint(pageIndex);
    }
}
