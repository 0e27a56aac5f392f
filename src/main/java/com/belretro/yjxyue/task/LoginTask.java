/*
 * Runs a login request off the UI thread, then on the UI thread turns the JSON reply into app
 * state, saved preferences, a started main service and an avatar download. The constructor puts
 * the calling activity and, unless it is StartActivity, a non-cancelable loading dialog into the
 * static fields of UpdateUiState. onPreExecute shows that dialog and onPostExecute dismisses it.
 * doInBackground fills result and errorCode, which onPostExecute reads. A non-zero errorCode or a
 * missing required field goes to handleLoginError, whose reaction depends on whether the activity
 * is StartActivity.
 */
package com.belretro.yjxyue.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.androidcore.f.ToastUtil;
import com.belretro.androidcore.view.LoadingDialog;
import com.belretro.open.model.PlatformType;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.activity.StartActivity;
import com.belretro.yjxyue.model.CalendarType;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.model.FontSize;
import com.belretro.yjxyue.model.Setting;
import com.belretro.yjxyue.service.MainService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Log into remote server.
 */
public final class LoginTask extends AsyncTask<Bundle, Void, Void> {

	/**登录返回的Json对象*/
	private JSONObject result;
	/**登陆参数定义*/
	private Bundle params = null;
	
	/**错误代码*/
	private int errorCode = 0;
	/**返回信息对象*/
	private String responseJson;

	/**构造方法*/
	public LoginTask(Activity act, String des) {
		// The activity sits in a static field that StartFaceDownloadTask also reads in its
		// onPostExecute, so creating a new LoginTask replaces the activity that any running task
		// will update.
		UpdateUiState.activity = act;
		//非引导页时使用加载对话框
		if (!(UpdateUiState.activity instanceof StartActivity)) {
			// When the task starts from StartActivity no dialog is built here, and onPreExecute
			// shows one only if the field is non-null.
			UpdateUiState.dialog = new LoadingDialog(UpdateUiState.activity, des);
			UpdateUiState.dialog.setCancelable(false);
		}
	}

	//请求登录并解析返回结果
	private Void requestLogin(Bundle... params) {
		// Only the first Bundle is used; it is kept because onPostExecute reads account, password
		// and loginType from it.
		this.params = params[0];
		responseJson = AppContext.getInstance(UpdateUiState.activity).requestLogin(this.params);
		try {
			// Any exception while parsing, such as a reply that is not a JSON object, is caught
			// below and sets errorCode to -1, which onPostExecute reports as a failure.
			result = new JSONObject(responseJson);
			// A reply without errorCode counts as 0, so success then rests on the required-field
			// checks in onPostExecute.
			errorCode = result.optInt("errorCode", 0);
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = -1;
		}
		return null;
	}
	
	/**
	 * 错误代码处理
	 */
	private static void handleLoginError(int errCode) {
		// Codes 104 and 108 show the wrong-account message, and StartActivity is also given null
		// children with the code.
		if (104 == errCode || 108 == errCode) {
			// wrong account or password
			ToastUtil.showToast(UpdateUiState.activity, R.string.activity_login_error, Toast.LENGTH_LONG);
			if (UpdateUiState.activity instanceof StartActivity) {
				((StartActivity) UpdateUiState.activity).loadElderAndYoungs(null, errCode);
			}
		} else {
			if (UpdateUiState.activity instanceof StartActivity) {
				StartActivity startActivity = (StartActivity) UpdateUiState.activity;
				// For other codes StartActivity first tries its saved login; only when that
				// returns false is a toast shown (just for -1) and the code passed on.
				boolean requestOffline = startActivity.restoreSavedLogin();
				if (!requestOffline) {
					if (-1 == errCode) {
						Toast.makeText(UpdateUiState.activity, R.string.toast_login_fail, Toast.LENGTH_LONG).show();
					}
					startActivity.loadElderAndYoungs(null, errCode);
				}
			} else {
				// 0: the reply lacked a required field
				if (errCode == -1 || errCode == 0) {
					// Outside StartActivity only -1 (request or parse failure) and 0 produce a
					// toast; other codes show nothing here.
					ToastUtil.showToast(UpdateUiState.activity, R.string.toast_login_fail, Toast.LENGTH_LONG);
				}
			}
		}
	}
	
