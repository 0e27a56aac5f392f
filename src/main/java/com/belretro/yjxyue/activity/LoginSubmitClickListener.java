/*
 * Click listener for the login submit control; each click calls the activity's submit handler,
 * whichever view was clicked.
 */
package com.belretro.yjxyue.activity;

import android.view.View;

final class LoginSubmitClickListener implements View.OnClickListener {

	final LoginActivity activity;

	LoginSubmitClickListener(LoginActivity loginActivity) {
		super();
		this.activity = loginActivity;

	}

	@Override
	public final void onClick(View view) {

		activity.handleSubmitClick();

	}
}
