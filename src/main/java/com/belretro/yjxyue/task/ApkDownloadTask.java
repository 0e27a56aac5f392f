/*
 * Downloads the update APK with up to three attempts, then checks its signature and opens the
 * system installer. State is shared through the owning AppUpdateTask: onPreExecute stores the
 * progress widgets and dialog there, and the byte-copy loop and onPostExecute read its cancelled
 * flag, which CancelDownloadListener sets. doInBackground copies the stream to localPath and
 * publishes percentages that onProgressUpdate shows. onPostExecute installs only an uncancelled
 * download whose package name and signatures match the running app. It exits the app afterward
 * whenever the update is forced.
 */
package com.belretro.yjxyue.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belretro.androidcore.AppManager;
import com.belretro.androidcore.net.BasicHttpClient;
import com.belretro.androidcore.e.JsonTask;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * apk下载
 *
 */
final class ApkDownloadTask extends JsonTask
{
	/**
	 * Owning update task; it carries the cancel flag, the force flag and the dialog widgets shared
	 * with the listeners.
	 */
	final AppUpdateTask updateTask;
	String downloadUrl = null;
	/**
	 * Kept as a field so onPostExecute can find the file written in the background.
	 */
	String localPath = null;
	int progress = 0;
	
	public ApkDownloadTask(AppUpdateTask updateTask, Context context) {
		super(context);
		this.updateTask = updateTask;
	}

