package com.belretro.yjxyue.service;

import static com.example.stubs.Servers.ELDER_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belretro.androidcore.ViewIds;
import com.belretro.open.cloud.CloudFileInfo;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.activity.ChatPageActivity;
import com.belretro.yjxyue.activity.SlidesActivity;
import com.belretro.yjxyue.dao.PutyFileDao;
import com.belretro.yjxyue.model.CalendarType;
import com.belretro.yjxyue.model.FontSize;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.model.PutyFile;
import com.belretro.yjxyue.model.Setting;
import com.belretro.yjxyue.model.ShareMessage;
import com.belretro.yjxyue.push.MyPushMessageReceiver;
import com.belretro.yjxyue.push.PushPrefs;
import com.belretro.yjxyue.stat.AppPaths;
import com.belretro.yjxyue.stat.TrackEvent;
import com.belretro.yjxyue.task.AutoLoginTask;
import com.example.stubs.Servers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	/**
	 * Cloud folder of child c2001.
	 */
	private static final String C1 = "/apps/yjx_chuan/e1001/c2001/";

	@After
	public void tearDown() throws Exception {
		ServiceRun.stop();
	}

	/** Rows of these cloud paths stored and their files fetched (no status 4 left among them). */
	private static boolean done(PutyFileDao dao, String... paths) {
		for (String p : paths) {
			if (dao.getByPath(p) == null) {
				return false;
			}
		}
		for (Object o : dao.getFinishedFiles(ELDER_ID)) {
			for (String p : paths) {
				if (p.equals(((PutyFile) o).getNetPath())) {
					return false;
				}
			}
		}
		return true;
	}

	private static void queue(int what, Object obj) {
		// The message's what picks the work the service does with obj.
		MainService.handleStorageMessage(1, MessagePool.obtain(what, obj, 5));
	}

	/** The push test answered (push type 10): status 2, polling on; the poll stores text, photo, voice, video and fetches them. */
	@Test
	public void pushTestPassesAndPollPullsUnread() throws Exception {
		final Application app = ServiceRun.elder(ServiceRun.SYNCED, 3600);
		String voice = Servers.addMessage("c2001", 3, C1 + "audio/v1.amr", null);
		final MainService service = ServiceRun.start(null);
		// Both are needed: status 2 and a running poll.
		ServiceRun.await(() -> PushPrefs.getStatus(app) == 2 && service.pollScheduler != null);
		assertEquals(PushPrefs.getPushMsg(app), Servers.pushTests().get(0));
		final PutyFileDao dao = PutyFileDao.create(app);
		final String[] paths = {C1 + "msg/t1.msg", C1 + "video/m1.mp4", C1 + "audio/v1.amr", "/apps/yjx_chuan/e1001/c2002/pic/p2.png",
				"/apps/yjx_chuan/e1001/c2002/pic/album1/p3.jpg"};
		ServiceRun.await(() -> done(dao, paths));
		// Exactly 5, so push and poll stored no message twice.
		assertEquals(5L, dao.getMsgCount(ELDER_ID));
		assertEquals("妈妈，周末我们回家吃饭", dao.getByPath(paths[0]).getText());
		assertEquals(voice, dao.getByPath(paths[2]).getMsgId());
		// Index 0 is the text message, kept in the row (getText) rather than as a local file.
		for (int i = 1; i < paths.length; i++) {
			assertTrue(paths[i], new File(dao.getByPath(paths[i]).getLocalPath()).length() > 0);
		}
	}

	/** Pushes don't arrive, so 4 push tests fail; then the service polls unread messages on the refresh period. */
	@Test
	public void pushTestUnansweredPollsOnRefreshPeriod() throws Exception {
		// A short refresh period, so the unread poll repeats within the wait.
		final Application app = ServiceRun.elder(ServiceRun.SYNCED, 1);
		// Without this receiver the test pushes never arrive.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof MyPushMessageReceiver) {
				app.unregisterReceiver(w.broadcastReceiver);
			}
		}
		final MainService service = ServiceRun.start(null);
		// The 4 push tests have to run out before polling starts, so the wait is 40 s.
		ServiceRun.await(() -> service.pollScheduler != null, 40000);
		assertEquals(4, Servers.pushTests().size());
		assertNotEquals(2, PushPrefs.getStatus(app));
		final PutyFileDao dao = PutyFileDao.create(app);
		ServiceRun.await(() -> dao.getMsgCount(ELDER_ID) == 4);
		Servers.addMessage("c2002", 1, "/apps/yjx_chuan/e1001/c2002/msg/t9.msg", "再来一条");
		// The extra server message arrives only through a later poll, which shows polling repeats.
		ServiceRun.await(() -> dao.getMsgCount(ELDER_ID) == 5);
	}

	/** RefreshTask's diff sync (cursor from the start): shares stored and fetched, the .descri merged and dropped, cursor reported. */
	@Test
	public void refreshSyncsCloudAndMergesDescri() throws Exception {
		final Application app = ServiceRun.elder(null, 3600);
		ServiceRun.start(null);
		final PutyFileDao dao = PutyFileDao.create(app);
		final String photo = C1 + "pic/p1.jpg";
		ServiceRun.await(() -> done(dao, photo, C1 + "audio/v1.amr", C1 + "video/m1.mp4", C1 + "msg/t1.msg")
				&& dao.getByPath(photo + ".descri") == null && Servers.cursor() != null);
		assertEquals("春天的花", dao.getByPath(photo).toShareMessage().getDescri().trim());
		assertEquals("妈妈，周末我们回家吃饭", dao.getByPath(C1 + "msg/t1.msg").getText().trim());
		assertEquals(6L, dao.getMsgCount(ELDER_ID));
	}

	/** An empty unread page with an empty store starts the history sync (17): read messages stored as read. */
	@Test
	public void emptyStoreStartsHistorySync() throws Exception {
		final Application app = ServiceRun.elder(ServiceRun.SYNCED, 3600);
		ServiceRun.start(null);
		Bundle after = new Bundle();
		// Now as the bound, so every server message is older than it.
		after.putLong("sendTime", System.currentTimeMillis());
		queue(16, after);
		final PutyFileDao dao = PutyFileDao.create(app);
		ServiceRun.await(() -> done(dao, C1 + "pic/p1.jpg", C1 + "audio/v1.amr"));
		assertEquals(1, dao.getByPath(C1 + "pic/p1.jpg").isRead());
		assertEquals(1, dao.getByPath(C1 + "audio/v1.amr").isRead());
		// The history position is stored per elder, under "oldestSendTime" plus the elder id.
		assertEquals(1700000100000L, app.getSharedPreferences("appConfig", 0).getLong("oldestSendTime" + ELDER_ID, 0));
	}

	/** For a share without msgId: 8 stores the read mark and reports it by netPath (14); 4 collects, storing the answer's msgId. */
	@Test
	public void readMarkAndCollectReachServer() throws Exception {
		final Application app = ServiceRun.elder(ServiceRun.SYNCED, 3600);
		final PutyFileDao dao = PutyFileDao.create(app);
		PutyFile row = PutyFile.fromJson(Servers.message("m5"));
		// Without a msgId, the read report has to go by netPath, and the collect answer supplies
		// the msgId.
		row.setMsgId(null);
		row.setId(dao.save(row));
		ServiceRun.start(null);
		final ShareMessage share = row.toShareMessage();
		share.setRead(true);
		queue(8, share);
		Bundle collect = new Bundle();
		collect.putLong("id", row.getId());
		collect.putInt("isCollect", 1);
		collect.putString("netPath", share.getNetPath());
		queue(4, collect);
		ServiceRun.await(() -> Servers.message("m5").getBoolean("collected") && !Servers.reads().isEmpty()
				&& dao.getByPath(share.getNetPath()).toShareMessage().isCollected());
		// One read report, naming m5, which the server found by netPath.
		assertEquals(Collections.singletonList("m5"), Servers.reads());
		assertEquals(1, dao.getByPath(share.getNetPath()).isRead());
		assertEquals("m5", dao.getByPath(share.getNetPath()).getMsgId());
	}

	/** Leave words (11) sent, but the recording is gone before the upload: status 2 reported, failure toast. */
	@Test
	public void leaveMessageWithoutRecordingReportsFailure() throws Exception {
		ServiceRun.elder(ServiceRun.SYNCED, 3600);
		// Never written, so the upload has no recording.
		File amr = new File(AppPaths.getAmrPath("c2001", "lw1"));
		ServiceRun.start(null);
		String content = AppPaths.getLeaveWordsPath(ELDER_ID, "c2001", amr.getName());
		Bundle data = new Bundle();
		data.putString("toId", "c2001");
		data.putString("type", "11");
		data.putString("content", content);
		data.putString("size", "18");
		data.putString("source", amr.getPath());
		queue(11, data);
		ServiceRun.await(() -> Servers.sent().size() == 1 && Servers.sent().get(0).getInt("status") == 2
				&& ShadowToast.getLatestToast() != null);
		// The missing recording stops the upload before it is sent.
		assertTrue(Servers.uploads().isEmpty());
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("留言发送失败，请检查是否联网正常", ((TextView) toast.findViewById(ViewIds.toast_text)).getText().toString());
	}

	/** The 100th recorded event sends one log of 100 events (3); stop/resume events are not recorded. */
	@Test
	public void hundredEventsUploadOneLog() throws Exception {
		Application app = ServiceRun.elder(ServiceRun.SYNCED, 3600);
		ServiceRun.start(null);
		for (int i = 0; i < 100; i++) {
			// 200 calls, but ON_STOP_STATE is not recorded. The 100 clicks make exactly one log.
			MainService.recordEvent(app, TrackEvent.ON_STOP_STATE);
			MainService.recordEvent(app, TrackEvent.CLICK_CHAT_PAGE_MORE);
		}
		ServiceRun.await(() -> !Servers.logs().isEmpty());
		List<JSONObject> logs = Servers.logs();
		assertEquals(100, logs.size());
		assertEquals(321, logs.get(99).getInt("eventId"));
	}

	/** Setting upload (2) with an expired session: AutoLoginTask logs in again and resends; the answer saves it locally. */
	@Test
	public void settingUploadAfterSessionExpired() throws Exception {
		final Application app = ServiceRun.elder(ServiceRun.SYNCED, 3600);
		ServiceRun.start(null);
		Servers.expireSessions();
		// Logins made so far, so the index below picks the re-login.
		int logins = Servers.logins().size();
		Setting setting = new Setting();
		setting.setFontSize(FontSize.BIG);
		setting.setMaxSoundSize(3);
		setting.setCalendar(CalendarType.LUNAR);
		setting.setOpen(false);
		queue(2, setting);
		// Local prefs change only after the server answered, so this waits for the resend.
		ServiceRun.await(() -> app.getSharedPreferences("elderInfo", 0).getInt("setting_fontsize", 0) == 3);
		JSONObject saved = Servers.setting();
		assertEquals(3, saved.getInt("fontSize"));
		assertEquals(3, saved.getInt("soundMax"));
		assertEquals(1, saved.getInt("showTime"));
		assertEquals(0, saved.getInt("isOpenSlide"));
		assertEquals("3", Servers.logins().get(logins).getString("loginType"));
	}

	/** Cloud files are saved oldest first, also when their times lie more than 25 days apart. */
	@Test
	public void cloudFilesSortOldestFirst() {
		CloudFileInfo older = new CloudFileInfo();
		older.cloudTs = 1700000000000L;
		CloudFileInfo newer = new CloudFileInfo();
		// 30 days is 2,592,000,000 ms, past Integer.MAX_VALUE (2,147,483,647). The order holds
		// only if times are compared as longs.
		newer.cloudTs = older.cloudTs + 30 * 86400000L;
		List<CloudFileInfo> files = new ArrayList<CloudFileInfo>(Arrays.asList(newer, older));
		Collections.sort(files, new TimeComparator(null));
		assertEquals(Arrays.asList(older, newer), files);
	}

	/** A re-login whose answer has no children list still saves the login. */
	@Test
	public void autoLoginWithoutChildrenSavesTheLogin() throws Exception {
		Application app = ServiceRun.elder(ServiceRun.SYNCED, 3600);
		// Port 0 takes a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer = ("{\"errorCode\":0,\"elderId\":\"e1001\",\"accountNumber\":\"" + Servers.ACCOUNT
					+ "\",\"accessToken\":\"token2\",\"platform\":1,\"userType\":1}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		// the login asks at the base address of the app that AppContext holds
		SharedPreferences config = AppContext.getInstance(app).getSharedPreferences("appConfig", 0);
		String baseUrl = config.getString("baseUrl", null);
		try {
			// commit writes at once, so the login sees the new address. finally restores it even
			// when an assertion fails.
			config.edit().putString("baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
			AutoLoginTask login = new AutoLoginTask(app);
			login.execute(new Message[] {MessagePool.obtain(2, new Setting(), 5)});
			// get blocks until the login is done.
			assertEquals(Boolean.TRUE, login.get());
			assertEquals("token2", app.getSharedPreferences("elderInfo", 0).getString("accessToken", null));
		} finally {
			config.edit().putString("baseUrl", baseUrl).commit();
			server.stop(0);
		}
	}

	/** RefreshTask starts the slides after 3 idle minutes on the chat page, only with slides on. */
	@Test
	public void idleChatPageStartsSlides() throws Exception {
		final Application app = ServiceRun.elder(ServiceRun.SYNCED, 1);
		PutyFile photo = PutyFile.fromJson(Servers.message("m1"));
		photo.markDone();
		PutyFileDao.create(app).save(photo);
		// The slides need the photo's local file to exist.
		Files.write(new File(photo.getLocalPath()).toPath(), new byte[] {1});
		ActivityController<ChatPageActivity> chat = Robolectric.buildActivity(ChatPageActivity.class).setup();
		Setting setting = AppContext.getSetting();
		setting.setOpen(false);
		// 181 s ago, just past the 3 minutes.
		MainService.lastActiveTime = System.currentTimeMillis() - 181000;
		ServiceRun.start(null);
		// With slides off, 2.5 s of refresh must start nothing.
		Thread.sleep(2500);
		assertNull(slides(app));
		setting.setOpen(true);
		final Intent[] started = new Intent[1];
		ServiceRun.await(() -> (started[0] = slides(app)) != null);
		ArrayList<String> paths = started[0].getStringArrayListExtra("filePaths");
		assertEquals(Collections.singletonList(photo.getLocalPath()), paths);
		// The chat page is closed so it does not outlive the test.
		chat.pause().stop().destroy();
	}

	private static Intent slides(Application app) {
		Intent i;
		// Drains the started activities and skips every other screen.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (SlidesActivity.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}
}
