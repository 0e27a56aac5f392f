/*
 * Dismisses the more-options dialog, then passes the clicked collect filter item's view id to the
 * filter callback.
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class FilterCollectListener implements View.OnClickListener {
	final MoreDialog dialog ;
	FilterCollectListener(final MoreDialog dialog) {
		this.dialog = dialog ;
	}
	@Override
	public final void onClick( View v) {
		dialog.dismiss();
		dialog.listener.onFilterSelected( v.getId() ) ;
	}
}
