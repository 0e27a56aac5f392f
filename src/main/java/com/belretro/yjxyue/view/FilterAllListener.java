/*
 * Dismisses the more-options dialog, then passes the clicked view's id, here the "all" filter
 * item, to the filter callback.
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class FilterAllListener implements View.OnClickListener {
	final MoreDialog dialog ;
	FilterAllListener(final MoreDialog dialog) {
		this.dialog = dialog ;
	}
	@Override
	public final void onClick( View v) {
		dialog.dismiss() ;
		dialog.listener.onFilterSelected( v.getId() ) ;
	}
}
