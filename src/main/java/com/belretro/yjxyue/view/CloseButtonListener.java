/*
 * Closes the more-options dialog when its close button is clicked, with no other effect.
 */
package com.belretro.yjxyue.view;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
	final MoreDialog dialog ;
	CloseButtonListener( MoreDialog dialog ) {
		this.dialog = dialog ;
	}
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

}
