/*
 * Tests the leave-words dialog on the chat page, with ChatPageActivityTest starting the app before
 * each test and stopping it after. Each test opens ChatPageActivity, clicks the leave-words button
 * and takes the latest dialog. The recording tests wait until its recorder is recording, then
 * write bytes to dialog.filePath. Send must stop the recorder and upload the file to child c2001;
 * close must delete it; with storage unmounted, no file path is set and every button only closes.
 */
package com.belretro.yjxyue.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretro.androidcore.audio.RecorderState;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.activity.ChatPageActivity;
import com.belretro.yjxyue.activity.ChatPageActivityTest;
import com.example.stubs.Servers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

/**
 * Leave words from the chat page: records to a file and sends it to the child (messages 11, upload, 12).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LeaveWordsDialogTest {

	@Before
	public void setUp() throws Exception {
		ChatPageActivityTest.startApp();
	}

	@After
	public void tearDown() {
		ChatPageActivityTest.stopApp();
	}

	@Test
	public void recordsToAFileAndSendsIt() throws Exception {
		ChatPageActivity activity = ChatPageActivityTest.open(new Intent(RuntimeEnvironment.getApplication(), ChatPageActivity.class));
		activity.findViewById(R.id.chat_main_leave_words).performClick();
		final LeaveWordsDialog dialog = (LeaveWordsDialog) ShadowDialog.getLatestDialog();
		// The dialog's recorder and filePath are read only after it reaches RECORDING.
		ChatPageActivityTest.await(() -> dialog.recorder != null && dialog.recorder.getState() == RecorderState.RECORDING);
		// the microphone's output, as the recorder would write it
		byte[] amr = "#!AMR\n0123456789".getBytes("UTF-8");
		Files.write(new File(dialog.filePath).toPath(), amr);

		dialog.findViewById(R.id.leave_words_layout_send).performClick();
		// Send closes the dialog and stops the recorder before anything reaches the server.
		assertFalse(dialog.isShowing());
		assertEquals(RecorderState.STOPPED, dialog.recorder.getState());
		// The wait ends when exactly one message was sent and its status is 1.
		ChatPageActivityTest.await(() -> Servers.sent().size() == 1 && Servers.sent().get(0).getInt("status") == 1);
		JSONObject sent = Servers.sent().get(0);
		assertEquals("c2001", sent.getString("toId"));
		assertEquals("11", sent.getString("type"));
		// The size is the byte count written: 6 header bytes plus 10 digits gives "16".
		assertEquals(String.valueOf(amr.length), sent.getString("size"));
		assertTrue(sent.getString("content").endsWith("/leaveWords/" + new File(dialog.filePath).getName()));
		// The sent content path must also be one of the uploaded files.
		assertTrue(Servers.uploads().contains(sent.getString("content")));
	}

	@Test
	public void closingDeletesTheRecording() throws Exception {
		ChatPageActivity activity = ChatPageActivityTest.open(new Intent(RuntimeEnvironment.getApplication(), ChatPageActivity.class));
		activity.findViewById(R.id.chat_main_leave_words).performClick();
		final LeaveWordsDialog dialog = (LeaveWordsDialog) ShadowDialog.getLatestDialog();
		ChatPageActivityTest.await(() -> dialog.recorder != null && dialog.recorder.getState() == RecorderState.RECORDING);
		Files.write(new File(dialog.filePath).toPath(), new byte[] {1, 2, 3});
		dialog.findViewById(R.id.leave_words_dialog_close).performClick();
		// Close deletes the file at once; the one-second pause lets any late send show up before
		// checking that nothing was sent.
		assertFalse(new File(dialog.filePath).exists());
		Thread.sleep(1000);
		assertTrue(Servers.sent().isEmpty());
	}

	@Test
	public void withoutStorageEachButtonJustCloses() throws Exception {
		ChatPageActivity activity = ChatPageActivityTest.open(new Intent(RuntimeEnvironment.getApplication(), ChatPageActivity.class));
		// Storage is unmounted only after the chat page has opened, so it affects only the
		// dialogs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		int[] buttons = {R.id.leave_words_layout_send, R.id.leave_words_layout_cancel, R.id.leave_words_dialog_close};
		for (int button : buttons) {
			activity.findViewById(R.id.chat_main_leave_words).performClick();
			LeaveWordsDialog dialog = (LeaveWordsDialog) ShadowDialog.getLatestDialog();
			// Without storage no recording path is set, yet each button still closes the dialog
			// and nothing is sent.
			assertNull(dialog.filePath);
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
		assertTrue(Servers.sent().isEmpty());
	}
}
