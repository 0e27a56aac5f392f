/*
 * Process-wide static state for the logged-in elder: id, cloud platform, access token, cloud
 * cursor, the list of linked children, update info and display settings. Getters that find a blank
 * or sentinel value call loadElderInfo, which refills several of these fields together from the
 * "elderInfo" preferences through CoreContext's context. The children list is changed only inside
 * updateChildren under the class lock, and readers get a copy. The instance methods build GET
 * query strings for login and app config and fetch them with BasicHttpClient, and checkAppUpdate
 * hands either the known update info or a configured url to AppUpdateTask.
 */
package com.belretro.yjxyue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.frontia.FrontiaApplication;
import com.belretro.androidcore.BaseAppContext;
import com.belretro.androidcore.CoreContext;
import com.belretro.androidcore.net.BasicHttpClient;
import com.belretro.androidcore.e.DownloadThread;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.open.model.PlatformType;
import com.belretro.yjxyue.model.CalendarType;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.model.FontSize;
import com.belretro.yjxyue.model.Setting;
import com.belretro.yjxyue.network.UrlBuilder;
import com.belretro.yjxyue.push.PushPrefs;
import com.belretro.yjxyue.task.AppUpdateTask;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用全局数据环境
 * */

public class AppContext extends BaseAppContext{
	/**
	 * Set by the first getInstance call and then reused.
	 */
	private static AppContext instance = null;
	public static boolean enabled = true ;
	private static String elderId ;		//老人ID
	/**
	 * -1 means not loaded yet; while preferences hold no "platform" it stays -1, so each
	 * getPlatform call reads preferences again.
	 */
	private static int platform = -1;		//老人的云存储平台
	private static String accessToken = null;		//老人的云存储访问票据
	private static ArrayList children = null;		//所有与该老人成为配子关系的晚辈列表
	/**
	 * Filled from preferences only when the stored platform is Baidu PCS; otherwise it keeps its
	 * earlier value.
	 */
	private static String cursor = null;		//百度PCS的获取云文件信息时的游标
	/**
	 * When non-null, checkAppUpdate passes this Bundle to AppUpdateTask instead of a Bundle
	 * holding only a url.
	 */
	public static Bundle updateParams = null;		//应用的更新信息
	/**
	 * Null until getSetting loads it; resetState replaces it with an empty Setting.
	 */
	private static Setting setting = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		//注册百度开放平台
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
	}

	/**
	 * A blank id triggers loadElderInfo, which also overwrites platform, accessToken and, if
	 * stored JSON exists, children.
	 */
	public static String getElderId() {
		if(CommonUtil.isBlank(elderId)){
			loadElderInfo();
		}
		return elderId;
	}

	public static void setElderId(String elderId) {
		AppContext.elderId = elderId;
	}

	public static int getPlatform() {
		if(platform == -1){
			loadElderInfo();
		}
		return platform;
	}

	public static void setPlatform(int platform) {
		AppContext.platform = platform;
	}

	/**
	 * Caches the application object of the first context passed, and later arguments are ignored;
	 * the cast requires that application object to be an AppContext.
	 */
	public static AppContext getInstance(Context ct) {
		if (instance == null) {
			instance = (AppContext) ct.getApplicationContext();
		}
		return instance;
	}

	public static void setAccessToken(String accessToken) {
		AppContext.accessToken = accessToken;
	}
	
	public static String getAccessToken() {
		if(CommonUtil.isBlank(accessToken)){
			loadElderInfo();
		}
		return accessToken;
	}

	/**
	 * The task gets either the full known update info or a Bundle whose only entry is the check
	 * url.
	 */
	public static void checkAppUpdate(Context ct) {
		if(updateParams != null){
			AppUpdateTask task = new AppUpdateTask(ct);
			task.execute(new Bundle[]{updateParams});
		}else{
			//没有已知的更新信息时，按配置的更新地址检查
			SharedPreferences prefs = ct.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
			// Falls back to the built-in address when appConfig holds no "appUpdate_url".
			String url = prefs.getString("appUpdate_url", "http://api.company.example/puty/App_version");
			Bundle bundle = new Bundle();//此时bundle里面只有一个url
			bundle.putString("url", url);
			AppUpdateTask task = new AppUpdateTask(ct);
			task.execute(new Bundle[]{bundle});
		}
	}

	public static void setCursor(String cursor) {
		AppContext.cursor = cursor;
	}

	/**
	 * Unlike resetState, this sets the list to null, so the next getChildren reloads it from
	 * preferences.
	 */
	public static void clearChildren() {
		children = null;
	}

	/**
	 * Returns a new list, so callers may add or remove entries without touching the cache, but the
	 * Child objects inside are shared.
	 */
	public static ArrayList getChildren() {
		return updateChildren(2, null);
	}

	/**
	 * Adds the child or, if its id is already present, only updates that entry's nickname.
	 */
	public static void addChild(Child child) {
		updateChildren(1, child);
	}
	
	public static String getCursor() {
		return cursor;
	}
	
	/**
	 * Type 1 merges a child, type 2 returns a copy, type 3 resets to an empty list; only type 2
	 * returns non-null, and the class lock keeps a merge and a copy from interleaving.
	 */
	private static ArrayList updateChildren(int type,Child child){
		synchronized (AppContext.class) {
			ArrayList list = null;
			switch(type){
			case 1:
				//增加晚辈
				if(child != null && !CommonUtil.isBlank(child.getId())){
					if(children == null || children.size()==0){
						children = new ArrayList();
						children.add(child);
					}else{
						boolean hasUpdated = false;
						// The loop does not stop at a match, so every entry with that id is
						// updated; for example, adding id "a" with a blank nickname changes
						// nothing and appends nothing.
						for(Child node : (ArrayList<Child>) children){
							if( node.getId().equals(child.getId())){
								hasUpdated = true;
								if(!CommonUtil.isBlank(child.getJuniorCall())){
									node.setJuniorCall(child.getJuniorCall());
								}
							}
						}
						if(!hasUpdated){
							children.add(child);
						}
					}
				}
				break;
			case 2:
				//！！！ 必须重新返回内存中的被关注列表的克隆版本！！！
				if(children == null){
					// If preferences hold no children JSON, children stays null, the copy is
					// empty, and the next call reloads again.
					loadElderInfo();
				}
				list = new ArrayList();
				if(children != null){
					list.addAll(children);
				}
				break;
			case 3:
				//清空子女
				children = new ArrayList();
				break;
			}
			return list;
		}
	}

	public static void setSetting(Setting setting) {
		AppContext.setting = setting;
	}

	/**
	 * Loads once from preferences; after resetState the empty Setting is returned instead of
	 * reloading.
	 */
	public static Setting getSetting() {
		if(setting == null){
			setting = loadSetting();
		}
		return setting;
	}

	public static Setting loadSetting() {
		// With no context the result keeps Setting's defaults: null font size and calendar, 0 and
		// false.
		Setting setting = new Setting();
		Context ct = CoreContext.getInstance().getContext();
		if(ct != null){
			SharedPreferences prefs = ct.getSharedPreferences("elderInfo", Context.MODE_PRIVATE);
			//字体大小
			int fontSizeInt = prefs.getInt("setting_fontsize", FontSize.NORMAL.getValue());
			FontSize fontSize = FontSize.fromValue(fontSizeInt);
			setting.setFontSize(fontSize);
			//收拢气泡的上限值
			int max = prefs.getInt("setting_toastsoundsize_max", 7);
			setting.setMaxSoundSize(max);
			//日历类型
			int calendar = prefs.getInt("setting_timetype", CalendarType.GREGORIAN.getValue());
			setting.setCalendar(CalendarType.fromValue(calendar));
			//是否开启
			setting.setOpen("true".equals(prefs.getString("setting_isOpen", "true")));
		}
		return setting;
	}

	/**
	 * Clears only children and settings; elderId, platform and accessToken keep their values.
	 */
	public static void resetState() {
		updateChildren(3, null);
		setting = new Setting();
	}

	/**
	 * Does nothing without a context; missing keys give null ids and tokens and platform -1.
	 */
	private static  void loadElderInfo() {
		Context ct = CoreContext.getInstance().getContext();
		if(ct != null){
			SharedPreferences prefs = ct.getSharedPreferences("elderInfo", Context.MODE_PRIVATE);
			elderId = prefs.getString("elderId", null);
			platform = prefs.getInt("platform", -1);
			if(platform == PlatformType.BAIDU_PCS.getValue()){
				cursor = prefs.getString("cursor", null);
			}
			accessToken = prefs.getString("accessToken", null);
			String childrenJson = prefs.getString("elderAndYoungs", null);
			// Built apart and assigned only after the whole array parses, so a JSONException
			// leaves children as before.
			ArrayList list = new ArrayList();
			JSONArray array;
			try {
				if(!CommonUtil.isBlank(childrenJson)){
					array = new JSONArray(childrenJson);
					for (int i = 0; i < array.length(); i++) {
						JSONObject node = array.optJSONObject(i);
						if(node != null){
							String userId = node.optString("userId", null);
							// Entries missing "userId" or "ynickname" are skipped; a missing
							// "yfaceVersion" becomes 0.
							if(userId != null ){
								String juniorCall = node.optString("ynickname", null);
								if(juniorCall != null){
									int yfaceVersion = node.optInt("yfaceVersion", 0);
									Child child = new Child();
									child.setId(userId);
									child.setJuniorCall(juniorCall);
									child.setYfaceVersion(yfaceVersion);
									list.add(child);
								}
							}
						}
					}
					children = list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**用来请求老人登录
	 * @param params 登录参数
	 * @return 服务器返回的json，失败时为null
	 */
	public final String requestLogin(Bundle params){
		String json = null;
		try {
			// Adds push ids to the caller's Bundle, so the caller's params are changed; platform
			// is always overwritten with 5.
			String deviceToken = PushPrefs.getChannelId(getApplicationContext());
			String userId = PushPrefs.getUserId(getApplicationContext());
			params.putString("deviceToken", deviceToken);
			params.putString("userId", userId);
			params.putInt("platform", 5);//云推送的平台类型
			
			StringBuilder url = new StringBuilder(UrlBuilder.buildUrl(getApplicationContext(), "elderLogin"));
			url.append("?");
			// Each pair ends with "&" and setVersion comes last, so no separator dangles; order
			// follows keySet, and String.valueOf turns a null value into "null".
			for(String key : params.keySet()){
				url.append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append("&");
			}
			
			//该库版本号
			int setVersion = getApplicationContext().getSharedPreferences("elderInfo", Context.MODE_PRIVATE).getInt("setVersion", 0);
			// setVersion is 0 when never stored, e.g. "...&platform=5&setVersion=0".
			url.append("setVersion").append("=").append(setVersion);
			Logger.debug("AppContext", "login", "url = "+url.toString());
			json = BasicHttpClient.fetchPage(this, url.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug("AppContext", "login", "json = "+json);
		return json;
	}
	
	public final void downloadStartPic(int localVersion, Bundle picInfo) {
		// Runs on a new thread; the local version is written only when StartPicCallback gets
		// onSuccess.
		new DownloadThread(picInfo, new StartPicCallback(this,localVersion)).start();
	}
	
	/**用来请求app的配置信息
	 * @param params 请求参数
	 * @return 服务器返回的json，失败时为null
	 */
	public final String requestAppConfig(Bundle params){
		String json = null;
		try {
			StringBuilder url = new StringBuilder(UrlBuilder.buildUrl(this, "eAppConfig"));
			url.append("?");
			for(String key : params.keySet()){
				// Values must be strings: getString yields null for others, encoding then throws,
				// and the catch returns null.
				url.append(key).append("=").append(URLEncoder.encode(params.getString(key), "UTF-8")).append("&");
			}
			// Drops the last character, the trailing "&", or the "?" itself when params is empty.
			String realUrl = url.toString().substring(0, url.length()-1);
			Logger.debug("AppContext", "getAppConfig", "url = "+realUrl);
			json = BasicHttpClient.fetchPage(this, realUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug("AppContext", "getAppConfig", "json = "+json);
		return json;
	}
}
