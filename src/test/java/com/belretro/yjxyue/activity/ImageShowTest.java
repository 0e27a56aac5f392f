/*
 * Robolectric tests for the two photo screens. Each test writes a PNG into the cache dir, or
 * points at a missing or broken file, and opens the activity through open with the thumbnail floor
 * of 120x90. It then checks the bitmap shown and drives the zoom-in, restore and go-back buttons
 * through zoomsInAndRestores, which compares view frames. Each test's Config qualifiers fix the
 * screen size, and the expected zoomed size is derived from the size of the image's parent view.
 */
package com.belretro.yjxyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belretro.yjxyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Both photo screens, opened with the intent the chat page sends (extra imagePath).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageShowTest {

	/**
	 * minWidth and minHeight are the floor that zoomsInAndRestores expects the first frame to
	 * keep; setup() takes the activity through create, start and resume.
	 */
	private static <T extends Activity> T open(Class<T> cls, String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("imagePath", path)
				.putExtra("minWidth", 120).putExtra("minHeight", 90);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs what the activity posted to the main looper during setup, so the caller measures
		// frames after that work.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Edges are relative to the parent, so comparing centres compares positions within the same
	 * parent.
	 */
	private static Rect frame(View v) {
		return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/**
	 * The photo opens at its own size (at least the thumbnail's, minWidth x minHeight) in the centre; zoom fits it to
	 * the display area around that centre; restore animates back to the first layout.
	 */
	private static void zoomsInAndRestores(Activity activity, int photoWidth, int photoHeight) throws Exception {
		ImageView image = activity.findViewById(R.id.activity_image_show_main);
		View screen = (View) image.getParent();
		Rect initial = frame(image);
		// A 400x200 photo keeps 400x200; a photo smaller than the thumbnail would open at 120x90
		// or larger.
		assertEquals(Math.max(photoWidth, 120), initial.width());
		assertEquals(Math.max(photoHeight, 90), initial.height());
		// Fit-inside scale: for 400x200 in a 1280x800 parent, min(3.2, 4.0) = 3.2, so the zoomed
		// frame must be 1280x640.
		float scale = Math.min((float) screen.getWidth() / photoWidth, (float) screen.getHeight() / photoHeight);

		activity.findViewById(R.id.activity_image_show_zoomin_rl).performClick();
		Rect zoomed = frame(image);
		assertTrue(zoomed.width() > initial.width() && zoomed.height() > initial.height());
		assertEquals(Math.round(photoWidth * scale), zoomed.width());
		assertEquals(Math.round(photoHeight * scale), zoomed.height());
		// A delta of 1 allows for half-pixel rounding when the zoomed frame is centred.
		assertEquals(initial.centerX(), zoomed.centerX(), 1);
		assertEquals(initial.centerY(), zoomed.centerY(), 1);

		activity.findViewById(R.id.activity_image_show_restore_rl).performClick();
		// Restore animates, so the loop polls at most 100 times, 20 ms apart, idling the looper
		// each time, and stops as soon as the frame matches; the assert after it reports a frame
		// that never returned.
		for (int i = 0; i < 100 && !initial.equals(frame(image)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(initial, frame(image));

		activity.findViewById(R.id.activity_image_show_goback_rl).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void landscapePhotoZoomsInAndRestores() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageShowActivity activity = open(ImageShowActivity.class, file.getPath());
		// A width of 400 shows the file was decoded at its full size.
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.activity_image_show_main)).getDrawable()).getBitmap();
		assertEquals(400, shown.getWidth());
		zoomsInAndRestores(activity, 400, 200);
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
	public void missingPhotoShowsTheDefaultPictureInPortrait() throws Exception {
		// The path names a file that is never written, so the activity must fall back to
		// R.drawable.default_image.
		ImageShowPortraitActivity activity = open(ImageShowPortraitActivity.class,
				new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
		// inJustDecodeBounds reads only the resource's size through the same Resources, which
		// gives the expected bitmap size without decoding pixels.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_image, bounds);
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.activity_image_show_main)).getDrawable()).getBitmap();
		assertEquals(bounds.outWidth, shown.getWidth());
		assertEquals(bounds.outHeight, shown.getHeight());
		zoomsInAndRestores(activity, bounds.outWidth, bounds.outHeight);
	}

	@Test
	@Config(qualifiers = "w480dp-h960dp-port-mdpi")
	public void tallPhotoZoomsToFitTheScreenInPortrait() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tall.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageShowPortraitActivity activity = open(ImageShowPortraitActivity.class, file.getPath());
		View image = activity.findViewById(R.id.activity_image_show_main);
		// 300x600 in a 480x960 screen: min(1.6, 1.6) = 1.6 gives 480x960, so the frame must start
		// at 0,0.
		activity.findViewById(R.id.activity_image_show_zoomin_rl).performClick();
		// the photo (as tall as the screen is, for its width) fills the whole screen: no window title takes a part of it
		assertEquals(new Rect(0, 0, 480, 960), frame(image));
	}

	/**
	 * Native graphics mode makes BitmapFactory decode the real bytes, so the text content fails to
	 * decode.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void undecodablePhotoDisablesZoom() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a picture".getBytes("UTF-8"));
		}
		ImageShowActivity activity = open(ImageShowActivity.class, file.getPath());
		View zoomIn = activity.findViewById(R.id.activity_image_show_zoomin_rl);
		// The button is clicked before the check, so it must be disabled, or stay disabled, after
		// a click on a photo that failed to decode.
		zoomIn.performClick();
		assertFalse(zoomIn.isEnabled());
	}
}
