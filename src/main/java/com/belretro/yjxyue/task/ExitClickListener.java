/*
 * Dialog button of the forced-update prompt that closes the whole app through AppManager.
 */
package com.belretro.yjxyue.task;

import android.content.DialogInterface;

import com.belretro.androidcore.AppManager;
import com.belretro.androidcore.f.Logger;

final class ExitClickListener implements DialogInterface.OnClickListener 
{
	final AppUpdateTask updateTask;
	
	ExitClickListener(AppUpdateTask task)
	{
		updateTask = task;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// 强制退出程序
		Logger.debug("AppUpdateTask", "onPostExecute", "退出");
		// Uses the update task's context because the listener holds no context of its own.
		AppManager.getInstance().exit(this.updateTask.context);
	}
}
