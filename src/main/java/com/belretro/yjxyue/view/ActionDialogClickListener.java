/*
 * Forwards a click to the NoticeDialog's action listener, passing that dialog, and does nothing
 * when no listener is set.
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class ActionDialogClickListener implements View.OnClickListener {
	final NoticeDialog dialog ;
	
	ActionDialogClickListener(final NoticeDialog dialog) {
		this.dialog = dialog ;
	}

	@Override
	public final void onClick( View v) {
		if( dialog.listener != null ) {
			dialog.listener.onAction( dialog ) ;
		}
	}

}
