/*
 * Dismisses the more-options dialog, then passes the clicked audio filter item's view id to the
 * dialog's filter callback.
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class FilterAudioListener implements View.OnClickListener {
	final MoreDialog dialog ;
	FilterAudioListener(final MoreDialog dialog) {
		this.dialog = dialog ;
	}
	
	@Override
	public final void onClick( View v) {
		dialog.dismiss() ;
		dialog.listener.onFilterSelected( v.getId() ) ;
	}
}
