/*
 * Tests PutyFileDao against the Robolectric application's database, with external storage marked
 * mounted before the DAO is created. The public static helpers build messages shaped like the
 * server's list, store them in the downloaded state and reduce query results to msgIds;
 * ShareBrowserTest imports them. The tests cover insert, update and delete by row id, how unread
 * and read queries filter and order rows, strict time bounds for pages, collected lists, and
 * values that contain quotes.
 */
package com.belretro.yjxyue.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.belretro.yjxyue.model.PutyFile;
import com.belretro.yjxyue.model.ShareMessage;
import com.belretro.yjxyue.stat.AppPaths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PutyFileDaoTest {
    public static final String ELDER = "e1";
    private PutyFileDao dao;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dao = PutyFileDao.create(RuntimeEnvironment.getApplication());
    }

    /** A message as the server's list gives it; its msgId is "m" + the send time in seconds. */
    public static PutyFile message(String elder, String junior, int type, long sec) throws Exception {
        // Every field derives from sec, so sec 100 gives id "m100", sendTime 100000 ms, descri
        // "d100" and content ending "pic/100.jpg" under the elder/junior user dir; that content is
        // the net path the later lookups use.
        return PutyFile.fromJson(new JSONObject().put("id", "m" + sec).put("toId", elder).put("fromId", junior)
                .put("sendTime", sec * 1000).put("type", type).put("descri", "d" + sec)
                .put("content", AppPaths.getUserDirPath(elder, junior) + "pic/" + sec + ".jpg"));
    }

    /** Stores a downloaded (status 5) message, read or not, as processPutyFile leaves it. */
    public static PutyFile store(PutyFileDao dao, String junior, int type, long sec, boolean read) throws Exception {
        // markDone comes before the optional markRead, and the id from save is set back on the
        // file, so callers can pass getId() to updateCollected.
        PutyFile file = message(ELDER, junior, type, sec);
        file.markDone();
        if (read) {
            file.markRead();
        }
        file.setId(dao.save(file));
        return file;
    }

    public static List<String> ids(List files) {
        List<String> ids = new ArrayList<String>();
        for (Object o : files) {
            // Only PutyFile and ShareMessage items are expected; any other element type throws
            // ClassCastException.
            ids.add(o instanceof PutyFile ? ((PutyFile) o).getMsgId() : ((ShareMessage) o).getMsgId());
        }
        return ids;
    }

    @Test
    public void saveInsertsWithoutIdUpdatesWithIdAndDeletes() throws Exception {
        PutyFile file = message(ELDER, "jA", 2, 100);
        long id = dao.save(file);
        assertTrue(id > 0);
        assertEquals(Arrays.asList("m100"), ids(dao.getFinishedFiles(ELDER)));

        PutyFile stored = dao.getByPath(file.getNetPath());
        assertEquals(Long.valueOf(id), stored.getId());
        stored.markDone();
        // Saving with an id updates that row and returns the same id, so getMsgCount stays 1.
        assertEquals(id, dao.save(stored));
        assertEquals(1, dao.getMsgCount(ELDER));
        assertTrue(dao.getFinishedFiles(ELDER).isEmpty());
        assertEquals(Arrays.asList("m100"), ids(dao.getUnreadFiles("jA", ELDER)));

        PutyFile gone = message(ELDER, "jA", 2, 200);
        // An id one past the only row matches nothing, so save returns -1 and does not insert; the
        // count of 0 after the delete confirms no second row exists.
        gone.setId(Long.valueOf(id + 1));
        assertEquals(-1, dao.save(gone));

        dao.delete(stored);
        assertFalse(dao.existsByPath(file.getNetPath()));
        assertEquals(0, dao.getMsgCount(ELDER));
    }

    @Test
    public void unreadRunOldestFirstAndReadDirsNewestFirst() throws Exception {
        store(dao, "jA", 2, 300, false);
        store(dao, "jA", 3, 100, false);
        store(dao, "jA", 2, 200, false);
        store(dao, "jA", 2, 50, true);
        store(dao, "jA", 3, 400, true);
        store(dao, "jB", 2, 250, false);
        dao.save(message(ELDER, "jA", 2, 150));
        PutyFile other = message("e2", "jA", 2, 120);
        other.markDone();
        dao.save(other);

        // Only jA's done, unread rows of elder e1 are listed, oldest first. The undone m150, e2's
        // m120 and jB's m250 are left out.
        assertEquals(Arrays.asList("m100", "m200", "m300"), ids(dao.getUnreadFiles("jA", ELDER)));
        // getDirs returns the read rows newest first, so m400 comes before m50.
        assertEquals(Arrays.asList("m400", "m50"), ids(dao.getDirs("jA", ELDER)));
        assertEquals(Arrays.asList("m200", "m300"), ids(dao.getFilesByType("jA", 2, ELDER)));
        assertEquals(Arrays.asList("m400"), ids(dao.getDirsByType("jA", 3, ELDER)));
        assertTrue(dao.hasUnreadFiles(ELDER, "jB"));
        assertFalse(dao.hasUnreadFiles(ELDER, "jC"));
        // The 6 stored rows plus the undone m150 make 7; e2's row is not counted.
        assertEquals(7, dao.getMsgCount(ELDER));
        assertEquals(Arrays.asList("m150"), ids(dao.getFinishedFiles(ELDER)));
        // Positions 1 and 2 of getLocalPaths are jB/250 and then jA/200, each passed through
        // getCloudFilePath.
        assertEquals(Arrays.asList(AppPaths.getCloudFilePath("/apps/yjx_chuan/e1/jB/pic/250.jpg"),
                AppPaths.getCloudFilePath("/apps/yjx_chuan/e1/jA/pic/200.jpg")),
                dao.getLocalPaths(ELDER).subList(1, 3));
    }

    @Test
    public void pagesStopStrictlyBeforeOrAfterTheTime() throws Exception {
        store(dao, "jA", 2, 100, true);
        PutyFile middle = store(dao, "jA", 3, 200, false);
        store(dao, "jA", 2, 300, false);
        store(dao, "jA", 2, 400, true);

        // The time is in the same seconds as message()'s sec, and the bound is strict: m200 is
        // excluded from both the before page and the after page. The after page runs newest first.
        assertEquals(Arrays.asList("m100"), ids(dao.getAllFilesBeforeTime(200, "jA", ELDER)));
        assertEquals(Arrays.asList("m400", "m300"), ids(dao.getAllFilesAfterTime(200, "jA", ELDER)));
        assertEquals(Arrays.asList("m100"), ids(dao.getFilesBeforeTime(300, "jA", 2, ELDER)));
        assertEquals(Arrays.asList("m400"), ids(dao.getFilesAfterTime(300, "jA", 2, ELDER)));

        assertEquals(1, dao.updateCollected(middle.getId(), 1, "c200"));
        assertEquals(1, dao.updateCollected(dao.getByPath(message(ELDER, "jA", 2, 400).getNetPath()).getId(), 1, ""));
        assertEquals(Arrays.asList("m400", "c200"), ids(dao.getCollectedFiles("jA", ELDER)));
        // Nothing collected is older than 200 once the bound excludes 200 itself.
        assertTrue(dao.getCollectedFilesBeforeTime(200, "jA", ELDER).isEmpty());
        assertEquals(Arrays.asList("m400"), ids(dao.getCollectedFilesAfterTime(200, "jA", ELDER)));
    }

    @Test
    public void valuesWithQuotesTravelAsParameters() throws Exception {
        PutyFile file = message("e'1", "j'A", 2, 100);
        file.setId(dao.save(file));
        PutyFile samePath = message("e'1", "j'A", 2, 100);
        // exists matches a freshly built message with the same fields, and a different elder does
        // not match.
        assertTrue(dao.exists(samePath));
        assertFalse(dao.exists(message("e'2", "j'A", 2, 100)));
        assertTrue(dao.existsByPath(file.getNetPath()));

        // A type 5 message whose content is the file's net path plus ".descri" targets that file's
        // description.
        PutyFile descri = PutyFile.fromJson(new JSONObject().put("toId", "e'1").put("type", 5)
                .put("content", file.getNetPath() + ".descri"));
        assertEquals(1, dao.updateDescri(descri, "it's \"ours\""));
        assertEquals("it's \"ours\"", dao.getByPath(file.getNetPath()).toShareMessage().getDescri());

        // markAsDir makes the row read; updateIsDir then writes the ShareMessage's read=false
        // back, so isRead() returns 0.
        assertEquals(1, dao.markAsDir("m100"));
        ShareMessage shown = dao.getByPath(file.getNetPath()).toShareMessage();
        assertTrue(shown.isRead());
        shown.setRead(false);
        assertEquals(1, dao.updateIsDir(shown));
        assertEquals(0, dao.getByPath(file.getNetPath()).isRead());
        // A path containing a quote and SQL text finds no row and returns null.
        assertNull(dao.getByPath("/apps/yjx_chuan/e'1/j'A/pic/'; drop table putyfile; --"));
    }
}
