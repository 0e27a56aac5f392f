/*
 * Passes a confirm click to the logout dialog's listener with the dialog itself, doing nothing
 * when no listener is set.
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class LogoutEnsureListener implements View.OnClickListener {
	final LogoutDialog dialog ;
	LogoutEnsureListener(LogoutDialog dialog) {
		this.dialog = dialog ;
	}
	
	@Override
	public final void onClick( View v) {
		if( dialog.listener != null ) {
			dialog.listener.onConfirm( dialog ) ;
		}
	}

}
