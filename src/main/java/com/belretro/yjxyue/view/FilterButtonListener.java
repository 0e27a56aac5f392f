/*
 * Highlights the filter tab through updateTabs and, if the current page is tagged "setting",
 * scrolls to page 0, where MoreDialog adds the filter page. Otherwise only the tab state changes.
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class FilterButtonListener implements View.OnClickListener {
	final MoreDialog dialog ;
	FilterButtonListener(final MoreDialog dialog) {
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
