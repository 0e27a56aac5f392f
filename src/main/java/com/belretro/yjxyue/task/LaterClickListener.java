/*
 * "Later" button of the optional-update dialog; it records the caller-supplied local version
 * instead of downloading.
 */
package com.belretro.yjxyue.task;

import android.content.Context;
import android.content.DialogInterface;

import com.belretro.androidcore.f.Logger;

final class LaterClickListener implements DialogInterface.OnClickListener 
{
	final AppUpdateTask updateTask;
	
	LaterClickListener(AppUpdateTask task)
	{
		updateTask = task;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// 下次再说，记录这个更新配置
		Logger.debug("AppUpdateTask", "onPostExecute", "下次再说");
		// Same appUpdate_localversion key that AppUpdateTask writes when the app is already
		// current.
		this.updateTask.context.getSharedPreferences("appConfig", Context.MODE_PRIVATE)
				.edit()
				.putInt("appUpdate_localversion", this.updateTask.localVersion)
				.commit();
	}
}
