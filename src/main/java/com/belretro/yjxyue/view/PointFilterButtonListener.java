/*
 * Same behaviour as the filter tab, for the point button beside it: highlights the filter tab
 * through updateTabs and scrolls back to page 0 when the current page is tagged "setting".
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class PointFilterButtonListener implements View.OnClickListener {
	final MoreDialog dialog ;
	PointFilterButtonListener(final MoreDialog dialog) {
		this.dialog = dialog ;
	}
	@Override
	public final void onClick( View v) {
		this.dialog.updateTabs() ;
		View pageView = dialog.scrollLayout.getChildAt( dialog.scrollLayout.getCurrentPage() ) ;
		if( pageView != null ) {
			String tag = ( String )pageView.getTag() ;
			if( "setting".equals( tag ) ) {
				dialog.scrollLayout.scrollToPage( 0 ) ;
			}
		}
	}
}
