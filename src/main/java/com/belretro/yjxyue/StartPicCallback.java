/*
 * Download callback that, on success, stores the start picture version given at construction as
 * "startPic_localversion" in the appConfig preferences, so later checks compare against it.
 */
package com.belretro.yjxyue;

import android.content.Context;
import android.content.SharedPreferences;

import com.belretro.androidcore.e.SuccessCallback;
import com.belretro.androidcore.f.Logger;

final class StartPicCallback implements SuccessCallback {
	final AppContext context;
	private final int version;

	StartPicCallback(AppContext context, int version) {
		this.context = context;
		this.version = version;
	}

	@Override
	public final void onSuccess() {
		Logger.debug("AppContext", "updateStartPic", "更新完启动页面的图片，更新本地的启动图片版本号");
		Context ctx = this.context.getApplicationContext();
		// commit writes synchronously, so the version is saved before onSuccess returns.
		SharedPreferences prefs = ctx.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
		//更新版本号
		prefs.edit().putInt("startPic_localversion", this.version).commit();
	}
}