	/**
	 * Always returns null; the outcome is left in the file at localPath and in the fields.
	 */
	private Void downloadFile(Bundle... params)
	{
		
		localPath = params[0].getString("localPath");
		// With no target path nothing is downloaded, and onPostExecute then skips installing for
		// the same reason.
		if (CommonUtil.isBlank(localPath))
			return null;
		
		// 文件url
		downloadUrl = params[0].getString("url");
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		// Cookie and user agent are read once and reused for every attempt.
		String cookie = BasicHttpClient.getCookie(this.context);
		String ua = BasicHttpClient.getUserAgent(this.context);
		GetMethod method = null;
		// At most three attempts; a successful copy returns from inside the loop.
		for (int i = 0; i < 3; ++i)
		{
			try
			{
				HttpClient client = BasicHttpClient.createHttpClient();
				method = BasicHttpClient.createGetMethod(downloadUrl, cookie, ua);
				
				int statusCode = client.executeMethod(method);
				// A non-200 status is thrown so it takes the same retry path as a network
				// exception.
				if (statusCode != HttpStatus.SC_OK) { // 下载失败
					throw new Exception("http返回码: " + statusCode);
				}
				// 读取服务器返回的cookie
				HttpState state = client.getState();
				Cookie[] cookies = state.getCookies();
				StringBuilder b = new StringBuilder();
				// Each cookie's string form gets a trailing ";", so two cookies give "c1;c2;".
				for (Cookie c : cookies)
				{
					b.append(c.toString()).append(";");
				}
				// 根据服务器返回设置cookie
				if (null != context && b.length() > 0)
				{
					// 保存
					this.context.getSharedPreferences("baseAppConfig", Context.MODE_PRIVATE)
					.edit()
					.putString("cookie", b.toString())
					.commit();
					BasicHttpClient.setCookie(b.toString());
				}
				
				// 获取输入流
				Logger.debug("AppUpdateTask", "doInBackground", "StatusCode = " + method.getStatusCode());
				is = method.getResponseBodyAsStream();
				// This is -1 when the server sends no content length; the progress line below
				// guards for that.
				long length = method.getResponseContentLength(); //获取文件大小    

				// 获得文件总大小了
				Logger.debug("AppUpdateTask", "doInBackground", "length = " + length); 

		        // 文件的输出流
		        File saveFile = new File(localPath);
		        // Append is false, so each attempt overwrites what an earlier attempt left.
		        fileOutputStream = new FileOutputStream(saveFile, false);    
		        
		        // 开始读进流并且写出到文件流
		        byte[] buf = new byte[4096];
		        int length_per = 0;
		        int count = 0;

		        // 每次下载继续逐块写入
		        while ((length_per = is.read(buf)) != -1 
		        		&& !this.updateTask.cancelled) 
		        { 
		            fileOutputStream.write(buf, 0, length_per);   
		            count += length_per;
		            Logger.debug("AppUpdateTask", "doInBackground", "count = " + count);
		            // 长度未知（-1）时不计算百分比
		            progress = length > 0 ? (int)((float)count / length * 100) : 0;
		            Logger.debug("AppUpdateTask", "doInBackground", "下载的百分比为: " + progress + "%");
		        	// Forwards the value to onProgressUpdate on the UI thread as an Integer[].
		        	this.publishProgress(new Integer[]{progress});
		        }   
		        fileOutputStream.flush();
		        fileOutputStream.close();
		        // Returning here ends the retry loop; the finally block still closes the file and
		        // releases the connection.
		        return null;
			}
			catch (Exception e)
			{
				// Attempts 0 and 1 wait one second and retry; an error on the third attempt is
				// only printed, and the method returns null.
				if (i < 2)
				{
					// 重试
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e1)
					{
					}
					continue;
				}
				else
				{
					e.printStackTrace();
				}
			}
			finally
			{
				// 关闭文件并释放连接（连同响应流）
				try
				{
					// Runs after every attempt, so a retry starts without the previous attempt's
					// stream or connection.
					if (fileOutputStream != null)
						fileOutputStream.close();
				}
				catch (Exception e1)
				{
				}
				if (method != null)
					method.releaseConnection();
			}
		}
		return null;
	}
	
	@Override
	protected Object doInBackground(Object... params) 
	{
		return downloadFile((Bundle[])params);
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		
		// Dismisses the dialog built in onPreExecute whether or not the download succeeded.
		this.updateTask.progressDialog.dismiss();
		
		// A failed download can still leave a file behind; it must pass hasOwnSignature before it
		// is installed.
		if (!this.updateTask.cancelled)
		{
			// 有下载，没取消，则安装
			if (CommonUtil.isBlank(localPath))
				return;
			File file = new File(localPath);
			if (!file.exists())
				return;
			// 安装包须与当前应用的包名和签名一致
			if (!hasOwnSignature(file))
			{
				Logger.debug("AppUpdateTask", "onPostExecute", "安装包签名不一致");
				// The mismatching file is deleted so it cannot be installed later.
				file.delete();
				return;
			}
			// ACTION_VIEW with the APK MIME type hands the file to the system package installer.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), //文件的路径
			"application/vnd.android.package-archive");//文件的类型 
			
			// 执行安装程序
			this.context.startActivity(intent);
		}
		
		// A forced update closes the app even when the download was cancelled or the install was
		// skipped.
		if (updateTask.forceUpdate)
		{
			AppManager.getInstance().exit(this.context);
		}
	}
	
	/**
	 * Returns true only when the archive parses, has at least one signature and the same package
	 * name, and its signature array equals the installed one element by element in order; any
	 * exception gives false.
	 */
	private boolean hasOwnSignature(File file)
	{
		try
		{
			PackageManager pm = this.context.getPackageManager();
			String packageName = this.context.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !packageName.equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		// Stores the bar and text in updateTask so that onProgressUpdate and the other listeners
		// work on the same widgets; the dialog is not cancelable, so the cancel button is the only
		// way to close it.
		super.onPreExecute();
		
		// 显示进度条的dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_update_download_title);
		View view = LayoutInflater.from(this.context).inflate(R.layout.progress_view, null);
		this.updateTask.progressBar = (SeekBar) view.findViewById(R.id.seekBar);
		this.updateTask.progressBar.setMax(100);
		this.updateTask.progressText = (TextView) view.findViewById(R.id.textView);
		builder.setView(view);
		// The cancel button sets updateTask.cancelled, which the copy loop checks between chunks.
		builder.setNegativeButton(R.string.app_cancel, new CancelDownloadListener(this));
		this.updateTask.progressDialog = builder.create();
		this.updateTask.progressDialog.setCancelable(false);
		this.updateTask.progressDialog.show();
	}
	
	@Override
	protected void onProgressUpdate(Object... params) {
        // The cast works because publishProgress above is always given an Integer[].
        Integer[] p = (Integer[]) params;
        super.onProgressUpdate(p);
        
        this.updateTask.progressBar.setProgress(p[0]);
        this.updateTask.progressText.setText(p[0]+"%");
    }
}
