/*
 * Holds the application Context in one shared instance. The constructor stores itself as that
 * instance, so a subclass created by BaseAppContext is what getInstance later returns; getInstance
 * builds a plain one only when none exists yet.
 */
package com.belretro.androidcore;

import android.app.Activity;
import android.content.Context;

/**
 * 核心环境：保存应用的Context，给出当前Activity。应用的实例由BaseAppContext创建。
 */
public class CoreContext
{
	private static CoreContext instance;

	private Context context;

	protected CoreContext()
	{
		instance = this;
	}

	public static synchronized CoreContext getInstance()
	{
		if (instance == null)
		{
			new CoreContext();
		}
		return instance;
	}

	public Context getContext()
	{
		return context;
	}

	void setContext(Context context)
	{
		this.context = context;
	}

	public Activity getCurrentActivity()
	{
		return AppManager.getInstance().currentActivity();
	}
}
