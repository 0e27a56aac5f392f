// Stand-in for Baidu Frontia push SDK's com.baidu.frontia.api.FrontiaPushMessageReceiver (the base
// receiver of Baidu cloud push, an outside service). onReceive turns the push service's intents
// into the callbacks: action com.baidu.android.pushservice.action.RECEIVE with extras
// method="method_bind", error_msg (int) and content (byte[] of JSON {"request_id":..,
// "response_params":{"appid":..,"user_id":..,"channel_id":..}}) gives onBind; action
// com.baidu.android.pushservice.action.MESSAGE with extras message_string and optional
// extra_extra_custom_content gives onMessage. The other callbacks are declared as the app
// overrides them.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver
{
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only message and bind intents are handled here; the SDK also reports unbind, tag and
		// notification-click results.
		if (ACTION_MESSAGE.equals(intent.getAction()))
		{
			onMessage(context, intent.getStringExtra("message_string"),
					intent.getStringExtra("extra_extra_custom_content"));
		}
		else if (ACTION_RECEIVE.equals(intent.getAction())
				&& "method_bind".equals(intent.getStringExtra("method")))
		{
			int errorCode = intent.getIntExtra("error_msg", 0);
			String appid = null;
			String userId = null;
			String channelId = null;
			String requestId = null;
			byte[] content = intent.getByteArrayExtra("content");
			if (content != null)
			{
				try
				{
					JSONObject json = new JSONObject(new String(content, "UTF-8"));
					requestId = json.optString("request_id", null);
					JSONObject params = json.optJSONObject("response_params");
					if (params != null)
					{
						appid = params.optString("appid", null);
						userId = params.optString("user_id", null);
						channelId = params.optString("channel_id", null);
					}
				}
				catch (JSONException | java.io.UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			onBind(context, errorCode, appid, userId, channelId, requestId);
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title,
			String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
