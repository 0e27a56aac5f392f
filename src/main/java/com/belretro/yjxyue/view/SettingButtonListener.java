/*
 * Selects the setting tab and its point with the highlight text colour and dims the filter tab and
 * point, then, if the current page is tagged "filter", scrolls to page 1, where MoreDialog adds
 * the settings page. When the settings page already shows, only the tab state changes.
 */
package com.belretro.yjxyue.view;

import android.view.View;

import com.belretro.yjxyue.R;

final class SettingButtonListener implements View.OnClickListener {
	final MoreDialog dialog ;
	SettingButtonListener( MoreDialog dialog ) {
		this.dialog = dialog ;
	}
	@Override
	public final void onClick( View v) {
		this.dialog.filterButton.setSelected( false ) ;
		this.dialog.filterButton.setTextColor( dialog.activity.getResources().getColor( R.color.dialog_title_text_color_dark));
		this.dialog.pointFilterButton.setSelected( false ) ;
		this.dialog.settingButton.setSelected( true ) ;
		this.dialog.settingButton.setTextColor( dialog.activity.getResources().getColor( R.color.warn_white_color));
		this.dialog.pointSettingButton.setSelected( true ) ;

		// The tag check keeps a click on the settings page from scrolling; a null child leaves the
		// page as it is.
		View pageView = dialog.scrollLayout.getChildAt( dialog.scrollLayout.getCurrentPage() ) ;
		if( pageView != null ) {
			String tag = ( String )pageView.getTag() ;
			if("filter".equals( tag )) {
				dialog.scrollLayout.scrollToPage( 1 ) ;
			}
		}
	}
}
