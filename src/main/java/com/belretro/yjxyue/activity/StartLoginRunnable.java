/*
 * Posted by StartConfigTask; it optionally checks for an app update and then tries the start
 * activity's login steps in order.
 */
package com.belretro.yjxyue.activity;

import com.belretro.yjxyue.AppContext;

/**
 * 配置取完后在主线程上检查更新，再依次尝试自动登录、读取保存的登录，都不成时进入登录页
 */
final class StartLoginRunnable implements Runnable {

	final StartActivity activity;

	private final boolean checkUpdate;

	StartLoginRunnable(StartActivity activity, boolean checkUpdate) {
		this.activity = activity;
		this.checkUpdate = checkUpdate;
	}

	@Override
	public final void run() {
		if (checkUpdate) {
			AppContext.checkAppUpdate(activity);
		}
		// Short-circuiting means the saved login is read only when autoLogin returns false.
		if (!activity.autoLogin() && !activity.restoreSavedLogin()) {
			activity.loadElderAndYoungs(null, -1);
		}
	}
}
