/*
 * Tests ScrollLayoutPortrait's vertical paging. Three tagged pages are laid out 800 pixels tall,
 * so page n sits at scrollY 800n. The swipe helper feeds a drag as timed touch events, idles the
 * main looper and reads the final scroll position. The cases check that quick drags turn the page,
 * slow short ones spring back, flings past either end wrap around, a page without a tag is not
 * reached, and a cancelled drag springs back.
 */
package com.belretro.androidcore.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutPortraitTest {
    private ScrollLayoutPortrait layout;

    @Before
    public void create() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = withPages(new ScrollLayoutPortrait(activity, null));
    }

    /** Gives the layout three tagged pages and lays it out at 480x800. */
    static <T extends ViewGroup> T withPages(T layout) {
        for (int i = 0; i < 3; i++) {
            View page = new View(layout.getContext());
            page.setTag("page" + i);
            layout.addView(page);
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        return layout;
    }

    /** Drags from y0 to y1 in steps of stepMs and lets the page settle. */
    private int swipe(float y0, float y1, long stepMs) {
        long down = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, y0, 0));
        for (int i = 1; i <= 4; i++) {
            // Sleeping between steps spaces out the event times the velocity comes from: 4 steps
            // of 10 ms make a fling, while steps of 200 ms or more make a slow drag.
            SystemClock.sleep(stepMs);
            layout.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 240, y0 + (y1 - y0) * i / 4, 0));
        }
        layout.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 240, y1, 0));
        // Idling 5 s lets the scroller run out; computeScroll then applies its final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        layout.computeScroll();
        return layout.getScrollY();
    }

    @Test
    public void flingsPageAndSlowShortDragsSpringBack() {
        // Dragging up 300 px in about 40 ms turns to the next page each time; dragging down goes
        // back one page.
        assertEquals(800, swipe(600, 300, 10));
        assertEquals(1600, swipe(600, 300, 10));
        assertEquals(800, swipe(300, 600, 10));
        // A 200 px drag spread over 800 ms is too slow to fling and too short to turn the page, so
        // it springs back to 800.
        assertEquals(800, swipe(500, 300, 200));
    }

    @Test
    public void flingsPastEitherEndWrapAround() {
        // From page 0, a downward fling wraps to the last page at 1600; from there an upward fling
        // wraps back to 0.
        assertEquals(1600, swipe(300, 600, 10));
        assertEquals(0, swipe(600, 300, 10));
    }

    @Test
    public void aPageWithoutTagIsNotReached() {
        layout.getChildAt(1).setTag(null);
        // With the middle page untagged, an upward fling from page 0 stays at 0.
        assertEquals(0, swipe(600, 300, 10));
        // a slow drag far past the last page, toward an untagged first page, springs back
        layout.getChildAt(1).setTag("page1");
        layout.getChildAt(0).setTag(null);
        // Two upward flings go from 0 to 800 and then to the last page at 1600.
        swipe(600, 300, 10);
        assertEquals(1600, swipe(600, 300, 10));
        assertEquals(1600, swipe(700, 100, 400));
    }

    @Test
    public void aCancelledDragSpringsBack() {
        long down = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, 600, 0));
        layout.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 240, 450, 0));
        // ACTION_CANCEL partway through a drag must bring the layout back to page 0 rather than
        // leave it partly scrolled.
        layout.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_CANCEL, 240, 450, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        layout.computeScroll();
        assertEquals(0, layout.getScrollY());
    }
}
