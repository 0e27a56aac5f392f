package com.belretro.yjxyue.activity;

/**
 * Try to reacquire login authorization.
 */
final class LoginRetryRunnable implements Runnable {
  /**
   * Hold activity.
   */
  final LoginActivity activity;

  /**
   * Create a retry runnable.
   * @param activity hold activity
   */
  LoginRetryRunnable(final LoginActivity activity) {
    this.activity = activity;
  }

  /**
   * Delegates to LoginActivity.retryLogin so it can be posted to a handler.
   */
  @Override
  public  void run() {
    activity.retryLogin();
  }
}
