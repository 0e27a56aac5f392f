/*
 * Click handler for the last, partial page's dot: it scrolls to the page index in the dot's tag
 * and selects that dot, and records no tracking event.
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class OtherJuniorsPointListener implements View.OnClickListener {

    final OtherJuniorsDialog dialog;

    OtherJuniorsPointListener(OtherJuniorsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Integer currentPage = (Integer) v.getTag();
        dialog.faceScroll.scrollToPage(currentPage);
        dialog.selectPoint(currentPage);
    }
}
