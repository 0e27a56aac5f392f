package com.belretro.yjxyue.activity;

import android.view.View;

final class LoginRetryClickListener implements View.OnClickListener {
  /**
   * Hold activity.
   */
  final LoginActivity activity;

  /**
   * Create a retry click listener.
   * @param activity hold activity
   */
  LoginRetryClickListener(final LoginActivity activity) {
    this.activity = activity;
  }

  /**
   * Triggers a code refresh, still limited by the 5 s in-flight check.
   */
  @Override
  public void onClick(final View v) {
    LoginActivity.refreshLoginCode(activity);
  }
}
