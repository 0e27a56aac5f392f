/*
 * Runs on its own thread. It requests the app config with platform and device parameters and
 * copies whichever fields are present into the appConfig preferences. It starts a start-picture
 * download when the server's picture version is newer, and stores update parameters when the
 * update version is newer. Whether this succeeds or fails, it then posts StartLoginRunnable to the
 * activity's handler with the update flag.
 */
package com.belretro.yjxyue.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.stat.AppPaths;

import org.json.JSONObject;

/**
 * 有网络时启动：向服务器取应用配置并保存，更新启动图片，设置更新信息，然后尝试登录
 */
final class StartConfigTask extends Thread {

	final StartActivity activity;

	StartConfigTask(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		boolean checkUpdate = false;
		try {
			AppContext app = AppContext.getInstance(activity);
			SharedPreferences prefs = activity.getApplicationContext()
					.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
			Bundle params = new Bundle();
			params.putString("platform", "android");
			params.putString("device", "pad");
			JSONObject config = new JSONObject(app.requestAppConfig(params));
			// A missing errorCode counts as 0, so a reply without one is treated as success.
			if (0 == config.optInt("errorCode", 0)) {
				SharedPreferences.Editor editor = prefs.edit();
				if (config.has("baseUrl")) {
					editor.putString("baseUrl", config.optString("baseUrl"));
				}
				if (config.has("appUpdate_url")) {
					editor.putString("appUpdate_url", config.optString("appUpdate_url"));
				}
				if (config.has("publicKey")) {
					editor.putString("publicKey", config.optString("publicKey"));
				}
				// 刷新间隔（秒）
				if (config.has("refreshRate")) {
					editor.putInt("refreshRate", config.optInt("refreshRate"));
				}
				// 启动图片的显示时段（秒）
				if (config.has("startTime")) {
					editor.putLong("startTime", config.optLong("startTime"));
					// endTime is written only together with startTime, and becomes 0 if it is
					// absent.
					editor.putLong("endTime", config.optLong("endTime"));
				}
				// commit writes synchronously, so the later read of appUpdate_url already sees a
				// value saved just now.
				editor.commit();

				// 有新的启动图片时下载
				int picVersion = config.optInt("startPic_version", 0);
				// E.g. server version 3 against local version 2 starts a download, while equal
				// versions do nothing.
				if (picVersion > prefs.getInt("startPic_localversion", 0)) {
					Bundle picInfo = new Bundle();
					picInfo.putString("url", config.optString("startPic_url", null));
					picInfo.putString("localPath", AppPaths.getStartImagePath());
					app.downloadStartPic(picVersion, picInfo);
				}

				// 有新的版本配置时检查更新
				int updateVersion = config.optInt("appUpdate_version", 0);
				if (updateVersion > prefs.getInt("appUpdate_localversion", 0)) {
					Bundle update = new Bundle();
					update.putString("url", prefs.getString("appUpdate_url", null));
					update.putInt("version", updateVersion);
					AppContext.updateParams = update;
					checkUpdate = true;
				}
			}
		} catch (Exception e) {
			// A failed request or bad JSON is only printed; the login step still runs, with
			// checkUpdate left false.
			e.printStackTrace();
		}
		Logger.info("StartActivity", "StartConfigTask", "配置完成，checkUpdate = " + checkUpdate);
		// Posting to the handler moves the login step back to the main thread.
		activity.handler.post(new StartLoginRunnable(activity, checkUpdate));
	}
}
