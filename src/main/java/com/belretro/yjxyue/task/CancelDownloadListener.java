/*
 * Dialog button that stops an APK download by setting the shared cancel flag and closing the
 * dialog.
 */
package com.belretro.yjxyue.task;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener 
{
	final ApkDownloadTask downloadTask;
	
	CancelDownloadListener(ApkDownloadTask task)
	{
		this.downloadTask = task;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// 取消下载
		this.downloadTask.updateTask.cancelled = true;
		dialog.dismiss();
	}
}
