/*
 * Click listener for the account login tab; each click goes to a static handler on LoginActivity,
 * whichever view was clicked.
 */
package com.belretro.yjxyue.activity;

import android.view.View;

final class LoginAccountTabClickListener implements View.OnClickListener {

	final LoginActivity activity;

	LoginAccountTabClickListener(LoginActivity loginActivity) {
		super();
		this.activity = loginActivity;

	}

	@Override
	public final void onClick(View view) {

		LoginActivity.handleAccountTabClick(activity);
	}
}
