/*
 * Shows the launch splash screen and decides how the app gets its logged-in state. onCreate starts
 * the push service and shows a downloaded splash image when the current time lies inside a saved
 * window, or the bundled background otherwise. It then schedules a runnable after 2.5 seconds.
 * Online it starts a config task; offline it rebuilds the session from the elderInfo preferences,
 * which hold the credentials, token, elder id and a JSON list of juniors. restoreSavedLogin copies
 * those into AppContext, and autoLogin sends the saved account and password to a login task.
 */
package com.belretro.yjxyue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.util.BitmapUtil;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.open.model.PlatformType;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.push.PushPrefs;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.AppPaths;
import com.belretro.yjxyue.task.LoginTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

	public static boolean skipSplash = false;

	private ImageView splashView;

	private Bitmap splashBitmap = null;

	/**
	 * Hands the child list and failure count to an async wait task. restoreSavedLogin passes the
	 * restored children with -1, and the offline fallback passes null with -1.
	 */
	public final void loadElderAndYoungs(List children, int failCount) {

		new StartWaitTask(this).execute(children, failCount);

	}

	/**
	 * Returns true only when a login task was started. That needs a non-blank account other than
	 * the literal yjxdemo, and a non-blank password.
	 */
	public final boolean autoLogin() {

		boolean result = false;

		Logger.info("StartActivity", "autoLogin", "设置完配置，尝试进行自动登录");

		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("elderInfo", MODE_PRIVATE);

		String account = prefs.getString("account", null);
		String password = prefs.getString("password", null);

		// 当账号、密码存在时，登录
		if (!CommonUtil.isBlank(account) && !"yjxdemo".equals(account)
				&& !CommonUtil.isBlank(password)) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("loginType",
					String.valueOf(3));
			editor.commit();

			Bundle params = new Bundle();
			params.putString("account", account);
			params.putString("password", password);
			params.putString("loginType",
					String.valueOf(3));
			new LoginTask(this, "正在登录...").execute(params);

			result = true;
		}

		return result;
	}
	
	// 读取并构建
	public final boolean restoreSavedLogin() {
		
		boolean result = false;

		// Children are cleared first so the list is rebuilt from preferences rather than appended
		// to. After an early return it stays empty or only partly filled.
		AppContext.clearChildren();
		
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("elderInfo", MODE_PRIVATE);

		try {
			
			String account = prefs.getString("account",
					null);

			String password = prefs.getString(
					"password", null);

			// Each required value is checked in turn, and the method returns false at the first
			// blank one, before the elder id, token, platform or service are set.
			if (CommonUtil.isBlank(account)
					|| CommonUtil.isBlank(password)) {
				
				return result;
			}
			
			String elderAndYoungsJson = prefs.getString("elderAndYoungs", null);

			if (CommonUtil.isBlank(elderAndYoungsJson)) {					
				return result;
			}

			String accessToken = prefs.getString(
					"accessToken", null);
			if (CommonUtil.isBlank(accessToken)) {
				return result;
			}

			String elderId = prefs.getString("elderId",
					null);
			if (CommonUtil.isBlank(elderId)) {
				return result;
			}

			int platform = prefs.getInt("platform",
					PlatformType.DEFAULT_PCS.getValue());

			JSONArray elderAndYoungsArray = new JSONArray(
					elderAndYoungsJson);

			for (int i = 0; i < elderAndYoungsArray.length(); i++) {

				JSONObject junior = elderAndYoungsArray.optJSONObject(i);

				// Every entry must be an object with userId and ynickname. A bad entry returns
				// false and leaves the children added before it in AppContext.
				if (null == junior) {
					return result;
				}

				String juniorId = junior.optString("userId", null);
				if (null == juniorId) {
					return result;
				}

				String juniorCall = junior.optString("ynickname", null);
				if (null == juniorCall) {
					return result;
				}

				Child child = new Child();
				child.setId(juniorId);
				child.setJuniorCall(juniorCall);
				AppContext.addChild(child);
			}

			// 保存选中的ID
			AppContext.setElderId(elderId);
			AppContext.setAccessToken(accessToken);
			AppContext.setPlatform(platform);
			
			// The service is started with the same extras the activity was launched with.
			Intent service = new Intent(this, MainService.class);
			service.putExtras(getIntent());
			startService(service);

			this.loadElderAndYoungs(
					AppContext.getChildren(), -1);

			result = true;

		} catch (Exception e) {
			
			// Any exception, such as malformed JSON, is printed and reported as false.
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		PushManager.startWork(getApplicationContext(),
				0,
				PushPrefs.getMetaData(this, "api_key"));

		splashView = (ImageView) findViewById(R.id.activity_start_imageview);

		// 读取配置文件
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("appConfig", MODE_PRIVATE);

		// Times are compared in seconds. With no saved window the defaults 0 and 1 make the test
		// false for any current time above 1 second, so the bundled background is shown.
		long startTime = prefs.getLong("startTime", 0);
		long endTime = prefs.getLong("endTime", 1);

		long currentTime = System.currentTimeMillis() / 1000;
		if (currentTime > startTime && currentTime < endTime) {

			// 读取新闪屏图片
			String startImagePath = AppPaths.getStartImagePath();
			if (!CommonUtil.isBlank(startImagePath)) {

				Display display = getWindowManager().getDefaultDisplay();
				splashBitmap = BitmapUtil.decodeBitmap(startImagePath,
						display.getWidth(), display.getHeight());
			}
		}

		if (null != splashBitmap) {
			splashView.setImageBitmap(splashBitmap);
		} else {
			splashView.setBackgroundResource(R.drawable.start_bg);
		}

		// handler is inherited from the base activity; the runnable runs 2.5 seconds after
		// onCreate.
		handler.postDelayed(new StartFlagRunnable(this), 2500);

		StatService.setSessionTimeOut(30);// session过期时间
		StatService.setLogSenderDelayed(5);

		// Connected means an active network exists and reports itself available; no active network
		// counts as offline.
		boolean connected = false;
		if (null != this) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				connected = activeNetworkInfo.isAvailable();
			}
		}

		if (connected) {

			new StartConfigTask(this).start();

		} else {

			// When offline and the restore fails, loadElderAndYoungs is still called with no
			// children, so startup continues.
			boolean restoreResult = restoreSavedLogin();

			if (!restoreResult) {

				loadElderAndYoungs(null, -1);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The custom splash bitmap is recycled after teardown; it stays null when the bundled
		// background was used.
		if (null != splashBitmap && !splashBitmap.isRecycled()) {
			splashBitmap.recycle();
			splashBitmap = null;
		}
	}

}
