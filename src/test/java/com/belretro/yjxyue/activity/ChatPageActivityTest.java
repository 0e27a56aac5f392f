/*
 * Robolectric tests of ChatPageActivity's paging, filters, playback, collecting, child switching
 * and logout, run over the server replacements and a seeded local store. startApp logs in with
 * AutoLoginTask, stores five messages through store and then creates MainService. stopApp stops
 * sound, destroys the service and drains MessagePool so that nothing leaks into the next test. The
 * static helpers read the five children of scrollLayout, whose middle child (index 2) is the share
 * on screen; they also swipe, wait on the main looper, and click items in the more dialog.
 */
package com.belretro.yjxyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretro.androidcore.f.CommonUtil;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.dao.PutyFileDao;
import com.belretro.yjxyue.model.CalendarType;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.model.PutyFile;
import com.belretro.yjxyue.model.ShareMessage;
import com.belretro.yjxyue.push.PushPrefs;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.sound.SoundManager;
import com.belretro.yjxyue.task.AutoLoginTask;
import com.example.stubs.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The chat page over the server replacements: the elder logs in (AutoLoginTask with the saved account), the
 * service runs, and the store holds child c2001's seeded messages m1 photo (read), m2 voice (read, collected),
 * m3 video and m4 text (unread), and c2002's m5 photo (unread).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatPageActivityTest {
	/**
	 * Static so that startApp and stopApp share it; it is null until the first startApp creates
	 * it.
	 */
	private static ServiceController<MainService> service;

	/** Logs the elder in, seeds the store and starts the service. */
	public static void startApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Servers.start(app);
		// Clears the setting object before the login runs; one test changes its calendar to lunar.
		AppContext.setSetting(null);
		// the service class (and its UI handler) loads on the main thread, as when the app starts it
		MainService.lastActiveTime = System.currentTimeMillis();
		// AutoLoginTask reads this saved account and password; commit stores them before the task
		// starts.
		app.getSharedPreferences("elderInfo", Context.MODE_PRIVATE).edit()
				.putString("account", Servers.ACCOUNT).putString("password", Servers.PASSWORD).commit();
		// Runs the login on its task and blocks for up to 20 s; get throws a TimeoutException if
		// the login takes longer.
		new AutoLoginTask(app).execute(new Message[] {MessagePool.obtain(0, null, 0)}).get(20, TimeUnit.SECONDS);
		// Delivers what the login posted back to the main looper.
		idle();
		// The arguments are read, withFile and collected: m4 is the only one without a file, and
		// m2 the only collected one.
		store("m1", true, true, false);
		store("m2", true, true, true);
		store("m3", false, true, false);
		store("m4", false, false, false);
		store("m5", false, true, false);
		// The service is created only after the store holds the messages, and only create is
		// called, with no start command.
		service = Robolectric.buildService(MainService.class).create();
	}

	/** Stores a downloaded message as processPutyFile leaves it, with its file. */
	static PutyFile store(String msgId, boolean read, boolean withFile, boolean collected) throws Exception {
		// Built from the server's record, so the local row and the server agree on ids and paths.
		PutyFile file = PutyFile.fromJson(Servers.message(msgId));
		file.markDone();
		if (read) {
			file.markRead();
		}
		PutyFileDao dao = PutyFileDao.create(RuntimeEnvironment.getApplication());
		// save returns the row id, which updateCollected needs.
		long id = dao.save(file);
		if (collected) {
			dao.updateCollected(id, 1, null);
		}
		if (withFile) {
			// The local path's folders may not exist yet, so they are created first.
			new File(file.getLocalPath()).getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file.getLocalPath())) {
				// Every stored file gets the same 40x30 PNG, whatever the message type.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return file;
	}

	/**
	 * Stops playback, destroys the service if startApp got far enough to create it, and then
	 * obtains from MessagePool until it returns null.
	 */
	public static void stopApp() {
		SoundManager.getInstance().stop();
		if (service != null) {
			service.destroy();
		}
		// what the test queued (a read mark, say) must not reach the next test's service
		while (MessagePool.obtain() != null) {
		}
	}

	@Before
	public void setUp() throws Exception {
		startApp();
	}

	@After
	public void tearDown() {
		stopApp();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 15 s, running the main looper, until the condition holds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// 300 rounds of 50 ms is about 15 s; the condition is checked first, so one that already
		// holds returns at once, and the final assert fails if it never held.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.call());
	}

	public static ChatPageActivity open(Intent intent) {
		// setup runs the activity through create, start, resume and visible; the idle then runs
		// what those steps posted.
		ChatPageActivity activity = Robolectric.buildActivity(ChatPageActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static ChatPageActivity open() {
		return open(new Intent(RuntimeEnvironment.getApplication(), ChatPageActivity.class));
	}

	/** The msgIds of the five pages, null for an empty page. */
	static List<String> pages(ChatPageActivity activity) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < activity.scrollLayout.getChildCount(); i++) {
			ShareMessage share = (ShareMessage) activity.scrollLayout.getChildAt(i).getTag();
			ids.add(share == null ? null : share.getMsgId());
		}
		return ids;
	}

	static View current(ChatPageActivity activity, int id) {
		// Index 2 is the page on screen: with pages null, m4, m3, m2, m1 it is m3, the video.
		return activity.scrollLayout.getChildAt(2).findViewById(id);
	}

	static void swipeTo(ChatPageActivity activity, int page) {
		// The swipe must make the activity busy at once and free again after the wait. The wait is
		// the layout width in pixels plus one millisecond, so 1281 ms when the layout is 1280 px
		// wide.
		activity.scrollLayout.scrollToPage(page);
		assertTrue(activity.isBusy());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.scrollLayout.getWidth() + 1));
		assertFalse(activity.isBusy());
	}

	/**
	 * Takes a raw list and casts each element to PutyFile.
	 */
	static List<String> ids(List files) {
		List<String> ids = new ArrayList<String>();
		for (Object o : files) {
			ids.add(((PutyFile) o).getMsgId());
		}
		return ids;
	}

	/**
	 * Opens the more dialog and clicks an item in it. The same helper reaches the settings item,
	 * not only the filters.
	 */
	static void filter(ChatPageActivity activity, int viewId) {
		activity.findViewById(R.id.chat_main_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void startsOnTheOldestUnreadShareAndMovesToOlderAndNewerOnes() throws Exception {
		ChatPageActivity activity = open();
		assertEquals("儿子", ((TextView) activity.findViewById(R.id.chat_main_child_name)).getText().toString());
		// newest first: m4, m3 unread, then m2, m1 read; the page opens on the oldest unread one
		assertEquals(Arrays.asList(null, "m4", "m3", "m2", "m1"), pages(activity));
		assertEquals("视频", ((TextView) current(activity, R.id.chat_share_type)).getText().toString());
		// The flag given to formatRelativeTime follows the calendar setting: false here, and true
		// after the switch to lunar below.
		assertEquals(CommonUtil.formatRelativeTime(false, 1700000300L),
				((TextView) current(activity, R.id.chat_share_time)).getText().toString());

		// Moving forward to m2 shifts the window, so m2 is back at index 2 and the last page is
		// empty.
		swipeTo(activity, 3);
		assertEquals(Arrays.asList("m4", "m3", "m2", "m1", null), pages(activity));
		assertEquals("音频", ((TextView) current(activity, R.id.chat_share_type)).getText().toString());
		// Two swipes back lead to m4, the newest, which leaves two empty pages before it.
		swipeTo(activity, 1);
		swipeTo(activity, 1);
		assertEquals(Arrays.asList(null, null, "m4", "m3", "m2"), pages(activity));
		// an empty page takes no swipe
		activity.scrollLayout.scrollToPage(1);
		assertFalse(activity.isBusy());

		// the send time follows the elder's calendar setting
		AppContext.getSetting().setCalendar(CalendarType.LUNAR);
		// Applying filter 0 again rebuilds the pages, so the time text is redrawn with the lunar
		// setting.
		ChatPageActivity.applyFilter(activity, 0);
		assertEquals(CommonUtil.formatRelativeTime(true, 1700000300L),
				((TextView) current(activity, R.id.chat_share_time)).getText().toString());
	}

	@Test
	public void aNewMessageKeepsThePageOnTheShareLookedAt() throws Exception {
		ChatPageActivity activity = open();
		swipeTo(activity, 3);
		// Adds a new c2001 message on the server, which is then stored unread and without a file.
		String id = Servers.addMessage("c2001", 1, "/apps/yjx_chuan/e1001/c2001/msg/t2.msg", "新消息");
		store(id, false, false, false);
		// Message 5 to the service's UI handler reports the new message; the page on screen must
		// stay on m2.
		MainService.uiHandler.sendMessage(MessagePool.obtain(5, null, 0));
		idle();
		assertEquals(Arrays.asList("m4", "m3", "m2", "m1", null), pages(activity));
		swipeTo(activity, 1);
		// Back at the start, the new message shows as the newest page, ahead of m4.
		assertEquals(Arrays.asList(id, "m4", "m3", "m2", "m1"), pages(activity));
	}

	@Test
	public void aRefreshShowsTheDescriptionMergedIntoTheShareLookedAt() throws Exception {
		ChatPageActivity activity = open();
		// Changes only the local store; message 6 then makes the page reload it.
		PutyFileDao.create(activity).updateDescri(PutyFile.fromJson(Servers.message("m3")), "新的描述");
		MainService.uiHandler.sendMessage(MessagePool.obtain(6, null, 0));
		idle();
		assertEquals(Arrays.asList(null, "m4", "m3", "m2", "m1"), pages(activity));
		assertEquals("新的描述", ((TextView) current(activity, R.id.chat_share_descri)).getText().toString());
	}

	@Test
	public void eachFilterShowsItsShares() throws Exception {
		ChatPageActivity activity = open();
		int[] filters = {R.id.filter_layout_pic, R.id.filter_layout_audio, R.id.filter_layout_video,
				R.id.filter_layout_text, R.id.filter_layout_collect, R.id.filter_layout_all};
		// Each type filter shows one share in the middle. The collect filter shows m2, the only
		// one collected, and the all filter brings back the full list.
		List<List<String>> expected = Arrays.asList(Arrays.asList(null, null, "m1", null, null),
				Arrays.asList(null, null, "m2", null, null), Arrays.asList(null, null, "m3", null, null),
				Arrays.asList(null, null, "m4", null, null), Arrays.asList(null, null, "m2", null, null),
				Arrays.asList(null, "m4", "m3", "m2", "m1"));
		for (int i = 0; i < filters.length; i++) {
			filter(activity, filters[i]);
			assertEquals(expected.get(i), pages(activity));
		}
	}

	@Test
	public void collectAndUncollectReachTheServerAndTheStore() throws Exception {
		final ChatPageActivity activity = open();
		final PutyFileDao dao = PutyFileDao.create(activity);
		View collect = current(activity, R.id.chat_share_collect);
		collect.performClick();
		// The selected state changes on the click itself, while the server and the store are
		// updated later; await waits for both.
		assertTrue(collect.isSelected());
		await(() -> Servers.message("m3").optBoolean("collected")
				&& ids(dao.getCollectedFiles("c2001", Servers.ELDER_ID)).contains("m3"));
		collect.performClick();
		assertFalse(collect.isSelected());
		await(() -> !Servers.message("m3").optBoolean("collected")
				&& !ids(dao.getCollectedFiles("c2001", Servers.ELDER_ID)).contains("m3"));
	}

	@Test
	public void opensVideoPhotoAndTextInTheirScreensAndReportsThemRead() throws Exception {
		final ChatPageActivity activity = open();
		PutyFile video = PutyFile.fromJson(Servers.message("m3"));
		current(activity, R.id.chat_share_play).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoShowActivity.class.getName(), next.getComponent().getClassName());
		// The video screen receives the local path of m3's file.
		assertEquals(video.getLocalPath(), next.getStringExtra("videoPath"));

		filter(activity, R.id.filter_layout_pic);
		View image = current(activity, R.id.chat_share_image);
		image.performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PutyFile.fromJson(Servers.message("m1")).getLocalPath(), next.getStringExtra("imagePath"));
		// A width of 0 would make the next two checks pass trivially, so the image must be laid
		// out first.
		assertTrue(image.getWidth() > 0);
		assertEquals(image.getWidth(), next.getIntExtra("minWidth", 0));
		assertEquals(image.getHeight(), next.getIntExtra("minHeight", 0));

		filter(activity, R.id.filter_layout_text);
		current(activity, R.id.chat_share_text).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TextShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("妈妈，周末我们回家吃饭", next.getStringExtra("content"));

		// m3 and m4 were unread: the store marks them and the server gets the read reports; m1 was read already
		final PutyFileDao dao = PutyFileDao.create(activity);
		// Only m3 and m4 were opened while unread; opening them must mark them in the store and
		// send read reports to the server.
		await(() -> Servers.reads().containsAll(Arrays.asList("m3", "m4"))
				&& dao.getUnreadFiles("c2001", Servers.ELDER_ID).isEmpty());
		assertFalse(Servers.reads().contains("m1"));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
	public void opensPortraitScreensInPortrait() throws Exception {
		ChatPageActivity activity = open();
		current(activity, R.id.chat_share_play).performClick();
		assertEquals(VideoShowPortraitActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		filter(activity, R.id.filter_layout_pic);
		current(activity, R.id.chat_share_image).performClick();
		assertEquals(ImageShowPortraitActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aVoiceSharePlaysAndKeepsThePageBusy() throws Exception {
		ChatPageActivity activity = open();
		String path = PutyFile.fromJson(Servers.message("m2")).getLocalPath();
		// Registers a 60 s length for m2's path, so the shadow media player can prepare and play
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		filter(activity, R.id.filter_layout_audio);
		// The page is busy only while the voice share plays, and playing it opens no other screen.
		assertFalse(activity.isBusy());
		current(activity, R.id.chat_share_play).performClick();
		assertTrue(SoundManager.getInstance().isPlaying());
		assertTrue(activity.isBusy());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void switchingChildShowsTheirSharesAndCode() throws Exception {
		ChatPageActivity activity = open();
		// The code popup of the first child; after the switch it must be a different object.
		Object firstPopup = activity.codePopup;
		assertNotNull(firstPopup);
		activity.findViewById(R.id.chat_main_other_juniors).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// face finds the item of the dialog whose tag is child c2002.
		face(dialog.getWindow().getDecorView(), "c2002").performClick();
		idle();
		assertEquals("c2002", activity.child.getId());
		assertEquals("女儿", ((TextView) activity.findViewById(R.id.chat_main_child_name)).getText().toString());
		assertEquals(Arrays.asList(null, null, "m5", null, null), pages(activity));
		assertNotSame(firstPopup, activity.codePopup);
		assertFalse(dialog.isShowing());
	}

	static View face(View view, String childId) {
		// A depth-first search that returns the first view tagged with a Child of that id, or null
		// if there is none.
		if (view.getTag() instanceof Child && childId.equals(((Child) view.getTag()).getId())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = face(((ViewGroup) view).getChildAt(i), childId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void logoutEndsOnTheLoginScreenWithTheEldersDataCleared() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// These push ids are stored before the page opens; the server's logout record must then
		// contain channel-1.
		PushPrefs.setChannelId(app, "channel-1");
		PushPrefs.setUserId(app, "user-1");
		final ChatPageActivity activity = open();
		// The settings item lives in the same more dialog as the filters, so the filter helper
		// opens it.
		filter(activity, R.id.more_dialog_setting);
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_layout_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_ensure).performClick();
		// Waits until the page finishes and the server has recorded the logout.
		await(() -> activity.isFinishing() && Servers.logouts().contains("channel-1"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Logout must empty elderInfo and the list of children.
		assertTrue(app.getSharedPreferences("elderInfo", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(AppContext.getChildren().isEmpty());
	}
}
