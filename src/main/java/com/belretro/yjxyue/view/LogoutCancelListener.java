/*
 * Closes the logout confirmation on cancel without calling its listener or changing any state.
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class LogoutCancelListener implements View.OnClickListener {
	final LogoutDialog dialog ;
	LogoutCancelListener( LogoutDialog dialog ) {
		this.dialog = dialog ;
	}
	@Override
	public final void onClick( View v) {
		dialog.dismiss() ;
	}

}
