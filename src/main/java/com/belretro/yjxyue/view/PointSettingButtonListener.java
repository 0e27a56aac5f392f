/*
 * Same behaviour as the setting tab, for the point button beside it: selects the setting tab and
 * point with highlight text, dims the filter tab and point, and moves off the filter page.
 */
package com.belretro.yjxyue.view;

import android.view.View;

import com.belretro.yjxyue.R;

final class PointSettingButtonListener implements View.OnClickListener {
	final MoreDialog dialog ;
	PointSettingButtonListener(final MoreDialog dialog) {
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

		// Page 1 is the settings page because MoreDialog adds it second; a current child with any
		// other tag, or none, stays in place.
		View pageView = dialog.scrollLayout.getChildAt( dialog.scrollLayout.getCurrentPage() ) ;
		if( pageView != null ) {
			String tag = ( String )pageView.getTag() ;
			if("filter".equals( tag )) {
				dialog.scrollLayout.scrollToPage( 1 ) ;
			}
		}
	}
}
