/*
 * Application base that, on start, picks the app's core context and hands it the application
 * Context. It also offers blocking GET and POST helpers over BasicHttpClient that return the
 * response text, or null on any exception.
 */
package com.belretro.androidcore;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belretro.androidcore.net.BasicHttpClient;

import java.net.URLEncoder;

/**
 * 应用基类：创建应用的CoreContext（应用包下的AppCoreContext）并保存Context，经BasicHttpClient发请求。
 */
public class BaseAppContext extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		CoreContext core;
		try
		{
			// Looks up an AppCoreContext class in the app's own package. That class needs an
			// accessible no-argument constructor, and its CoreContext constructor registers it as
			// the shared instance.
			core = (CoreContext) Class.forName(getPackageName() + ".AppCoreContext").newInstance();
		}
		catch (Exception e)
		{
			// Any failure, including a missing class, falls back to the plain CoreContext.
			core = CoreContext.getInstance();
		}
		core.setContext(getApplicationContext());
	}

	/**
	 * User-Agent里的备注：manifest中application的meta-data "remark"，没有时为空串
	 */
	public static String getRemark(Context context)
	{
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("remark") != null)
			{
				return String.valueOf(info.metaData.get("remark"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * GET请求，参数拼在url后
	 * @return 服务器返回的内容，失败时为null
	 */
	public String get(String url, Bundle params)
	{
		try
		{
			StringBuilder sb = new StringBuilder(url);
			if (params != null && !params.isEmpty())
			{
				// Uses '&' when the url already has a query. Keys go in unencoded and values are
				// URL-encoded as UTF-8, so a=1 and b="x y" give ?a=1&b=x+y.
				sb.append(url.indexOf('?') < 0 ? "?" : "&");
				for (String key : params.keySet())
				{
					sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append("&");
				}
				// Drops the trailing '&' left by the loop.
				sb.setLength(sb.length() - 1);
			}
			return BasicHttpClient.fetchPage(this, sb.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST请求，参数以multipart表单发送
	 * @return 服务器返回的内容，失败时为null
	 */
	public String post(String url, Bundle params)
	{
		try
		{
			return BasicHttpClient.postForm(this, url, params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
