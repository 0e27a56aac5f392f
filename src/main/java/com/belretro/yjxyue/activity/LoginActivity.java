/*
 * Login screen with two modes: a QR code whose temporary ID is kept so a later push login belongs
 * to it, and an account/password form. The mode saved as loginTypeSelect in appConfig decides
 * which one shows first. retryLogin checks the network and either shows the tip and starts a
 * background code refresh, or shows an error and reschedules itself after six seconds through
 * retryRunnable on the handler. The submit button encrypts the password with the stored public key
 * and starts a LoginTask.
 */
package com.belretro.yjxyue.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.d.RsaEncryptor;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.androidcore.f.ToastUtil;
import com.belretro.androidcore.net.BasicHttpClient;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;
import com.belretro.yjxyue.task.LoginTask;

/**
 * 登录界面：显示二维码（子女用手机扫描后由推送登录），或用帐号密码登录
 */
public class LoginActivity extends BaseActivity {

	ImageView qrImageView;
	Bitmap qrBitmap = null;
	View errorView;
	TextView errorTextView;
	View loadingView;
	TextView tipView;
	boolean networkAvailable = true;
	boolean requesting = false;
	long lastRequestTime = 0;

	/** 二维码对应的临时ID，推送登录属于它 */
	String tmpId = null;

	private String tipMessage = "正在获取登录验证码";
	/**
	 * A single runnable instance is reused so that removeCallbacks can cancel a pending retry,
	 * both before a new one is posted and when the activity is destroyed.
	 */
	private final LoginRetryRunnable retryRunnable = new LoginRetryRunnable(this);

	private View tdcTab;
	private View accountTab;
	private View tdcLayout;
	private View accountLayout;
	private EditText accountEdit;
	private EditText passwordEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		qrImageView = (ImageView) findViewById(R.id.activity_login_qr);
		errorView = findViewById(R.id.activity_login_retry);
		errorTextView = (TextView) findViewById(R.id.activity_login_error);
		loadingView = findViewById(R.id.activity_login_loading);
		tipView = (TextView) findViewById(R.id.activity_login_tip);
		tdcTab = findViewById(R.id.activity_login_tdc_tab);
		accountTab = findViewById(R.id.activity_login_account_tab);
		tdcLayout = findViewById(R.id.activity_login_tdc_layout);
		accountLayout = findViewById(R.id.activity_login_account_layout);
		accountEdit = (EditText) findViewById(R.id.activity_login_account);
		passwordEdit = (EditText) findViewById(R.id.activity_login_password);

		errorView.setOnClickListener(new LoginRetryClickListener(this));
		tdcTab.setOnClickListener(new LoginTdcTabClickListener(this));
		accountTab.setOnClickListener(new LoginAccountTabClickListener(this));
		findViewById(R.id.activity_login_submit).setOnClickListener(new LoginSubmitClickListener(this));

		// 上次用帐号登录时显示帐号登录
		boolean account = "account".equals(getSharedPreferences("appConfig", MODE_PRIVATE)
				.getString("loginTypeSelect", null));
		showLoginType(account);

		// The code is fetched whatever mode is shown, so the QR path is ready if the user switches
		// tabs.
		retryLogin();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending retry stops a delayed refresh from running after the screen is
		// gone.
		handler.removeCallbacks(retryRunnable);
		super.onDestroy();
	}

	private void showLoginType(boolean account) {
		tdcTab.setSelected(!account);
		accountTab.setSelected(account);
		tdcLayout.setVisibility(account ? View.GONE : View.VISIBLE);
		accountLayout.setVisibility(account ? View.VISIBLE : View.GONE);
	}

	/**
	 * 在后台线程请求新的临时ID和二维码
	 */
	static void refreshLoginCode(LoginActivity activity) {
		new Thread(new LoginCodeRefreshRunnable(activity)).start();
	}

	/**
	 * 二维码显示后保存它的临时ID，收起加载提示
	 */
	static void bindTmpId(LoginActivity activity, String tmpId) {
		Logger.info("LoginActivity", "bindTmpId", "tmpId = " + tmpId);
		activity.tmpId = tmpId;
		activity.loadingView.setVisibility(View.INVISIBLE);
		activity.tipView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 有网络时显示提示并刷新二维码，否则显示断网提示，稍后再试
	 */
	final void retryLogin() {
		networkAvailable = BasicHttpClient.isNetworkAvailable(this);
		if (networkAvailable) {
			// run() is called directly rather than posted, so the tip shows before the background
			// request starts.
			new LoginMessageRunnable(this, tipMessage).run();
			refreshLoginCode(this);
		} else {
			// Without network nothing is requested: the error state shows and the whole check runs
			// again after 6000 ms with the same tip message.
			showMessageDelayed(6000, true, tipMessage);
		}
	}

	/**
	 * delay毫秒后重新获取二维码；error为true时先显示错误状态
	 */
	final void showMessageDelayed(long delay, boolean error, String message) {
		// The message is stored as tipMessage, so the next retryLogin shows it as its tip.
		tipMessage = message;
		if (error) {
			handler.post(new LoginNetworkErrorRunnable(this, message));
		}
		// Cancelling first keeps at most one retry pending; e.g. two calls within the delay leave
		// only the later schedule.
		handler.removeCallbacks(retryRunnable);
		handler.postDelayed(retryRunnable, delay);
	}

	/**
	 * 扫码登录
	 */
	static void handleTdcTabClick(LoginActivity activity) {
		MainService.recordEvent(activity, TrackEvent.LOGIN_TDC);
		activity.showLoginType(false);
	}

	/**
	 * 帐号登录
	 */
	static void handleAccountTabClick(LoginActivity activity) {
		MainService.recordEvent(activity, TrackEvent.LOGIN_NORMAL);
		activity.showLoginType(true);
	}

	/**
	 * 用输入的帐号和密码登录，密码同推送登录一样用公钥加密
	 */
	final void handleSubmitClick() {
		String account = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		// The account is trimmed but the password is not, so spaces in a password are sent as
		// typed.
		if (CommonUtil.isBlank(account) || CommonUtil.isBlank(password)) {
			ToastUtil.showToast(this, R.string.activity_login_error, Toast.LENGTH_LONG);
			return;
		}
		try {
			String publicKey = getSharedPreferences("appConfig", Context.MODE_PRIVATE).getString("publicKey", null);
			byte[] result = RsaEncryptor.encryptWithPublicKey(password.getBytes(), publicKey);
			StringBuilder sb = new StringBuilder();
			for (byte singleByte : result) {
				// Each byte becomes two lowercase hex digits, high nibble first; e.g. byte 0xA3
				// (-93) gives "a" and then "3". The masks keep the sign bits of negative bytes out
				// of the digits.
				sb.append(Integer.toString((0xf0 & singleByte) >>> 4, 16)).append(Integer.toString(0x0f & singleByte, 16));
			}
			Bundle params = new Bundle();
			params.putString("account", account);
			params.putString("password", sb.toString());
			params.putString("loginType", String.valueOf(2));
			new LoginTask(this, "正在登录...").execute(params);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while encrypting or building the request only shows the login-failed
			// toast.
			ToastUtil.showToast(this, R.string.toast_login_fail, Toast.LENGTH_LONG);
		}
	}
}
