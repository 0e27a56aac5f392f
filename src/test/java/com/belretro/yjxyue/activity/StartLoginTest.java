package com.belretro.yjxyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.belretro.androidcore.ViewIds;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.AppPaths;
import com.example.stubs.Servers;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test launches the app fresh, after the statics and the stub servers have been reset.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Servers.start(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new process: the statics of the previous test's app are gone
		Field instance = AppContext.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The splash logic runs, rather than being skipped, in every test.
		StartActivity.skipSplash = false;
		AppContext.clearChildren();
		AppContext.setElderId(null);
		AppContext.setAccessToken(null);
		AppContext.setPlatform(-1);
		// Marked shown so launches go past the guide. Only the guide test removes this flag.
		prefs("appConfig").edit().putBoolean("guideShown", true).commit();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void saveAccount(String password) {
		prefs("elderInfo").edit().putString("account", Servers.ACCOUNT).putString("password", password).commit();
	}

	private void loop(long ms) throws Exception {
		// The looper clock moves 100 ms at a time. The 10 ms real sleep lets background threads
		// post their results: loop(300) is 3 rounds.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Runs the looper until the app starts an activity, which must be of class expected. */
	private Intent next(Class<?> expected) throws Exception {
		Intent intent = null;
		// Waits up to 400 rounds of 100 ms. getNextStartedActivity takes the intent off the queue,
		// so each start is seen once.
		for (int i = 0; i < 400 && intent == null; i++) {
			loop(100);
			intent = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private Activity launch() {
		// Started with the launcher intent, as a tap on the app icon would.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	/** Launches the app with no saved account and waits for the login screen's QR code. */
	private LoginActivity loginScreen() throws Exception {
		launch();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
		// The QR code arrives asynchronously. Up to 200 rounds of 100 ms are allowed for tmpId to
		// be set.
		for (int i = 0; i < 200 && login.tmpId == null; i++) {
			loop(100);
		}
		return login;
	}

	private JSONObject lastLogin() {
		List<JSONObject> logins = Servers.logins();
		return logins.get(logins.size() - 1);
	}

	/** The splash image shows between its start and end times, and not once the end has passed. */
	@Test
	public void theSplashImageShowsOnlyUntilItsEndTime() throws Exception {
		try (FileOutputStream out = new FileOutputStream(AppPaths.getStartImagePath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Start and end times are stored in seconds. The window here runs from 100 s before now to
		// 100 s after.
		long now = System.currentTimeMillis() / 1000;
		prefs("appConfig").edit().putLong("startTime", now - 100).putLong("endTime", now + 100).commit();
		assertNotNull(((ImageView) launch().findViewById(R.id.activity_start_imageview)).getDrawable());
		// Consumes the login start of the first launch, so the second launch's start is the one
		// checked.
		next(LoginActivity.class);
		prefs("appConfig").edit().putLong("endTime", now - 10).commit();
		assertNull(((ImageView) launch().findViewById(R.id.activity_start_imageview)).getDrawable());
		next(LoginActivity.class);
	}

	/** The saved account logs in by itself; with three children the list comes, and a tapped face opens its chat page. */
	@Test
	public void savedAccountLogsInAndATappedChildOpensTheChatPage() throws Exception {
		saveAccount(Servers.PASSWORD);
		launch();
		ChildrenListActivity list = Robolectric.buildActivity(ChildrenListActivity.class,
				next(ChildrenListActivity.class)).setup().get();

		// A saved account logs in with type 3.
		assertEquals("3", lastLogin().optString("loginType"));
		assertEquals(Servers.ELDER_ID, prefs("elderInfo").getString("elderId", null));
		// the app config was kept
		assertEquals(60, prefs("appConfig").getInt("refreshRate", 0));
		ViewGroup faces = (ViewGroup) list.findViewById(R.id.activity_children_list_faces);
		assertEquals(3, faces.getChildCount());
		// The second face, index 1, belongs to child c2002.
		faces.getChildAt(1).findViewById(R.id.child_face_layout_imageview).performClick();
		Child child = (Child) next(ChatPageActivity.class).getSerializableExtra("child");
		assertEquals("c2002", child.getId());
		assertEquals("女儿", child.getJuniorCall());
	}

	/** With no saved account the login screen shows a QR code for a new temporary id, and renews it before it expires. */
	@Test
	public void noAccountShowsTheQrCodeAndRenewsIt() throws Exception {
		LoginActivity login = loginScreen();
		String first = login.tmpId;
		assertEquals(Servers.lastTmpId(), first);
		assertNotNull(login.qrBitmap);
		assertTrue(login.qrImageView.getDrawable() != null);
		assertEquals(View.INVISIBLE, login.loadingView.getVisibility());

		// getTmpId answers expiresIn 300: a new code comes 30 s before that (the request guard counts 5 s of real time)
		Thread.sleep(5100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(269));
		assertEquals(first, login.tmpId);
		for (int i = 0; i < 200 && first.equals(login.tmpId); i++) {
			loop(100);
		}
		assertNotEquals(first, login.tmpId);
		assertEquals(Servers.lastTmpId(), login.tmpId);
	}

	/** After a QR login an offline start restores the saved login without the server: the service starts, the children list opens. */
	@Test
	public void offlineStartRestoresTheSavedLogin() throws Exception {
		LoginActivity login = loginScreen();
		Servers.scanQr(login.tmpId, Servers.ACCOUNT);
		next(ChatPageActivity.class);
		int logins = Servers.logins().size();
		// Runs setUp again as a fresh process. The saved preferences stay, and only the statics
		// are reset.
		setUp();
		// Drains services started before, so the next one comes from this launch.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// No active network, so the start cannot reach the server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();

		next(ChildrenListActivity.class);
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// No login request was sent during the offline start.
		assertEquals(logins, Servers.logins().size());
		assertEquals(Servers.ELDER_ID, AppContext.getElderId());
		assertEquals(3, AppContext.getChildren().size());
	}

	/** The junior's phone scans the code: the type-7 push logs the tablet in and the chat page opens. */
	@Test
	public void scannedQrCodeLogsInByPush() throws Exception {
		LoginActivity login = loginScreen();
		assertEquals(0, Servers.scanQr(login.tmpId, Servers.ACCOUNT));

		next(ChatPageActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("4", lastLogin().optString("loginType"));
		assertEquals(Servers.ELDER_ID, prefs("elderInfo").getString("elderId", null));
		assertEquals("tdc", prefs("appConfig").getString("loginTypeSelect", null));
		// the saved password is the encrypted one, which the next start logs in with
		String saved = prefs("elderInfo").getString("password", null);
		assertNotEquals(Servers.PASSWORD, saved);
		assertEquals(saved, lastLogin().optString("password"));
	}

	/** A saved password the server refuses (108) brings the login screen with the error toast. */
	@Test
	public void wrongSavedPasswordGoesBackToLogin() throws Exception {
		saveAccount("654321");
		launch();

		next(LoginActivity.class);
		// The error shows as a custom toast through its text view id.
		assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.activity_login_error), ViewIds.toast_text));
		// A refused login leaves no elderId saved.
		assertEquals(null, prefs("elderInfo").getString("elderId", null));
	}

	/** The first run shows the guide once; its dots follow the pages and the last page leads to the login screen. */
	@Test
	public void firstRunGuidePagesToLogin() throws Exception {
		prefs("appConfig").edit().remove("guideShown").commit();
		launch();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(GuideActivity.class)).setup().get();
		assertTrue(prefs("appConfig").getBoolean("guideShown", false));

		guide.pager.setCurrentItem(1);
		assertEquals(1, guide.selectedIndex);
		assertTrue(((RadioButton) guide.indicator.getChildAt(1)).isChecked());
		assertFalse(((RadioButton) guide.indicator.getChildAt(0)).isChecked());
		guide.pager.setCurrentItem(2);
		// Lets the pager settle on the last page before its start button is tapped.
		loop(500);
		guide.findViewById(R.id.guide_page_start).performClick();
		next(LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	/** Without a network the login screen shows the offline notice, and fetches a code once the network is back. */
	@Test
	public void offlineLoginScreenWaitsForTheNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored afterwards.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		loop(200);
		assertEquals("网络连接已断开，请设置", login.errorTextView.getText().toString());
		assertEquals(View.INVISIBLE, login.errorView.getVisibility());
		assertTrue(login.tmpId == null);

		shadowOf(cm).setActiveNetworkInfo(network);
		for (int i = 0; i < 300 && login.tmpId == null; i++) {
			loop(100);
		}
		assertEquals(Servers.lastTmpId(), login.tmpId);
	}

	/** The account tab logs in with the typed account and password (type 2); the next login screen opens on that tab. */
	@Test
	public void accountTabLogsInAndOpensFirstNextTime() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activity_login_account_tab).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_account_layout).getVisibility());
		((EditText) login.findViewById(R.id.activity_login_account)).setText(Servers.ACCOUNT);
		((EditText) login.findViewById(R.id.activity_login_password)).setText(Servers.PASSWORD);
		login.findViewById(R.id.activity_login_submit).performClick();

		next(ChatPageActivity.class);
		assertEquals("2", lastLogin().optString("loginType"));
		// The password goes out transformed, never as typed.
		assertNotEquals(Servers.PASSWORD, lastLogin().optString("password"));
		assertEquals("account", prefs("appConfig").getString("loginTypeSelect", null));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The QR layout is gone, so the account tab is the one open.
		assertEquals(View.GONE, again.findViewById(R.id.activity_login_tdc_layout).getVisibility());
	}
}
