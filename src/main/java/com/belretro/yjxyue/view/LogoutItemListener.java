/*
 * Handles the logout item on the settings page: closes the more-options dialog, records the
 * SETTING_LOGOUT event, and opens a LogoutDialog whose confirmation runs LogoutConfirmListener.
 * Touching outside the new dialog cancels it.
 */
package com.belretro.yjxyue.view;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

final class LogoutItemListener implements View.OnClickListener {
	final MoreDialog dialog ;
	LogoutItemListener(final MoreDialog dialog) {
		this.dialog = dialog ;
	}
	
	@Override
	public final void onClick( View v) {
		dialog.dismiss() ;
		MainService.recordEvent( dialog.activity, TrackEvent.SETTING_LOGOUT) ;
		LogoutDialog logoutDialog = new LogoutDialog( dialog.activity , new LogoutConfirmListener( this ) ) ;
		logoutDialog.setCanceledOnTouchOutside( true ) ;
		logoutDialog.show() ;
	}
}
