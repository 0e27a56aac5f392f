/*
 * Robolectric tests for the two video screens, run through two shared flows for each activity
 * class. playThrough opens a screen on a small file and fixes the duration and position on the
 * ShadowVideoView. It lets the delayed autoplay start, then checks the time labels, progress,
 * play/pause toggling and the rewind on completion. errorCloses and missingFileOffersOnlyToClose
 * both end in confirmCloses, which checks a notice that only its confirm button can dismiss.
 */
package com.belretro.yjxyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belretro.yjxyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Both video screens, opened with the intent the chat page sends (extra videoPath).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShowTest {

	/**
	 * The file only needs to exist at the path. Every call overwrites the same share.mp4.
	 */
	private static String videoFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.mp4");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		}
		return file.getAbsolutePath();
	}

	/**
	 * Unlike the photo tests, there is no looper idle here, so each test steps the clock itself
	 * past the autoplay delay.
	 */
	private static <T extends Activity> T open(Class<T> cls, String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("videoPath", path);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the progress thread has shown the expected time. */
	private static void awaitText(TextView view, String text) throws InterruptedException {
		// Polls at most 60 times, 50 ms apart, about 3 s of real time, because the progress
		// updates come from another thread through the main looper.
		for (int i = 0; i < 60 && !text.contentEquals(view.getText()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, view.getText().toString());
	}

	/** Plays 800 ms after opening, shows time and progress, pauses and plays on the button, rewinds at the end. */
	private static void playThrough(Class<? extends Activity> cls) throws Exception {
		String path = videoFile();
		Activity activity = open(cls, path);
		VideoView video = activity.findViewById(R.id.activity_video_show_main);
		Button play = activity.findViewById(R.id.activity_video_show_play_btn);
		TextView current = activity.findViewById(R.id.activity_video_show_currenttime);
		TextView total = activity.findViewById(R.id.activity_video_show_totaltime_label);
		ProgressBar progress = activity.findViewById(R.id.activity_video_show_progressBar);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(path, shadow.getVideoPath());
		// 119500 ms is shown as "02:00", so the total is rounded up to whole seconds. The 30000 ms
		// position gives "00:30" and progress 25, that is 30000 / 119500 as a whole percent.
		shadow.setDuration(119500);
		video.seekTo(30000);

		// The 800 ms advance reaches the delayed autoplay, which the shadow must record as START.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertEquals("02:00", total.getText().toString());
		assertEquals(activity.getString(R.string.pause_with_space), play.getText().toString());
		awaitText(current, "00:30");
		assertEquals(25, progress.getProgress());

		// The first click pauses and clears the selected state; the second plays again and sets
		// it.
		play.performClick();
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		assertEquals(activity.getString(R.string.play_with_space), play.getText().toString());
		assertFalse(play.isSelected());
		play.performClick();
		assertTrue(video.isPlaying());
		assertTrue(play.isSelected());

		// The completion listener is called directly with no player; the screen must stop, reset
		// time and progress to zero and keep the same path for the next play.
		shadow.getOnCompletionListener().onCompletion(null);
		assertFalse(video.isPlaying());
		assertEquals("00:00", current.getText().toString());
		assertEquals(0, progress.getProgress());
		assertEquals(activity.getString(R.string.play_with_space), play.getText().toString());
		assertEquals(path, shadow.getVideoPath());
	}

	@Test
	public void landscapeVideoPlaysPausesAndRewindsAtItsEnd() throws Exception {
		playThrough(VideoShowActivity.class);
	}

	@Test
	public void portraitVideoPlaysPausesAndRewindsAtItsEnd() throws Exception {
		playThrough(VideoShowPortraitActivity.class);
	}

	/** A playback error shows a notice that cannot be cancelled; confirming it closes the screen. */
	private static void errorCloses(Class<? extends Activity> cls) throws Exception {
		Activity activity = open(cls, videoFile());
		VideoView video = activity.findViewById(R.id.activity_video_show_main);
		// By the OnErrorListener contract, true means the error was handled.
		assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
		confirmCloses(activity, "抱歉，暂不能播放该视频");
	}

	/**
	 * The back press must leave the notice showing and the activity running; only the ensure
	 * button dismisses it and finishes the activity.
	 */
	private static void confirmCloses(Activity activity, String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.notice_message)).getText().toString());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.findViewById(R.id.alert_ensure).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playbackErrorIsReportedAndClosesTheLandscapeScreen() throws Exception {
		errorCloses(VideoShowActivity.class);
	}

	@Test
	public void playbackErrorIsReportedAndClosesThePortraitScreen() throws Exception {
		errorCloses(VideoShowPortraitActivity.class);
	}

	@Test
	public void missingFileOffersOnlyToClose() throws Exception {
		for (Class<? extends Activity> cls : java.util.Arrays.asList(VideoShowActivity.class, VideoShowPortraitActivity.class)) {
			Activity activity = open(cls, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4").getPath());
			VideoView video = activity.findViewById(R.id.activity_video_show_main);
			// A null path shows the activity never handed the missing file to the VideoView.
			assertEquals(null, shadowOf(video).getVideoPath());
			// One second passes the 800 ms autoplay point, which proves nothing starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertFalse(video.isPlaying());
			confirmCloses(activity, "抱歉，找不到文件，播放失败。");
		}
	}
}
