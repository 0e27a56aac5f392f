/*
 * Keeps a process-wide stack of live activities. BaseActivity pushes itself in onCreate and
 * removes itself in onDestroy, so the last element is the newest activity still alive. All stack
 * access goes through synchronized methods on the single instance, and exit finishes every
 * activity before killing the process.
 */
package com.belretro.androidcore;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用的Activity栈：BaseActivity创建时入栈，销毁时出栈，栈顶为当前Activity。
 */
public final class AppManager
{
	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager()
	{
	}

	public static synchronized AppManager getInstance()
	{
		if (instance == null)
		{
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity)
	{
		activityStack.add(activity);
	}

	public synchronized void removeActivity(Activity activity)
	{
		activityStack.remove(activity);
	}

	/**
	 * 当前Activity（栈顶），栈空时为null
	 */
	public synchronized Activity currentActivity()
	{
		if (activityStack.isEmpty())
		{
			return null;
		}
		return activityStack.lastElement();
	}

	public Activity getCurrentActivity()
	{
		return currentActivity();
	}

	/**
	 * 结束栈中所有该类的Activity
	 */
	public synchronized void finishActivity(Class<?> cls)
	{
		// Iterates a copy because the stack is changed inside the loop. Matching uses exact class
		// equality, so subclasses of cls keep running.
		for (Activity activity : new ArrayList<Activity>(activityStack))
		{
			if (activity.getClass().equals(cls))
			{
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	public synchronized void finishAllActivity()
	{
		for (Activity activity : activityStack)
		{
			activity.finish();
		}
		activityStack.clear();
	}

	/**
	 * 退出应用：结束所有Activity并结束进程
	 */
	public void exit(Context context)
	{
		finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
