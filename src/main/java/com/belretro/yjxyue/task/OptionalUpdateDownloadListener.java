/*
 * Download button of the optional-update dialog; it starts the same ApkDownloadTask flow as the
 * forced case.
 */
package com.belretro.yjxyue.task;

import android.content.DialogInterface;
import android.os.Bundle;

import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.stat.AppPaths;

final class OptionalUpdateDownloadListener implements DialogInterface.OnClickListener 
{
	private final String url;
	final AppUpdateTask updateTask;
	
	OptionalUpdateDownloadListener(AppUpdateTask task, String url)
	{
		updateTask = task;
		this.url = url;
	}

	/**
	 * 下载安装包
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// 后台下载
		Logger.debug("AppUpdateTask", "onPostExecute", "后台下载");
		String path = AppPaths.getApkPath();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("localPath", path);
		// forceUpdate is false on this path, so the app keeps running after the download.
		ApkDownloadTask task = new ApkDownloadTask(this.updateTask, this.updateTask.context);
		task.execute(new Bundle[]{args});
	}
}
