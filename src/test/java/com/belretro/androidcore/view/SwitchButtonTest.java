/*
 * Robolectric tests of SwitchButton's touch handling. Each test sends down, move and up events
 * through dispatchTouchEvent, runs the main looper for a second so the thumb can settle, and then
 * checks the checked state, the thumb position and the listener's record of changes. A tap flips
 * the state, while a drag leaves the thumb under the finger and decides the side on release.
 */
package com.belretro.androidcore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {
    private SwitchButton button;
    /**
     * Every checked value the listener reports, in order, so a test can tell one change from none
     * or two.
     */
    private final List<Boolean> changes = new ArrayList<Boolean>();

    @Before
    public void create() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new SwitchButton(activity);
        activity.setContentView(button);
        button.setOnCheckedChangeListener((b, checked) -> changes.add(checked));
        // Runs what setContentView queued on the main looper before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only x varies; y stays at 40, and each event is stamped with the current uptime while
     * sharing the gesture's down time.
     */
    private void touch(long downTime, int action, float x) {
        button.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 40, 0));
    }

    private void settle() {
        // One second of looper time, enough for a pending settle to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTapTogglesWithOneChangeEach() {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 80);
        touch(down, MotionEvent.ACTION_UP, 80);
        settle();
        assertTrue(button.isChecked());
        // A tolerance of zero means the thumb has to reach the end position exactly, not just come
        // close.
        assertEquals(button.checkedPositionX, button.thumbX, 0f);

        down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 20);
        touch(down, MotionEvent.ACTION_UP, 20);
        settle();
        assertFalse(button.isChecked());
        assertEquals(button.uncheckedPositionX, button.thumbX, 0f);
        assertEquals(List.of(true, false), changes);
    }

    @Test
    public void aDragSettlesOnTheSideItPassedHalfwayTo() {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 80);
        touch(down, MotionEvent.ACTION_MOVE, 60);
        touch(down, MotionEvent.ACTION_MOVE, 30);
        // While the finger is down, thumbX equals the finger's x exactly.
        assertEquals(30f, button.thumbX, 0f);
        SystemClock.sleep(500);
        touch(down, MotionEvent.ACTION_UP, 30);
        settle();
        assertTrue(button.isChecked());
        assertEquals(button.checkedPositionX, button.thumbX, 0f);

        // less than halfway back: it stays on
        down = SystemClock.uptimeMillis();
        // Second drag: from 20 to 45 covers 25 px, which is less than halfway.
        touch(down, MotionEvent.ACTION_DOWN, 20);
        touch(down, MotionEvent.ACTION_MOVE, 45);
        SystemClock.sleep(500);
        touch(down, MotionEvent.ACTION_UP, 45);
        settle();
        assertTrue(button.isChecked());
        // Only the first drag changed the state; the second one made no listener call.
        assertEquals(List.of(true), changes);
    }
}
