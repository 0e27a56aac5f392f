/*
 * Thin static wrappers over android.util.Log at verbose, debug, info, warn and error levels. Each
 * three-argument form prefixes the message with the method name, so method "prepare" and message
 * "x" log "prepare: x" under the tag. infoWithMethod behaves like the three-argument info.
 */
package com.belretro.androidcore.f;

import android.util.Log;

/**
 * 日志：tag 加方法名和内容，或 tag 加内容。
 */
public final class Logger
{
	private static String join(String method, String msg)
	{
		return method + ": " + msg;
	}

	public static void debug(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void debug(String tag, String method, String msg)
	{
		Log.d(tag, join(method, msg));
	}

	public static void info(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void info(String tag, String method, String msg)
	{
		Log.i(tag, join(method, msg));
	}

	public static void infoWithMethod(String tag, String method, String msg)
	{
		info(tag, method, msg);
	}

	public static void warn(String tag, String msg)
	{
		Log.w(tag, msg);
	}

	public static void warn(String tag, String method, String msg)
	{
		Log.w(tag, join(method, msg));
	}

	public static void error(String tag, String msg)
	{
		Log.e(tag, msg);
	}

	public static void error(String tag, String method, String msg)
	{
		Log.e(tag, join(method, msg));
	}

	public static void log(String tag, String msg)
	{
		Log.v(tag, msg);
	}

	public static void log(String tag, String method, String msg)
	{
		Log.v(tag, join(method, msg));
	}
}
