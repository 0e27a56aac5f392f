package com.belretro.yjxyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belretro.yjxyue.R;
import com.belretro.yjxyue.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The slide show, from the intent MainService.showSlidesIfIdle sends (extra filePaths).
 */
@RunWith(RobolectricTestRunner.class)
public class SlidesTest {

	/**
	 * Each photo is 40 + i pixels wide, so a page's bitmap width tells which photo it holds:
	 * slide2 is 42, slide5 is 45.
	 */
	private static ArrayList<String> photos(int n) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slide" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	private static RelativeLayout page(ViewFlipper flipper, int i) {
		return (RelativeLayout) flipper.getChildAt(i);
	}

	/** Waits for the progress task to have loaded the photo into the page. */
	private static void awaitLoaded(ViewFlipper flipper, int i, String path) throws InterruptedException {
		// A page's tag becomes its photo's path once loaded. This polls up to 60 x 50 ms = 3 s,
		// idling the looper between sleeps.
		for (int n = 0; n < 60 && !path.equals(page(flipper, i).getTag()); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(path, page(flipper, i).getTag());
	}

	private static Bitmap bitmapOf(ViewFlipper flipper, int i) {
		// The loaded bitmap sits in the tag of the page's first child.
		return (Bitmap) page(flipper, i).getChildAt(0).getTag();
	}

	@Test
	public void showFlipsThroughThePhotosLoadingAheadAndATapEndsIt() throws Exception {
		ArrayList<String> paths = photos(6);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlidesActivity.class)
				.putExtra("filePaths", paths).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<SlidesActivity> controller = Robolectric.buildActivity(SlidesActivity.class, intent).setup();
		SlidesActivity activity = controller.get();
		ViewFlipper flipper = activity.findViewById(R.id.viewfilpper);
		try {
			// Five pages take six photos. At start only pages 0 and 1 are loaded, and page 2 is
			// still empty.
			assertEquals(5, flipper.getChildCount());
			assertEquals(paths.get(0), page(flipper, 0).getTag());
			assertEquals(paths.get(1), page(flipper, 1).getTag());
			assertNull(page(flipper, 2).getTag());
			assertEquals(40, bitmapOf(flipper, 0).getWidth());
			Bitmap first = bitmapOf(flipper, 0);
			// Robolectric leaves the window GONE; shown, the flipper runs on its own 30 s interval
			flipper.dispatchWindowVisibilityChanged(View.VISIBLE);

			// every 30 s the next page shows; the page after it gets the next photo, the page left behind is freed
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			assertEquals(1, flipper.getDisplayedChild());
			awaitLoaded(flipper, 2, paths.get(2));
			assertEquals(42, bitmapOf(flipper, 2).getWidth());
			assertEquals(0, page(flipper, 0).getChildCount());
			assertNull(page(flipper, 0).getTag());
			// The bitmap of the page left behind is recycled, not only detached.
			assertTrue(first.isRecycled());

			// Pages shown are 2, 3, 4, 0. The page after each gets photo (shown + 1) % 6: page 3
			// gets 3, page 4 gets 4, page 0 gets 5, page 1 gets 0.
			for (int shown = 2; shown <= 5; shown++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
				assertEquals(shown % 5, flipper.getDisplayedChild());
				awaitLoaded(flipper, (shown + 1) % 5, paths.get((shown + 1) % 6));
			}
			// five pages, six photos: the sixth photo went to page 0, then the first photo again to page 1
			assertEquals(paths.get(5), page(flipper, 0).getTag());
			assertEquals(45, bitmapOf(flipper, 0).getWidth());
			assertEquals(1, page(flipper, 1).getChildCount());
			// Showing page 0 freed page 4, the page just left.
			assertEquals(0, page(flipper, 4).getChildCount());

			// the tap is recorded (SLIDES_EXIT restarts the idle clock) and ends the show
			MainService.lastActiveTime = 0;
			flipper.performClick();
			assertTrue(activity.isFinishing());
			assertTrue(MainService.lastActiveTime > 0);
		} finally {
			// Teardown runs even when an assertion fails, so the flipper stops.
			controller.pause().stop().destroy();
		}
		// the show has ended: the last pending check finds the flipper stopped and schedules no other
		assertFalse(flipper.isFlipping());
		// A little over a second of real time, then an idle, lets the last pending check run after
		// destroy.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
