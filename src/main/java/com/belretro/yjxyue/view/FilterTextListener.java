/*
 * Dismisses the more-options dialog, then passes the clicked text filter item's view id to the
 * filter callback.
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class FilterTextListener implements View.OnClickListener {
	final MoreDialog dialog ;
	FilterTextListener(final MoreDialog dialog) {
		this.dialog = dialog ;
	}
	@Override
	public final void onClick( View v) {
		dialog.dismiss() ;
		dialog.listener.onFilterSelected( v.getId() ) ;
	}
}
