/*
 * Turns the temporary-id response into a QR code of the tdcLoginTV URL with tmpId appended, shows
 * it through LoginCodeShowRunnable on the activity's handler and schedules the next refresh
 * message from expiresIn. A non-zero status or a missing field falls through to the retry message.
 */
package com.belretro.yjxyue.activity;

import android.os.Message;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.TwoDCodeUtils;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.yjxyue.network.ResultListener;
import com.belretro.yjxyue.network.UrlBuilder;

import org.json.JSONObject;

final class LoginCodeResponseHandler implements ResultListener {
  /**
   * Outer listener.
   */
  final LoginCodeRefreshRunnable outer;

  /**
   * Create a response handler.
   * @param outer outer listener
   */
  LoginCodeResponseHandler(final LoginCodeRefreshRunnable outer) {
    this.outer = outer;
  }

  @Override
  public void onResult(final int status,
                       final JSONObject obj,
                       final Message msg) {
    if (status == 0) {
      String tmpId = obj.optString("tmpId", null);
      long createTime = obj.optLong("createTime", 0);
      long expiresIn = obj.optLong("expiresIn", 0);
      // A blank tmpId, or a createTime or expiresIn of 0 (which optLong returns for an absent
      // key), sends control to the failure message at the end.
      if (!CommonUtil.isBlank(tmpId)
            && createTime > 0 && expiresIn > 0) {
        StringBuilder url = new StringBuilder(
              UrlBuilder.buildUrl(outer.activity, "tdcLoginTV"));
        url.append("?").append("tmpId").append("=")
              .append(tmpId);
        try {
          outer.activity.qrBitmap = TwoDCodeUtils
                .CreateTwoDCode(url.toString());
          // Posted at the front of the queue so the new code is shown ahead of other pending work.
          outer.activity.handler.postAtFrontOfQueue(
                new LoginCodeShowRunnable(this, tmpId));
        } catch (WriterException e) {
          e.printStackTrace();
          outer.activity.showMessageDelayed(
                6000, true, "获取失败，正在重试");
        }
        // Scheduled 30 seconds before expiry, even when QR encoding failed. For example, expiresIn
        // 120 gives 90 and a 90000 ms delay.
        long nextTime = expiresIn - 30;
        outer.activity.showMessageDelayed(
              nextTime * 1000, false, "正在获取登录验证码");
        return;
      }
    }
    outer.activity.showMessageDelayed(
          6000, true, "获取失败，正在重试");
  }
}
