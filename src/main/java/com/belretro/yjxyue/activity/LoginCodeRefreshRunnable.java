/*
 * Requests a temporary login id from the server, using the push channel and user ids as the device
 * identity, and hands the response to LoginCodeResponseHandler. It shares lastRequestTime and
 * requesting with LoginActivity to throttle repeat runs.
 */
package com.belretro.yjxyue.activity;

import android.os.Bundle;
import android.os.Message;

import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.network.RequestDispatcher;
import com.belretro.yjxyue.network.UrlBuilder;
import com.belretro.yjxyue.push.PushPrefs;
import com.belretro.androidcore.f.CommonUtil;

/**
 * Get and show login code.
 */
final class LoginCodeRefreshRunnable implements Runnable {
  /**
   * Host activity.
   */
  final LoginActivity activity;

  /**
   * Create a code refresh runnable.
   * @param activity host activity
   */
  LoginCodeRefreshRunnable(final LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Skips only when both conditions hold: the last start was at most 5000 ms ago and a request
    // is marked in flight. For example, last at 10000, now 14000 and requesting true returns,
    // while requesting false goes ahead.
    if (System.currentTimeMillis() - activity.lastRequestTime <= 5000
          && activity.requesting) {
      return;
    }
    // The timestamp is taken before the push-id check, so a run that bails out below still counts
    // as a start.
    activity.lastRequestTime = System.currentTimeMillis();
    String url;
    try {
      if (CommonUtil.isBlank(PushPrefs.getChannelId(activity))
            || CommonUtil.isBlank(PushPrefs.getUserId(activity))) {
        // Clearing the flag means the next run is not throttled while push ids are missing.
        activity.requesting = false;
        activity.showMessageDelayed(
              6000, true, "正在获取登录验证码");
        return;
      }
      activity.requesting = true;
      // post a request to getTmpId
      Bundle bundle = new Bundle();
      bundle.putString("platform", String.valueOf(5));
      bundle.putString("deviceToken",
            PushPrefs.getChannelId(activity));
      bundle.putString("userId", PushPrefs.getUserId(activity));
      url = UrlBuilder.buildUrl(activity, "getTmpId");
      Message message = MessagePool.obtain(13,
            bundle, 5);
      RequestDispatcher.postRequest(activity, url,
            message, new LoginCodeResponseHandler(this));
    } catch (Exception e) {
      e.printStackTrace();
      activity.showMessageDelayed(
            6000, true, "获取失败，正在重试");
    }
  }
}