	//后台执行登录请求
	@Override
	protected final Void doInBackground(Bundle... params) {
		return requestLogin(params);
	}

	//后台服务执行后处理
	@Override
	protected final void onPostExecute(Void nothing) {
		super.onPostExecute(nothing);
		//隐藏加载对话框
		if (UpdateUiState.dialog != null && UpdateUiState.dialog.isShowing()) {
			// The dialog is closed and cleared before any branch, so it goes away on success and
			// on every error path.
			UpdateUiState.dialog.dismiss();
			UpdateUiState.dialog = null;
		}
		//无错误信息
		if (0 == errorCode) {
			//清空宝宝列表
			AppContext.clearChildren();
			//当前用户密码
			String pwd = result.optString("pwd", null);
			//老人ID
			String elderId = result.optString("elderId", null);
			// errorCode is 0 here, so handleLoginError takes its malformed-reply path;
			// AppContext.clearChildren has already run, so the child list is left empty on return.
			if (null == elderId) {
				handleLoginError(errorCode);
				return;
			}
			//账户ID
			String account = result.optString("accountNumber", null);
			if (null == account) {
				handleLoginError(errorCode);
				return;
			}
			//平台key
			String accessToken = result.optString("accessToken", null);
			if (null == accessToken) {
				handleLoginError(errorCode);
				return;
			}
			//平台类型
			int platform = result.optInt("platform", -1);
			if (-1 == platform) {
				handleLoginError(errorCode);
				return;
			}
			//用户类型
			int userType = result.optInt("userType", -1);
			if (-1 == userType) {
				handleLoginError(errorCode);
				return;
			}
			// The cursor is read only for Baidu PCS; for other platforms it stays null.
			String cursor = null;
			//判断平台是否为百度云盘
			if (platform == PlatformType.BAIDU_PCS.getValue()) {
				cursor = result.optString("ecursor", null);
				Logger.info("Login", "LoginTask.onPostExecute", "cursor = " + cursor);
			}
			//获取宝宝数组
			JSONArray children = result.optJSONArray("elderAndYoungs");

			// A null array is treated as no children. A missing item, id or nickname aborts the
			// whole login, but children added before it stay in AppContext.
			for (int i = 0; children != null && i < children.length(); i++) {
				JSONObject item = children.optJSONObject(i);
				if (null == item) {
					handleLoginError(errorCode);
					return;
				}
				//宝宝ID
				String id = item.optString("userId", null);
				if (null == id) {
					handleLoginError(errorCode);
					return;
				}
				//宝宝昵称
				String juniorCall = item.optString("ynickname", null);
				if (null == juniorCall) {
					handleLoginError(errorCode);
					return;
				}
				//宝宝头像版本
				int yfaceVersion = item.optInt("yfaceVersion", 0);
				//new child
				Child child = new Child();
				//设置ID
				child.setId(id);
				//设置昵称
				child.setJuniorCall(juniorCall);
				//设置头像版本
				child.setYfaceVersion(yfaceVersion);
				//添加新的宝宝
				AppContext.addChild(child);
			}

			//设置ID
			AppContext.setElderId(elderId);
			//设置AccessToken
			AppContext.setAccessToken(accessToken);
			//设置平台类型
			AppContext.setPlatform(platform);

			// save to the preferences.
			SharedPreferences.Editor editor = UpdateUiState.activity.getSharedPreferences("elderInfo", Context.MODE_PRIVATE).edit();

			// The account saved is the one sent in the request, not the reply's accountNumber.
			editor.putString("account", params.getString("account"));

			// loginType decides which password is stored and what happens to the cursor: 1 stores
			// the reply's pwd if not blank, 2 and any other value store the password sent, and 3
			// stores the password sent and keeps the Baidu cursor.
			int loginType = Integer.valueOf(params.getString("loginType", null));
			switch (loginType) {
			case 1:
				// 保存服务器返回的密码
				if (!CommonUtil.isBlank(pwd)) {
					editor.putString("password", pwd);
				}
				AppContext.setCursor(null);
				break;
			case 2:
				editor.putString("password", params.getString("password"));
				AppContext.setCursor(null);
				break;
			case 3:
				editor.putString("password", params.getString("password"));
				// A blank cursor leaves whatever cursor AppContext already holds.
				if (!CommonUtil.isBlank(cursor)) {
					AppContext.setCursor(cursor);
				}
				break;
			default:
				editor.putString("password", params.getString("password"));
				AppContext.setCursor(null);
				break;
			}
			editor.putInt("userType", userType);
			if (children != null) {
				// Without the array in the reply, the previously saved elderAndYoungs value is
				// kept.
				editor.putString("elderAndYoungs", children.toString());
			}
			editor.putString("accessToken", accessToken);
			editor.putString("elderId", elderId);
			editor.putInt("platform", platform);
			// commit writes synchronously, so these values are stored before the service is
			// started.
			editor.commit();
			//启动主服务
			Intent intentMain = new Intent(UpdateUiState.activity, MainService.class);
			// 从通知打开时，把通知携带的任务交给主服务
			intentMain.putExtras(UpdateUiState.activity.getIntent());
			// The activity's intent extras are copied onto the service intent.
			UpdateUiState.activity.startService(intentMain);
			// 设置新的登录方式，即帐号密码登录还是tdc登录
			if (loginType == 2 && !"yjxdemo".equals(account)) {
				SharedPreferences sp = UpdateUiState.activity.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
				sp.edit().putString("loginTypeSelect", "account").commit();
			} else {
				SharedPreferences sp = UpdateUiState.activity.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
				sp.edit().putString("loginTypeSelect", "tdc").commit();
			}
			
			/** 使用用户设置的信息 */
			try {
				// Defaults when a key is absent: NORMAL font, slide open (1 > 0), Gregorian
				// calendar, sound maximum 7, setVersion 0; any failure here is caught so the
				// avatar download below still runs.
				JSONObject settingObj = result.optJSONObject("eldersettingDTO");
				if (settingObj != null) {
					Setting setting = new Setting();
					setting.setFontSize(FontSize.fromValue(settingObj.optInt("fontSize", FontSize.NORMAL.getValue())));
					setting.setOpen(settingObj.optInt("isOpenSlide", 1) > 0);
					setting.setCalendar(CalendarType.fromValue(settingObj.optInt("showTime", CalendarType.GREGORIAN.getValue())));
					setting.setMaxSoundSize(settingObj.optInt("soundMax", 7));
					Logger.info("Login", "LoginTask.onPostExecute", "setting = " + setting);
					AppContext.setSetting(setting);
					setting.save(UpdateUiState.activity);
					int setVersion = settingObj.optInt("setVersion", 0);
					SharedPreferences expand = UpdateUiState.activity.getSharedPreferences("elderInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor expandEdit = expand.edit();
					expandEdit.putInt("setVersion", setVersion);
					expandEdit.commit();
				}
				// Offset is server time minus local time; for example a server 1,000 ms ahead
				// gives about 1,000, and a missing serverTime gives about 0.
				MainService.timeOffset = result.optLong("serverTime", System.currentTimeMillis()) - System.currentTimeMillis();
				Logger.debug("Login", "LoginTask.onPostExecute", "MainService.intervalBetweenServerAndLocal = " + MainService.timeOffset);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//如果当前活动为引导页
			if (UpdateUiState.activity instanceof StartActivity) {
				// 下载宝宝的头像并且刷新界面，不弹出对话框
				new StartFaceDownloadTask(UpdateUiState.activity).execute(new ArrayList[]{AppContext.getChildren()});
			} else {
				// 下载宝宝的头像，显示进度对话框
				new FaceDownloadTask().withDialog(UpdateUiState.activity, "正在获取数据...").execute(new ArrayList[]{AppContext.getChildren()});
			}
		} else {
			handleLoginError(errorCode);
		}
	}

	//显示加载对话框
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		//对话框存在且未显示时显示
		if (UpdateUiState.dialog != null && !UpdateUiState.dialog.isShowing()) {
			UpdateUiState.dialog.show();
		}
	}
}
