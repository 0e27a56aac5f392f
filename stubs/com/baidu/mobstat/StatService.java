// Stand-in for Baidu mobile statistics SDK's com.baidu.mobstat.StatService (an outside analytics
// service): the called members do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService
{
	public static void setSessionTimeOut(int seconds)
	{
	}

	public static void setLogSenderDelayed(int seconds)
	{
	}

	public static void onEvent(Context context, String eventId, String label)
	{
	}
}
