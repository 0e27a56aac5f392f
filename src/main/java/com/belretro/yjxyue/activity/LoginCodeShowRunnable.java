package com.belretro.yjxyue.activity;

/**
 * Shows the new QR code on the UI thread and binds its temporary id.
 */
final class LoginCodeShowRunnable implements Runnable {
  /**
   * Parent response handler.
   */
  final LoginCodeResponseHandler outer;

  /**
   * Response tmp id.
   */
  private final String tmpId;

  /**
   * Create a show runnable.
   * @param outer parent
   * @param tmpId response tmp id
   */
  LoginCodeShowRunnable(
        final LoginCodeResponseHandler outer,
        final String tmpId) {
    this.outer = outer;
    this.tmpId = tmpId;
  }

  @Override
  public void run() {
    // Binds the id only when a bitmap exists, so a failed QR render never binds.
    if (outer.outer.activity.qrBitmap != null) {
      outer.outer.activity.qrImageView
            .setImageBitmap(outer.outer.activity.qrBitmap);
      LoginActivity.bindTmpId(outer.outer.activity, tmpId);
    }
  }
}
