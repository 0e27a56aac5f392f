/*
 * Horizontal row of count radio buttons marking the current page. Each button is a 25dp square
 * with an 8dp right margin, drawn only by its selector background. selectIndex checks one button
 * and unchecks the rest, and the first button starts checked. The context must be an Activity, or
 * the cast in the constructor throws.
 */
package com.belretro.yjxyue.view;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belretro.androidcore.util.DensityUtil;
import com.belretro.yjxyue.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** --------------------------------------------------------------
 * 页面索引
 */
public final class PageIndicator extends RadioGroup {
	private int count ;
	private Activity activity ;
	private List buttons = new ArrayList();

	public PageIndicator( Context context, int count) {
		super( context ) ;
		this.count = count ;
		this.activity = ( Activity )context ;
		this.setLayoutParams(new RadioGroup.LayoutParams( RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
		this.setOrientation( HORIZONTAL );

		this.initButtons();
	}

	private void initButtons() {
		// A count of zero or less adds no buttons and leaves none checked; for count 3, buttons 0
		// to 2 are added and button 0 is checked.
		if (count >= 0) {
			for(int i = 0; i < count; i ++) {
				RadioButton rb = new RadioButton( activity );
				RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(DensityUtil.dipToPx( activity , 25 ) , DensityUtil.dipToPx( activity , 25 ));
				rp.rightMargin = DensityUtil.dipToPx( activity , 8 ) ;
				rb.setLayoutParams( rp );
				// A transparent button drawable hides the radio circle, so the checked state shows
				// only through bg_radiobutton_selector.
				rb.setButtonDrawable(android.R.color.transparent );
				rb.setBackgroundResource( R.drawable.bg_radiobutton_selector );

				addView( rb );
				// buttons keeps the same order as the group's children, so one index names the
				// same button in both.
				buttons.add( rb );
			}
			selectIndex( 0 );
		}

	}

	public final void selectIndex( int index ) {
		// An out-of-range index is ignored and the current check stays; with 3 buttons, -1 or 3
		// change nothing, while 2 checks only the third.
		if ( this.buttons != null && buttons.size() > 0 && index >= 0 && index <= buttons.size()-1 ) {
			Iterator it = buttons.iterator();
			while( it.hasNext() ) {
				RadioButton rb = ( RadioButton )it.next();
				rb.setChecked( false );
			}

			RadioButton sview = ( RadioButton )buttons.get( index );
			sview.setChecked( true );
		}
	}
}
