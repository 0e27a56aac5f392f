package com.belretro.yjxyue.activity;

import android.view.View;

/**
 * Switches from the error state to loading, showing the given tip.
 */
final class LoginMessageRunnable implements Runnable {
  /**
   * Hold activity.
   */
  final LoginActivity activity;
  /**
   * Message to display.
   */
  private final String message;

  /**
   * Create a login message runnable.
   * @param activity hold activity
   * @param message message to display
   */
  LoginMessageRunnable(final LoginActivity activity,
                       final String message) {
    this.activity = activity;
    this.message = message;
  }

  @Override
  public void run() {
    activity.errorView.setVisibility(View.INVISIBLE);
    activity.errorTextView.setVisibility(View.INVISIBLE);
    activity.loadingView.setVisibility(View.VISIBLE);
    activity.tipView.setVisibility(View.VISIBLE);
    activity.tipView.setText(message);
  }
}
