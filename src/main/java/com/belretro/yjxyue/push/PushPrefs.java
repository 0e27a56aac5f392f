/*
 * Static helpers that read and write the "BD_PUSH_SERVICE" preferences file: the bind flag, a push
 * status code, the saved push message, and the IDs returned by binding, plus a lookup of manifest
 * meta-data. Status reads 1 after setPushMsg, 2 after setStatusReceived, and 3 when never written.
 * Every setter uses commit(), so each write is on disk when it returns.
 */
package com.belretro.yjxyue.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 百度推送prefs
 *
 */
public final class PushPrefs {
	public static String EMPTY = "";

	/**
	 * 设置推送状态为2
	 */
	public static void setStatusReceived(Context context) {
		SharedPreferences sp = context.getSharedPreferences("BD_PUSH_SERVICE", Context.MODE_PRIVATE);
		// The receiver sets status 2 only when an incoming type-10 message matches the saved
		// pushMsg.
		sp.edit().putInt("status", 2).commit();
	}

	/**
	 * 设置推送状态为1并保存推送消息
	 */
	public static void setPushMsg(Context context, String pushMsg) {
		SharedPreferences sp = context.getSharedPreferences("BD_PUSH_SERVICE", Context.MODE_PRIVATE);
		// The status and the message are written in one commit, so a reader never sees status 1
		// without the matching pushMsg.
		sp.edit().putInt("status", 1).putString("pushMsg", pushMsg).commit();
	}

	/**
	 * 设置绑定flag
	 */
	public static void setBindFlag(Context c, boolean flag) {
		// The flag is stored as the string "ok" or "not" rather than a boolean, so readers must
		// compare against these exact strings.
		String flagStr = "not";
		if (flag) {
			flagStr = "ok";
		}
		final SharedPreferences sp = c.getSharedPreferences("BD_PUSH_SERVICE",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString("bind_flag", flagStr);
		editor.commit();
	}

	/**
	 * 从SP中获取推送状态
	 */
	public static int getStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences("BD_PUSH_SERVICE", Context.MODE_PRIVATE);
		// 3 is returned when no status has ever been written.
		return sp.getInt("status", 3);
	}

	/**
	 * 从meta-data中获取应用Key
	 */
	public static String getMetaData(Context context, String key) {
		// A null context or key returns null instead of throwing.
		if(context == null || key == null) {
			return null;
		}

		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai != null ? ai.metaData : null;

			if(bundle != null) {
				// Bundle.getString returns null when the key is missing or the value is not a
				// String, for example a numeric meta-data value.
				return bundle.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {}

		// Also reached when the package cannot be found or the manifest has no meta-data.
		return null;
	}
	
	/**
	 * 从SP中获取推送消息
	 */
	public static String getPushMsg(Context context) {
		SharedPreferences sp = context.getSharedPreferences("BD_PUSH_SERVICE", Context.MODE_PRIVATE);
		// Returns null when setPushMsg has never been called.
		return sp.getString("pushMsg", null);
	}
	
	/**
	 * 设置AppId
	 */
	public static void setAppId(Context context, String appId){
		// Null or empty IDs are ignored, so a previously stored value is kept rather than cleared;
		// the other ID setters below follow the same rule.
		if(appId == null || "".equals(appId)){
			return;
		}
		
		SharedPreferences sp = context.getSharedPreferences("BD_PUSH_SERVICE",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("APP_ID", appId);
		editor.commit();
	}

	
	public static String getUserId(Context context){
		SharedPreferences sp = context.getSharedPreferences("BD_PUSH_SERVICE",
				Context.MODE_PRIVATE);
		// Unlike getPushMsg, an unset ID reads as an empty string, never null.
		return sp.getString("USER_ID","");
	}
	
	public static void setUserId(Context context, String userId){
		if(userId == null || "".equals(userId)){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("BD_PUSH_SERVICE",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("USER_ID", userId);
		editor.commit();
	}
	
	
	public static String getChannelId(Context context){
		SharedPreferences sp = context.getSharedPreferences("BD_PUSH_SERVICE",
				Context.MODE_PRIVATE);
		// An empty string means no successful bind has stored a channel id yet.
		return sp.getString("CHANNEL_ID","");
	}
	
	public static void setChannelId(Context context, String channelId){
		if(channelId == null || "".equals(channelId)){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("BD_PUSH_SERVICE",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("CHANNEL_ID", channelId);
		editor.commit();
	}

	public static void setRequestId(Context context, String requestId){
		// The request id is only written here and is read by no getter in this class.
		if(requestId == null || "".equals(requestId)){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("BD_PUSH_SERVICE",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("REQUEST_ID", requestId);
		editor.commit();
	}
}
