/*
 * Tests the app update check against the stub servers. askUpdate resets the servers, publishes
 * version 2 as optional or forced, runs AppContext.checkAppUpdate from a bare activity, and waits
 * for the dialog showing the release notes. The tests then press one of its buttons and check the
 * download or the process exit that follows.
 */
package com.belretro.yjxyue.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Process;
import android.widget.TextView;

import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.service.ServiceRun;
import com.belretro.yjxyue.stat.AppPaths;
import com.example.stubs.Servers;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTaskTest {

	private static AlertDialog askUpdate(boolean force) throws Exception {
		ServiceRun.servers();
		Servers.setAppVersion(2, force);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.checkAppUpdate(activity);
		ServiceRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1. 修正若干问题\n2. 界面优化", shadowOf(ask).getMessage().toString());
		return ask;
	}

	/** A newer optional version asks; download shows progress and a package not signed as this app is not installed. */
	@Test
	public void newerVersionDownloadRejectsForeignPackage() throws Exception {
		// The returned app is used afterwards to check that no activity was started; askUpdate
		// calls servers() again.
		Application app = ServiceRun.servers();
		AlertDialog ask = askUpdate(false);
		// In this dialog the negative button starts the download.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		final File apk = new File(AppPaths.getApkPath());
		// The wait ends when a newer dialog exists and is no longer showing, that is, once the
		// progress dialog has closed.
		ServiceRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("100%", ((TextView) progress.findViewById(R.id.textView)).getText().toString());
		// The downloaded package does not remain and no install activity is started.
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A forced update offers exit instead of later; exit ends the app through AppManager. */
	@Test
	public void forcedUpdateExits() throws Exception {
		AlertDialog ask = askUpdate(true);
		// When the update is forced, the positive button exits; running the looper lets the exit
		// reach the process kill.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
