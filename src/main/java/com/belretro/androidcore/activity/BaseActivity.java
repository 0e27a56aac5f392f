/*
 * Activity base that registers itself in AppManager's stack for its lifetime and runs initialize()
 * on its first focus gain. Subclasses override isBusy and handleCmdResult to answer callers.
 */
package com.belretro.androidcore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.belretro.androidcore.AppManager;

import org.json.JSONObject;

/**
 * Activity基类：创建时入AppManager的栈，销毁时出栈；handler在主线程上。
 */
public class BaseActivity extends Activity
{
	public Handler handler = new Handler();

	/**
	 * 首次获得焦点时调用initialize()，之后为true
	 */
	protected boolean initialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Only initialize() itself sets the flag, so an override that skips super.initialize()
		// runs again on every focus gain.
		if (hasFocus && !initialized)
		{
			initialize();
		}
	}

	/**
	 * 界面显示后的初始化，子类覆盖
	 */
	protected void initialize()
	{
		initialized = true;
	}

	public Handler getHandler()
	{
		return handler;
	}

	/**
	 * 是否正忙（忙时不启动幻灯片），子类覆盖
	 */
	public boolean isBusy()
	{
		return false;
	}

	/**
	 * 服务转来的命令结果，子类覆盖
	 */
	public void handleCmdResult(int cmd, JSONObject result)
	{
	}

	@Override
	protected void onDestroy()
	{
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
