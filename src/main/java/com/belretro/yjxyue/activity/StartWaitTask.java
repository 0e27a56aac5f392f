/*
 * Receives the children list and the fail count as execute parameters and waits in the background,
 * polling StartActivity.skipSplash every 200 ms. Then, on the main thread, it picks the next
 * activity, starts it and finishes the start activity.
 */
package com.belretro.yjxyue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.belretro.androidcore.f.Logger;

import java.util.List;

/**
 * 等闪屏结束后打开下一个界面：首次运行为引导页，无老人或登录失败为登录页，
 * 多个晚辈为晚辈列表，否则为聊天页
 */
final class StartWaitTask extends AsyncTask {

	final StartActivity activity;

	private List children;

	private int failCount;

	StartWaitTask(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		children = (List) params[0];
		failCount = (Integer) params[1];
		try {
			// The loop has no timeout; it ends only when the flag is set or the thread is
			// interrupted.
			while (!StartActivity.skipSplash) {
				Thread.sleep(200);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		SharedPreferences prefs = activity.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
		Class next;
		if (!prefs.getBoolean("guideShown", false)) {
			// 首次运行，引导页之后进入登录页
			prefs.edit().putBoolean("guideShown", true).commit();
			next = GuideActivity.class;
		} else if (null == children || -1 != failCount) {
			next = LoginActivity.class;
		} else if (children.size() > 1) {
			next = ChildrenListActivity.class;
		} else {
			next = ChatPageActivity.class;
		}
		Logger.info("StartActivity", "loadElderAndYoungs", "next = " + next.getSimpleName());
		activity.startActivity(new Intent(activity, next));
		activity.finish();
	}
}
