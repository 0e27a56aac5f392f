package com.belretro.yjxyue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.yjxyue.activity.ChatPageActivity;
import com.belretro.yjxyue.activity.ChildrenListActivity;
import com.belretro.yjxyue.activity.GuideActivity;
import com.belretro.yjxyue.activity.LoginActivity;
import com.belretro.yjxyue.activity.StartActivity;
import com.belretro.yjxyue.view.CustomViewPager;
import com.example.stubs.Servers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app here (not a test; surefire's default run skips it):
 *   mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false
 * With the server replacements running it launches StartActivity as the launcher does, runs the looper and
 * the services the app starts, and for each screen reached prints its texts and saves target/screens/N-Name.png.
 * It taps through the guide's pages as the user would and scans the QR code as the junior's phone would; after the
 * chat page it starts the app again (the saved account logs in by itself) and taps the first child's face.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land-mdpi")
public class AppRunner {

	private Application app;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Servers.start(app);
		// External storage must read as mounted for the app's files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("target/screens").mkdirs();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Intent intent = launch;
		boolean again = false;
		// At most 12 screens. The loop also ends when no activity is started within about 30 s.
		for (int n = 1; intent != null && n <= 12; n++) {
			// The started intent is passed on, so its extras reach the new activity.
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			// The chat page gets 6 s for its loading; other screens get 0.5 s.
			loop(activity instanceof ChatPageActivity ? 6000 : 500);
			if (activity instanceof LoginActivity) {
				ImageView qr = (ImageView) activity.findViewById(R.id.activity_login_qr);
				// Wait up to 300 x 100 ms for the QR image, so the screenshot and the scan have a
				// code.
				for (int i = 0; i < 300 && qr.getDrawable() == null; i++) {
					loop(100);
				}
			}
			show(n, activity);
			if (activity instanceof ChatPageActivity) {
				if (again) {
					break;
				}
				// the next day: a new process starts the app, whose saved account logs in by itself
				System.out.println("-- the app is started again");
				again = true;
				// Cleared so the second launch goes through StartActivity like a fresh process.
				StartActivity.skipSplash = false;
				intent = launch;
				// Skips the wait below, because the next intent is already known.
				continue;
			} else if (activity instanceof GuideActivity) {
				CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.activity_guide_pager);
				for (int page = 1; page < pager.getAdapter().getCount(); page++) {
					// false jumps to the page without a scroll animation.
					pager.setCurrentItem(page, false);
					loop(300);
					show(n, activity);
				}
				System.out.println("-- the user taps 开始使用");
				activity.findViewById(R.id.guide_page_start).performClick();
			} else if (activity instanceof LoginActivity) {
				System.out.println("-- the phone scans the QR code: errorCode " + Servers.scanQr(Servers.lastTmpId(), Servers.ACCOUNT));
			} else if (activity instanceof ChildrenListActivity) {
				System.out.println("-- the user taps the first face");
				((ViewGroup) activity.findViewById(R.id.activity_children_list_faces)).getChildAt(0)
						.findViewById(R.id.child_face_layout_imageview).performClick();
			}
			intent = null;
			// Poll for the next activity the app starts; null after 300 tries ends the run.
			for (int i = 0; i < 300 && intent == null; i++) {
				loop(100);
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	/** Runs the main looper (and the services the app starts) for about ms of app time. */
	private void loop(long ms) throws Exception {
		// In 50 ms steps, at most one pending service is built and started per step.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName())
						.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
			}
			// Real time for the app's background threads between looper steps.
			Thread.sleep(10);
		}
	}

	private static void show(int n, Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(decor, texts);
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + n + " " + name + ":" + texts);
		// At least 1x1, because createBitmap rejects a zero size when the decor was never laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screens", n + "-" + name + ".png");
		// Guide pages share n, so later shots get -2, -3 and so on instead of overwriting.
		for (int i = 2; png.exists(); i++) {
			png = new File("target/screens", n + "-" + name + "-" + i + ".png");
		}
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view hides its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Only non-empty texts with some part on screen are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
			texts.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
