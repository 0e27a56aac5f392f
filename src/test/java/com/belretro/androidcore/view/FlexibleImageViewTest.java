/*
 * Tests FlexibleImageView's zoom, restore, tap and drag. The view sits 200x100 at (100, 200) in a
 * FrameLayout and is then told the screen is 800x600. Each case reads the view's left, top, right
 * and bottom edges to see where it ended up. Touches go through dispatchTouchEvent, and the main
 * looper is idled so posted work runs.
 */
package com.belretro.androidcore.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlexibleImageViewTest {
    private Activity activity;
    private FlexibleImageView view;

    @Before
    public void showImage() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FlexibleImageView(activity);
        view.setActivity(activity);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = 100;
        params.topMargin = 200;
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, params);
        activity.setContentView(root);
        // Idling runs the pending layout pass, so the view has its 200x100 frame before
        // setViewSize.
        shadowOf(Looper.getMainLooper()).idle();
        view.setViewSize(800, 600);
    }

    private int[] frame() {
        return new int[] {view.getLeft(), view.getTop(), view.getRight(), view.getBottom()};
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void zoomsToTheFitSizeAndRestores() throws Exception {
        // A 2:1 image fitted to 800x600 is limited by width: 800 wide and 400 high.
        assertEquals(800, view.getFitWidth());
        assertEquals(400, view.getFitHeight());
        view.zoomTo(view.getFitWidth(), view.getFitHeight());
        // The zoomed frame keeps the original centre (200, 250): left is 200 - 400 = -200 and top
        // is 250 - 200 = 50.
        assertArrayEquals(new int[] {-200, 50, 600, 450}, frame());

        view.restore();
        // restore animates, so the loop waits in 20 ms steps, up to 5 s, for the width to return
        // to 200.
        for (int i = 0; i < 250 && view.getWidth() != 200; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(new int[] {100, 200, 300, 300}, frame());
    }

    @Test
    public void aTapClosesTheScreen() {
        // A down and an up at the same point with no move count as a tap, which finishes the
        // activity.
        touch(MotionEvent.ACTION_DOWN, 150, 50);
        touch(MotionEvent.ACTION_UP, 150, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDragMovesTheImageAndKeepsTheScreen() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // Five moves of (4, 2) drag 20 by 10 in total, so the frame shifts from (100, 200) to
        // (120, 210). The up at (70, 60) matches the last move.
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, 50 + 4 * i, 50 + 2 * i);
        }
        touch(MotionEvent.ACTION_UP, 70, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {120, 210, 320, 310}, frame());
        assertFalse(activity.isFinishing());
    }
}
