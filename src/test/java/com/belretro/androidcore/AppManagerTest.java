/*
 * Robolectric tests of AppManager's activity stack, relying on the test activities registering
 * with the manager when built and leaving it when destroyed. Each test first empties the stack,
 * since the manager is a singleton shared across tests. The cases check that the newest activity
 * is current, that finishing by class reaches every instance of that class and no other, and that
 * exit finishes everything and kills the process.
 */
package com.belretro.androidcore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.yjxyue.AppCoreContext;
import com.belretro.yjxyue.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /**
     * A second BaseActivity subclass, distinct from SettingActivity, so finishing by class can be
     * told apart.
     */
    public static class OtherActivity extends BaseActivity {
    }

    private final AppManager manager = AppManager.getInstance();

    @Before
    public void emptyStack() {
        manager.finishAllActivity();
    }

    @Test
    public void activitiesJoinAndLeaveTheStack() {
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        ActivityController<OtherActivity> other = Robolectric.buildActivity(OtherActivity.class).setup();
        assertSame(other.get(), manager.currentActivity());
        // The app context must report the same current activity, and CoreContext must be the
        // AppCoreContext bound to the Robolectric application.
        assertSame(other.get(), AppCoreContext.getInstance().getCurrentActivity());
        assertTrue(CoreContext.getInstance() instanceof AppCoreContext);
        assertSame(RuntimeEnvironment.getApplication(), CoreContext.getInstance().getContext());

        // Destroying the top activity removes it, so the one built before it becomes current
        // again.
        other.pause().stop().destroy();
        assertSame(setting.get(), manager.getCurrentActivity());
    }

    @Test
    public void finishActivityFinishesOnlyThatClass() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        Activity setting2 = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Two SettingActivity instances around an OtherActivity show that matching is by class and
        // reaches entries below the top.
        manager.finishActivity(SettingActivity.class);
        assertTrue(setting.isFinishing());
        assertTrue(setting2.isFinishing());
        assertFalse(other.isFinishing());
        assertSame(other, manager.currentActivity());
    }

    @Test
    public void exitFinishesAllAndEndsTheProcess() {
        // Clears kill records from earlier tests so wasKilled reflects only this exit.
        ShadowProcess.clearKilledProcesses();
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();

        manager.exit(other);
        assertTrue(setting.isFinishing());
        assertTrue(other.isFinishing());
        // After exit the stack is empty, so currentActivity gives null.
        assertNull(manager.currentActivity());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
