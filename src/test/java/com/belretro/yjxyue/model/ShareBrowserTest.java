/*
 * Drives ShareBrowser for junior "jA" over rows stored with PutyFileDaoTest's helpers.
 * AppContext's elder id is set before the browser is built and cleared after each test. Each test
 * calls refresh with a mode, takes the first share it returns, and walks outward with getPrevious
 * and getNext from shares it already holds; rows stored after refresh are still picked up.
 */
package com.belretro.yjxyue.model;

import static com.belretro.yjxyue.dao.PutyFileDaoTest.ELDER;
import static com.belretro.yjxyue.dao.PutyFileDaoTest.ids;
import static com.belretro.yjxyue.dao.PutyFileDaoTest.message;
import static com.belretro.yjxyue.dao.PutyFileDaoTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.dao.PutyFileDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareBrowserTest {
    private Context context;
    private PutyFileDao dao;
    private ShareBrowser browser;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        AppContext.setElderId(ELDER);
        dao = PutyFileDao.create(context);
        browser = new ShareBrowser(context, "jA");
    }

    @After
    public void tearDown() {
        AppContext.setElderId(null);
    }

    @Test
    public void allSharesStartAtOldestUnreadAndPickUpNewerOnes() throws Exception {
        store(dao, "jA", 2, 300, false);
        store(dao, "jA", 3, 100, false);
        store(dao, "jA", 1, 200, false);
        store(dao, "jA", 4, 50, true);
        store(dao, "jA", 2, 400, true);
        store(dao, "jB", 2, 250, false);

        // Mode 0 starts at the oldest unread share, m100. jB's row is excluded, which leaves 5.
        ShareMessage first = browser.refresh(0);
        assertEquals("m100", first.getMsgId());
        assertEquals(5, browser.size());
        // getPrevious gives the remaining unread shares oldest first. getNext gives the read ones
        // newest first.
        assertEquals(Arrays.asList("m200", "m300"), ids(browser.getPrevious(first)));
        assertEquals(Arrays.asList("m400", "m50"), ids(browser.getNext(first)));

        ShareMessage top = (ShareMessage) browser.getPrevious(first).get(1);
        // m500 is stored after refresh yet still appears past m300, and size grows to 6.
        store(dao, "jA", 2, 500, false);
        assertEquals(Arrays.asList("m500"), ids(browser.getPrevious(top)));
        assertEquals(6, browser.size());
        ShareMessage last = (ShareMessage) browser.getNext(first).get(1);
        // m50, the oldest read share, has nothing after it.
        assertTrue(browser.getNext(last).isEmpty());
    }

    @Test
    public void collectedSharesRunNewestFirstAndFetchOlderOnes() throws Exception {
        for (long sec : new long[]{100, 200, 300, 50}) {
            // Every row but m50 is collected at first, and only m200 is read; the type 3 m250 is
            // never collected.
            PutyFile file = store(dao, "jA", 2, sec, sec == 200);
            if (sec != 50) {
                dao.updateCollected(file.getId(), 1, null);
            }
        }
        store(dao, "jA", 3, 250, false);

        // Mode 7 shows only collected shares, newest first, starting at m300.
        ShareMessage first = browser.refresh(7);
        assertEquals("m300", first.getMsgId());
        assertEquals(Arrays.asList("m200", "m100"), ids(browser.getNext(first)));

        // Collecting m50 after refresh makes it appear after m100, which brings size to 4.
        dao.updateCollected(dao.getByPath(message(ELDER, "jA", 2, 50).getNetPath()).getId(), 1, null);
        ShareMessage second = (ShareMessage) browser.getNext(first).get(0);
        assertEquals(Arrays.asList("m100", "m50"), ids(browser.getNext(second)));
        assertEquals(4, browser.size());
    }

    @Test
    public void typeFilterKeepsOneTypeAndItsNewerShares() throws Exception {
        store(dao, "jA", 3, 200, false);
        store(dao, "jA", 3, 250, false);
        store(dao, "jA", 2, 220, false);
        store(dao, "jA", 3, 400, true);
        store(dao, "jA", 2, 500, true);

        // Mode 3 keeps only type 3 shares, starting at the oldest unread one, m200. The type 2
        // rows m220 and m500 are excluded.
        ShareMessage first = browser.refresh(3);
        assertEquals("m200", first.getMsgId());
        assertEquals(Arrays.asList("m250"), ids(browser.getPrevious(first)));
        assertEquals(Arrays.asList("m400"), ids(browser.getNext(first)));
        assertEquals(3, browser.size());
    }

}
