// Stand-in for Baidu cloud push SDK's com.baidu.android.pushservice.PushManager (an outside
// service). startWork "binds" at once: it sends the app's package the broadcast
// com.baidu.android.pushservice.action.RECEIVE with method="method_bind", error_msg=0 and content
// = JSON {"request_id":..,"response_params":{"appid":..,"user_id":..,"channel_id":..}} carrying
// fresh random ids, which FrontiaPushMessageReceiver turns into onBind.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

public class PushManager
{
	private static final Random RANDOM = new Random();

	private static String digits(int count)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(1 + RANDOM.nextInt(9));
		for (int i = 1; i < count; i++)
		{
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * Ignores apiKey and binds at once with random ids, unlike the SDK, which binds through
	 * Baidu's push service.
	 */
	public static void startWork(Context context, int loginType, String apiKey)
	{
		try
		{
			JSONObject params = new JSONObject();
			params.put("appid", digits(7));
			params.put("user_id", digits(18));
			params.put("channel_id", digits(19));
			JSONObject content = new JSONObject();
			content.put("request_id", digits(9));
			content.put("response_params", params);

			Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
			intent.setPackage(context.getPackageName());
			intent.putExtra("method", "method_bind");
			intent.putExtra("error_msg", 0);
			intent.putExtra("content", content.toString().getBytes(StandardCharsets.UTF_8));
			context.sendBroadcast(intent);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
