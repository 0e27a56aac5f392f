/*
 * Moves the CustomViewPager to the page number carried in a message's arg1, so other code can
 * switch pages by sending messages to the thread this handler was created on.
 */
package com.belretro.yjxyue.view;

import android.os.Handler;
import android.os.Message;

final class PagerHandler extends Handler {
	final CustomViewPager pager ;
	PagerHandler( CustomViewPager pager ) {
		this.pager = pager ;
	}
	@Override
	public final void handleMessage( Message msg ) {
		pager.setCurrentItem( msg.arg1 );
	}
}
