package com.belretro.yjxyue.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.model.MessagePool;
import com.example.stubs.Servers;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: the elder a login leaves behind, MainService started as the app starts it, waits
 * that run the main looper, and a stop that also ends the service's background threads.
 */
public final class ServiceRun {
	/** A cloud cursor past every file of the cloud replacement: the elder's cloud is already synced. */
	public static final String SYNCED = "OTk5OTk5OTk5OXw=";

	/**
	 * Shared between tests; stop() clears controller, so a later stop() without a new start() does
	 * nothing.
	 */
	public static MainService service;
	private static ServiceController<MainService> controller;

	private ServiceRun() {
	}

	/** Servers up (seed state), storage mounted, no service left running by another test, no queued messages. */
	public static Application servers() throws Exception {
		// A service an earlier test left running would keep polling and pushing into this test's
		// servers and MessagePool, so its executors are ended first.
		if (MainService.instance != null && MainService.instance.running) {
			MainService.instance.running = false;
			end(MainService.instance);
		}
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Servers.start(app);
		// obtain() gives null once the pool is empty, so this empty loop drops every queued
		// message.
		while (MessagePool.obtain() != null) {
		}
		return app;
	}

	/** servers() and the elder's data as LoginTask saves it (cursor null: cloud not synced yet). */
	public static Application elder(String cursor, int refreshRate) throws Exception {
		Application app = servers();
		app.getSharedPreferences("elderInfo", 0).edit().putString("account", Servers.ACCOUNT)
				.putString("password", Servers.PASSWORD).putString("elderId", Servers.ELDER_ID)
				.putString("accessToken", Servers.ACCESS_TOKEN).putInt("platform", 1).putString("cursor", cursor)
				.putString("elderAndYoungs", "[{\"userId\":\"c2001\",\"ynickname\":\"儿子\"},{\"userId\":\"c2002\",\"ynickname\":\"女儿\"}]")
				.commit();
		app.getSharedPreferences("appConfig", 0).edit().putInt("refreshRate", refreshRate).commit();
		// The cached login is cleared so the service has to read it back from the preferences
		// written above.
		AppContext.setElderId(null);
		AppContext.setAccessToken(null);
		AppContext.setPlatform(-1);
		AppContext.clearChildren();
		AppContext.setSetting(null);
		MainService.lastActiveTime = System.currentTimeMillis();
		return app;
	}

	public static MainService start(Intent intent) {
		// Flags 0, startId 1: one start, as the system would deliver it.
		controller = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
		service = controller.get();
		return service;
	}

	/** Waits up to ms for done, running the main looper's due work meanwhile. */
	public static void await(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call()) {
			// done is checked before the deadline, so a condition that is already true never
			// fails.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Robolectric's main looper does not run by itself; posted callbacks and dialogs
			// appear only when it is idled.
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	public static void await(Callable<Boolean> done) throws Exception {
		await(done, 15000);
	}

	/** Destroys the service and waits for its threads, so nothing of it reaches the next test. */
	public static void stop() throws Exception {
		if (controller == null) {
			return;
		}
		controller.destroy();
		controller = null;
		end(service);
	}

	private static void end(MainService service) throws Exception {
		// The schedulers are interrupted at once; the message and upload executors may finish
		// tasks already queued. Each gets up to 10 s, and a timeout is not reported.
		end(service.pushTestExecutor, true);
		end(service.pollScheduler, true);
		end(service.refreshScheduler, true);
		end(service.messageExecutor, false);
		end(service.uploadExecutor, false);
		// Late tasks may still post into MessagePool, so it is drained only after this pause.
		Thread.sleep(600);
		while (MessagePool.obtain() != null) {
		}
	}

	private static void end(ExecutorService executor, boolean now) throws Exception {
		if (executor != null) {
			if (now) {
				executor.shutdownNow();
			} else {
				executor.shutdown();
			}
			executor.awaitTermination(10, TimeUnit.SECONDS);
		}
	}
}
