/*
 * Asks the server for the latest version of the app and compares it with the installed
 * versionCode. When the server version is newer, it shows a dialog that cannot be cancelled. A
 * forced update offers exit or download, and an optional one offers later or download. The
 * listener classes and ApkDownloadTask reach back into this task's package-private fields for the
 * context, the flags and the progress widgets.
 */
package com.belretro.yjxyue.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belretro.androidcore.e.JsonTask;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.androidcore.f.ToastUtil;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;

import java.util.Locale;

/**
 * APP更新
 *
 */
public final class AppUpdateTask extends JsonTask 
{ 
	/**
	 * Version supplied by the caller under "version"; written to appUpdate_localversion by the
	 * up-to-date branch and by LaterClickListener.
	 */
	int localVersion = -1;
	/**
	 * Set by CancelDownloadListener and read by ApkDownloadTask.
	 */
	boolean cancelled = false;
	/**
	 * progressDialog, progressBar and progressText are created in ApkDownloadTask.onPreExecute.
	 */
	Dialog progressDialog = null;
	SeekBar progressBar = null;
	TextView progressText = null;
	/**
	 * Set from the response's isForce; ApkDownloadTask exits the app after download when it is
	 * true.
	 */
	boolean forceUpdate = false;
	
	public AppUpdateTask(Context context)
	{
		super(context);
	}
	
	@Override
	protected Object doInBackground(Object... params) 
	{
		Bundle[] p = (Bundle[]) params;
		String actionUrl = p[0].getString("url");
		// Bundle.getInt gives 0 when the key is absent, so localVersion stays -1 only if the
		// caller passes -1.
		localVersion = p[0].getInt("version");
		
		// 请求参数
		Bundle b = new Bundle();
		b.putString("appUpdateDTO.platform", "android");
		b.putString("appUpdateDTO.device", "pad");
		
		// The raw reply goes in the inherited jsonText; the inherited json is read in
		// onPostExecute only after parseResponse returns true.
		jsonText = AppContext.getInstance(context).get(actionUrl, b);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) 
	{
		super.onPostExecute(result);
		
		if (!this.parseResponse())
        {
        	// 解析没成功就直接返回了
        	return;
        }
		String version = json.optString("version", null);
		String versionInfo = json.optString("versionInfo", null);
		String isForce = json.optString("isForce", null);
		// Compared case-insensitively, so "True" or "TRUE" also force the update.
		if (isForce != null && isForce.toLowerCase(Locale.CHINA).equals("true"))
			this.forceUpdate = true;
		
		final String url = json.optString("url", null);
		// Nothing is shown unless version is numeric and a download url is present.
		if (!CommonUtil.isNumeric(version) || CommonUtil.isBlank(url))			
			return;
	
		int serverVersion = Integer.valueOf(version);
		// Stays 0 if the package lookup fails, so any positive server version then counts as
		// newer.
		int localver = 0;
		try {
			// 当前版本号
			localver = Integer.valueOf(
					this.context.getPackageManager().getPackageInfo(
							this.context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// With server version 12 and versionCode 10 a dialog is shown; with 10 and 10 the
		// up-to-date branch runs.
		if (serverVersion > localver)
		{			
			if (this.forceUpdate)
			{				
				// 弹窗让用户更新
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.app_update_notice_title);
				// 版本更新提示
				if (CommonUtil.isBlank(versionInfo))
					return;
				// Literal backslash-n pairs in the server text become real line breaks.
				builder.setMessage(versionInfo.replace("\\n", "\n"));
				builder.setPositiveButton(R.string.app_exit, new ExitClickListener(this));
				builder.setNegativeButton(R.string.app_update_notice_download,
						new ForceUpdateDownloadListener(this, url));
				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
			}
			else
			{				
				// 弹窗让用户更新
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.app_update_notice_title);
				// 版本更新提示
				if (CommonUtil.isBlank(versionInfo))
					return;
				builder.setMessage(versionInfo.replace("\\n", "\n"));
				// "Next time" records localVersion instead of downloading.
				builder.setPositiveButton(R.string.app_update_notice_nexttime, new LaterClickListener(this));
				builder.setNegativeButton(R.string.app_update_notice_download,
						new OptionalUpdateDownloadListener(this, url));
				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		else
		{
			// 已是最新版本
			if (-1 != this.localVersion)
			{
				// 记录这个更新配置
				Logger.debug("AppUpdateTask", "onPostExecute", "更新配置：version = " + localVersion);
				this.context.getSharedPreferences("appConfig", Context.MODE_PRIVATE)
				.edit()
				.putInt("appUpdate_localversion", this.localVersion)
				.commit();
			}
			else
			{
				// 当前已经是最新版本提示
				ToastUtil.showToast(context, "您用的是最新版本", Toast.LENGTH_LONG);
			}
		}
	}
}
