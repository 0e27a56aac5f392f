/*
 * Robolectric tests of the Baidu PCS CloudApi against the server replacements that Servers starts.
 * Options go in as maps of strings, and results come back as maps whose err_code entry holds the
 * outcome. The tests cover downloading a stub file, paging through diff with a cursor, and
 * uploading a local file with copy so that the next diff reports it. Each test also checks
 * failure: a missing file, and a client built with type 1 and a token the server refuses.
 */
package com.belretro.open.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretro.open.model.PlatformType;
import com.example.stubs.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    /**
     * A seeded cloud file; its bytes are also found under Servers.stubsDir() at pcs plus this
     * path.
     */
    private static final String P1 = "/apps/yjx_chuan/e1001/c2001/pic/p1.jpg";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudApi api;

    @Before
    public void setUp() {
        Servers.start(RuntimeEnvironment.getApplication());
        // Servers.ACCESS_TOKEN is the token the replacement accepts.
        api = CloudApiFactory.create(PlatformType.BAIDU_PCS.getValue(), Servers.ACCESS_TOKEN);
    }

    private Map<String, Object> download(CloudApi cloud, String source, File target) {
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("source", source);
        opts.put("target", target.getPath());
        return cloud.download(opts);
    }

    /**
     * A null cursor is stored as is and requests the first page.
     */
    private Map<String, Object> diff(CloudApi cloud, String cursor) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("diff_cursor", cursor);
        return cloud.diff(params);
    }

    /**
     * copy sends a local file to a cloud path, which makes it an upload here.
     */
    private Map<String, Object> copy(CloudApi cloud, File source, String target) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", source.getPath());
        params.put("target", target);
        return cloud.copy(params);
    }

    @Test
    public void downloadWritesTheCloudFileOrAnswersAnError() throws Exception {
        File target = new File(tmp.getRoot(), "p1.jpg");
        // Success is err_code 0, and the written bytes must equal the stub file the server serves.
        assertEquals(0, download(api, P1, target).get("err_code"));
        assertArrayEquals(Files.readAllBytes(new File(Servers.stubsDir(), "pcs" + P1).toPath()),
                Files.readAllBytes(target.toPath()));

        File missing = new File(tmp.getRoot(), "none.jpg");
        // An unknown cloud path gives -1 and leaves no local file behind.
        assertEquals(-1, download(api, "/apps/yjx_chuan/e1001/c2001/pic/none.jpg", missing).get("err_code"));
        assertFalse(missing.exists());
        assertEquals(-1, download(CloudApiFactory.create(1, "bad-token"), P1, missing).get("err_code"));
    }

    @Test
    public void diffPagesFollowTheCursorUntilNoMore() throws Exception {
        List<CloudFileInfo> all = new ArrayList<CloudFileInfo>();
        String cursor = null;
        int pages = 0;
        boolean hasMore = true;
        while (hasMore) {
            Map<String, Object> page = diff(api, cursor);
            // A successful diff page has no err_code entry at all, unlike download and copy, which
            // report 0.
            assertNull(page.get("err_code"));
            hasMore = (Boolean) page.get("diff_has_more");
            cursor = (String) page.get("diff_cursor");
            all.addAll((List<CloudFileInfo>) page.get("list"));
            pages++;
        }
        // More than one page proves that the cursor actually advanced between calls.
        assertTrue(pages > 1);
        Set<String> paths = new HashSet<String>();
        // Across all pages no path appears twice, and cloudTs never decreases; a duplicate makes
        // paths.add return false.
        for (int i = 0; i < all.size(); i++) {
            assertTrue(paths.add(all.get(i).path));
            assertTrue(i == 0 || all.get(i - 1).cloudTs <= all.get(i).cloudTs);
        }
        assertTrue(paths.contains(P1));
        // After sorting by cloudTs, the first entry is the oldest: face.png at 1699990001, with
        // mtime equal to cloudTs.
        CloudFileInfo first = all.get(0);
        assertEquals("/apps/yjx_chuan/e1001/c2001/face.png", first.path);
        assertEquals(1699990001L, first.cloudTs);
        assertEquals(first.mtime, first.cloudTs);
        assertFalse(first.isDir || first.isDeleted);

        // Asking again with the final cursor gives diff_has_more false and an empty list, not an
        // error.
        Map<String, Object> end = diff(api, cursor);
        assertEquals(Boolean.FALSE, end.get("diff_has_more"));
        assertTrue(((List) end.get("list")).isEmpty());
        assertEquals(-1, diff(CloudApiFactory.create(1, "bad-token"), null).get("err_code"));
    }

    @Test
    public void copyUploadsTheLocalFileForTheNextDiff() throws Exception {
        // Walks diff to its last cursor, so the next call reports only changes made after this
        // point.
        Map<String, Object> start = diff(api, null);
        while ((Boolean) start.get("diff_has_more")) {
            start = diff(api, (String) start.get("diff_cursor"));
        }
        // The space in the file name exercises paths that contain spaces, both locally and in the
        // cloud.
        File voice = tmp.newFile("leave 1.amr");
        Files.write(voice.toPath(), "#!AMR voice".getBytes("UTF-8"));
        String target = "/apps/yjx_chuan/e1001/c2001/audio/leave 1.amr";

        assertEquals(0, copy(api, voice, target).get("err_code"));
        assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(Servers.uploadedFile(target).toPath()));
        List<CloudFileInfo> changes = (List<CloudFileInfo>) diff(api, (String) start.get("diff_cursor")).get("list");
        // Exactly one change since the saved cursor: the uploaded file.
        assertEquals(1, changes.size());
        assertEquals(target, changes.get(0).path);

        assertEquals(-1, copy(api, new File(tmp.getRoot(), "gone.amr"), target).get("err_code"));
        // With a refused token copy answers 110, while download and diff answer -1.
        assertEquals(110, copy(CloudApiFactory.create(1, "bad-token"), voice, target).get("err_code"));
    }
}
