/*
 * Tests push handling against the stub servers through ServiceRun helpers. Foreground or
 * background is faked by setting the ActivityManager's running task list. A push is delivered with
 * Servers.push* calls, and the outcome is read from MessagePool, from posted notifications or from
 * PutyFileDao. tearDown stops any MainService a test started and resets StartActivity.skipSplash,
 * so neither carries into the next test.
 */
package com.belretro.yjxyue.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.activity.ChatPageActivity;
import com.belretro.yjxyue.activity.StartActivity;
import com.belretro.yjxyue.dao.PutyFileDao;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.model.PutyFile;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.service.ServiceRun;
import com.belretro.yjxyue.stat.AppPaths;
import com.belretro.yjxyue.task.LoginTask;
import com.example.stubs.Servers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

	@After
	public void tearDown() throws Exception {
		ServiceRun.stop();
		StartActivity.skipSplash = false;
	}

	/**
	 * With on true, the app's ChatPageActivity task is the only entry. With on false, another
	 * app's task comes first and the app's task follows it.
	 */
	private static void foreground(Application app, boolean on) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (!on) {
			// in the background the app's task is still in the list, behind another app's
			ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
			other.topActivity = other.baseActivity = new ComponentName("com.example.launcher", "Home");
			tasks.add(other);
		}
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, ChatPageActivity.class);
		tasks.add(task);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** The message the push queued (9 with its msgId), or null. */
	private static String queuedFetch() {
		// Running the main looper first lets work posted by the push queue its message before the
		// pool is read.
		ShadowLooper.idleMainLooper();
		Message m = MessagePool.obtain();
		// The pool must hold nothing or a what 9 message; any other queued message fails the test.
		assertTrue(m == null || m.what == 9);
		return m == null ? null : ((Bundle) m.obj).getString("msgId");
	}

	/** In the foreground: new file (2), folder (1) and folder message (11) queue a fetch, unless already stored. */
	@Test
	public void foregroundPushesQueueFetch() throws Exception {
		Application app = ServiceRun.elder(ServiceRun.SYNCED, 3600);
		foreground(app, true);
		Servers.pushNewFile("m5");
		assertEquals("m5", queuedFetch());
		// m3 is saved locally from the server's own record before its push arrives, so that push,
		// and later the dir-read push for m3, queue nothing.
		PutyFileDao.create(app).save(PutyFile.fromJson(Servers.message("m3")));
		Servers.pushNewFile("m3");
		assertNull(queuedFetch());
		Servers.pushNewFolder("m6");
		assertEquals("m6", queuedFetch());
		Servers.pushDirRead("m6");
		assertEquals("m6", queuedFetch());
		Servers.pushDirRead("m3");
		assertNull(queuedFetch());
	}

	/** In the background a new file posts a notification; opening the app from it, the login hands its task to the service. */
	@Test
	public void backgroundPushNotifiesAndOpeningFetches() throws Exception {
		final Application app = ServiceRun.elder(ServiceRun.SYNCED, 3600);
		foreground(app, false);
		final String news = "/apps/yjx_chuan/e1001/c2002/pic/new.jpg";
		final String id = Servers.addMessage("c2002", 2, news, null);
		Servers.pushNewFile(id);
		// In the background nothing is queued; a single notification is posted instead, and its
		// content intent is the one used to open the app.
		assertNull(queuedFetch());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("您有新的信息", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();

		Activity start = Robolectric.buildActivity(Activity.class, opened).setup().get();
		Bundle login = new Bundle();
		login.putString("account", Servers.ACCOUNT);
		login.putString("password", Servers.PASSWORD);
		// The login runs from the activity the notification opened; the test then waits until that
		// login has started MainService.
		login.putString("loginType", "2");
		new LoginTask(start, "正在登录...").execute(login);
		final Intent[] service = new Intent[1];
		ServiceRun.await(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(MainService.class.getName(), service[0].getComponent().getClassName());
		// The test starts the service itself from the captured intent, then waits until the pushed
		// file's row exists under its net path.
		ServiceRun.start(service[0]);
		final PutyFileDao dao = PutyFileDao.create(app);
		ServiceRun.await(() -> dao.getByPath(news) != null);
		assertEquals(id, dao.getByPath(news).getMsgId());
	}

	/** A new child (8) is added and saved, and its face fetched from the cloud. */
	@Test
	public void newChildSavedAndFaceFetched() throws Exception {
		final Application app = ServiceRun.elder(ServiceRun.SYNCED, 3600);
		StartActivity.skipSplash = true;
		// c2003's face from the stubs dir is copied to c2004's uploaded path, so the new child has
		// a face in the cloud to download.
		byte[] face = Files.readAllBytes(new File(Servers.stubsDir(), "pcs/apps/yjx_chuan/e1001/c2003/face.png").toPath());
		File upload = Servers.uploadedFile("/apps/yjx_chuan/e1001/c2004/face.png");
		upload.getParentFile().mkdirs();
		Files.write(upload.toPath(), face);
		Servers.pushNewChild("c2004", "孙女");
		final File local = new File(AppPaths.getFacePngPath("c2004"));
		// The wait ends once the local face file is as long as the source; the byte comparison
		// then checks its content.
		ServiceRun.await(() -> local.length() == face.length);
		assertArrayEquals(face, Files.readAllBytes(local.toPath()));
		List<String> ids = new ArrayList<String>();
		for (Object c : AppContext.getChildren()) {
			ids.add(((Child) c).getId());
		}
		assertTrue(ids.contains("c2004"));
		// The saved children JSON in elderInfo must include the new nickname as a quoted string.
		assertTrue(app.getSharedPreferences("elderInfo", 0).getString("elderAndYoungs", "").contains("\"孙女\""));
	}
}
