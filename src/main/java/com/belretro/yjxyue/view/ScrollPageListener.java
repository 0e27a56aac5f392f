/*
 * Keeps MoreDialog's tabs in step with swipes: after the scroll layout changes page, it takes the
 * child at newPage and highlights the filter or setting tab by that child's tag. A missing child
 * or any other tag leaves the tabs unchanged; oldPage and isLeft are not read.
 */
package com.belretro.yjxyue.view;

import android.view.View;

import com.belretro.androidcore.view.OnPageChangeListener;
import com.belretro.yjxyue.R;

final class ScrollPageListener implements OnPageChangeListener {
	final MoreDialog dialog ;
	ScrollPageListener(MoreDialog dialog) {
		this.dialog = dialog ;
	}
	@Override
	public final void onPageChanged( int newPage, int oldPage , boolean isLeft) {
		View pageView = dialog.scrollLayout.getChildAt( newPage ) ;
		if( pageView != null ) {
			String tag = ( String )pageView.getTag() ;
			if( "filter".equals( tag ) ) {
				dialog.updateTabs() ;
			} else if("setting".equals( tag )) {
				// The same state SettingButtonListener sets: filter tab and point deselected with
				// dark text, setting tab and point selected with highlight text.
				dialog.filterButton.setSelected( false ) ;
				dialog.filterButton.setTextColor( dialog.activity.getResources().getColor( R.color.dialog_title_text_color_dark) ) ;
				dialog.pointFilterButton.setSelected( false ) ;
				dialog.settingButton.setSelected( true ) ;
				dialog.settingButton.setTextColor( dialog.activity.getResources().getColor(R.color.warn_white_color));
				dialog.pointSettingButton.setSelected( true ) ;
			}
		}
	}
}
