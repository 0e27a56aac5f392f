/*
 * Switches the login screen from loading to error state. The spinner, tip and QR image are cleared
 * and the error text is shown, with its content chosen by whether the network is available.
 */
package com.belretro.yjxyue.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.belretro.yjxyue.R;

final class LoginNetworkErrorRunnable implements Runnable {
  /**
   * Host activity.
   */
  final LoginActivity activity;

  /**
   * Display message.
   */
  private final String message;

  /**
   * Create a network error runnable.
   * @param activity host activity
   * @param message display message
   */
  LoginNetworkErrorRunnable(final LoginActivity activity,
                            final String message) {
    this.activity = activity;
    this.message = message;
  }

  @Override
  public void run() {
    activity.loadingView.setVisibility(View.INVISIBLE);
    activity.tipView.setVisibility(View.INVISIBLE);
    activity.qrImageView.setImageBitmap(null);
    activity.errorTextView.setVisibility(View.VISIBLE);
    if (activity.networkAvailable) {
      activity.errorView.setVisibility(View.VISIBLE);
      // Drawable and padding are reset because the same text view may still carry the offline icon
      // from an earlier run of the other branch.
      activity.errorTextView.setCompoundDrawables(null, null, null, null);
      activity.errorTextView.setCompoundDrawablePadding(0);
      activity.errorTextView.setText(message);
    } else {
      activity.errorView.setVisibility(View.INVISIBLE);
      Drawable drawable = activity.getResources()
            .getDrawable(R.drawable.network_error_tmp_id);
      int fontSize = activity.getResources()
            .getDimensionPixelSize(R.dimen.fontsize_small);
      // The icon is bounded to a square the size of the small font, for example 24 by 24 px for a
      // 24 px font, so it lines up with the text.
      drawable.setBounds(0, 0, fontSize, fontSize);
      activity.errorTextView.setCompoundDrawables(drawable, null, null, null);
      activity.errorTextView.setCompoundDrawablePadding(
            activity.getResources().getDimensionPixelSize(R.dimen.padding));
      // When offline, the passed message is ignored in favour of this fixed text.
      activity.errorTextView.setText("网络连接已断开，请设置");
    }
  }
}
