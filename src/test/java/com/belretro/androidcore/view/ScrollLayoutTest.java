/*
 * Robolectric test of ScrollLayout paging: it feeds synthetic touch streams straight to
 * onTouchEvent, lets the main looper run the settling scroll, and reads the scroll offset that
 * results. With looping off and the pages from ScrollLayoutPortraitTest, each accepted swipe moves
 * the offset by 480, and the offset stops at 960.
 */
package com.belretro.androidcore.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutTest {
    private ScrollLayout layout;

    /** Drags from x0 to x1 in steps of stepMs and lets the page settle. */
    private int swipe(float x0, float x1, long stepMs) {
        // One down time is shared by every event of the gesture, as MotionEvent expects within one
        // stream.
        long down = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, 400, 0));
        // Four evenly spaced moves; for 400 to 100 the x values are 325, 250, 175 and 100.
        for (int i = 1; i <= 4; i++) {
            // Sets the event times stepMs apart: 10 ms gives a quick drag, 400 ms a slow one.
            SystemClock.sleep(stepMs);
            layout.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, 400, 0));
        }
        layout.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The layout is never attached to a window, so no draw pass calls computeScroll; it is
        // called here to apply the settled position.
        layout.computeScroll();
        return layout.getScrollX();
    }

    /** Without looping, a slow drag more than half a page past the last page springs back to it. */
    @Test
    public void aDragPastTheLastPageWithoutLoopingSpringsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new ScrollLayout(activity, null);
        layout.setLooping(false);
        ScrollLayoutPortraitTest.withPages(layout);
        assertEquals(480, swipe(400, 100, 10));
        assertEquals(960, swipe(400, 100, 10));
        // A slow 400 px drag from the last page lands back at 960.
        assertEquals(960, swipe(450, 50, 400));
    }
}
