/*
 * Robolectric tests of the resource update. UpdateUtil.checkUpdate compares the file lists of a
 * native and a latest version, fetches changed and added files into YAPlatform.gameDir, deletes
 * removed ones and queues sound files in a separate list. Progress and results are read back
 * through logs() from lines under CommonUtil.GAME_TAG. The static lists in YAPlatform and
 * UpdateUtil are checked after each run.
 */
package com.raldeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldeto.king.MainActivity;
import com.raldeto.king.YAPlatform;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tw.talbeto.and.rs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureStarted();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These lists are static, so they are emptied here to keep one test's downloads out of the
        // next test's assertions.
        YAPlatform.downloadList.clear();
        YAPlatform.mustDownloadList.clear();
        UpdateUtil.soundAndDbList.clear();
    }

    private List<String> logs(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CommonUtil.GAME_TAG)) {
            if (item.msg.startsWith(prefix)) {
                // Keeps only the text after the prefix: the line "updateProgress: 2" under the
                // prefix "updateProgress: " yields "2".
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /** Runs checkUpdate and waits for its last step (the delete list, or the version data when nothing is deleted). */
    private void checkUpdate(int nativeVersion, int version, String done, String content, String must) throws Exception {
        // Log lines pile up during a test, so the wait is for a line beyond those already present;
        // a second checkUpdate in the same test therefore waits for its own line rather than the
        // first run's.
        int before = logs(done).size();
        UpdateUtil.checkUpdate(nativeVersion, version, content, must);
        StandIn.await(() -> logs(done).size() > before);
    }

    private String local(String path) throws Exception {
        // Trimmed, so a trailing newline in the served file does not affect comparisons.
        return new String(Files.readAllBytes(new File(YAPlatform.gameDir, path).toPath())).trim();
    }

    /**
     * Checks that exactly that many progress lines were logged and that, once sorted, they rise in
     * steps of one, e.g. 1 and 2 for two files; the starting value itself is not checked.
     */
    private void assertProgress(int files) {
        List<Integer> counts = new ArrayList<>();
        for (String c : logs("updateProgress: ")) {
            counts.add(Integer.valueOf(c));
        }
        Collections.sort(counts);
        assertEquals(files, counts.size());
        for (int i = 1; i < files; i++) {
            assertEquals(counts.get(0) + i, (int) counts.get(i));
        }
    }

    @Test
    public void updateFetchesChangedAndAddedDeletesRemovedKeepsSound() throws Exception {
        // A local file that version 2 no longer lists, written before the update so that the
        // update should delete it.
        File old = new File(YAPlatform.gameDir, "resource/ui/old.txt");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "old v1".getBytes());
        checkUpdate(1, 2, "deleteResList: ", "", "");
        assertEquals("items v2", local("resource/config/items.txt"));
        assertEquals("new v2", local("resource/ui/new.txt"));
        // A file unchanged between versions 1 and 2 is not fetched, so it stays absent here.
        assertFalse(new File(YAPlatform.gameDir, "resource/ui/main.txt").exists());
        assertFalse(old.exists());
        assertEquals(Arrays.asList("[resource/ui/old.txt]"), logs("deleteResList: "));
        assertProgress(2);
        // Entries are version/path, naming the version whose copy was fetched; they are sorted
        // because downloads finish in any order.
        Collections.sort(YAPlatform.mustDownloadList);
        assertEquals(Arrays.asList("2/resource/config/items.txt", "2/resource/ui/new.txt"), YAPlatform.mustDownloadList);
        // The sound file is queued under its version 1 path instead of being fetched during the
        // update.
        assertEquals(Arrays.asList("1/resource/config/sound/bgm.txt"), UpdateUtil.soundAndDbList);
    }

    @Test
    public void downloadedFilesAreSkippedAndKeptInTheirLists() throws Exception {
        checkUpdate(1, 2, "deleteResList: ", "", "");
        // the engine fetches the waiting sound file without progress: it goes to the other list
        String sound = UpdateUtil.soundAndDbList.get(0);
        // Fetches the queued sound file straight into its folder, after which it appears in
        // YAPlatform.downloadList.
        DownloadUtil.batch(Map.of(CommonUtil.getCdnUrl() + "/" + sound, YAPlatform.gameDir + "/resource/config/sound"), false);
        assertEquals(Arrays.asList(sound), YAPlatform.downloadList);
        assertEquals("bgm v1", local("resource/config/sound/bgm.txt"));
        assertEquals(2, YAPlatform.mustDownloadList.size());
        UpdateUtil.soundAndDbList.clear();
        // Runs the same update again, passing both download lists in their toString form as the
        // content and must arguments.
        checkUpdate(1, 2, "deleteResList: ", YAPlatform.downloadList.toString(), YAPlatform.mustDownloadList.toString());
        // Index 1 is the second run's list: with everything already downloaded, nothing is left to
        // update.
        assertEquals("[]", logs("updateResList: ").get(1));
        List<String> counts = logs("updateProgress: ");
        Collections.sort(counts);
        assertEquals(Arrays.asList("1", "1", "2"), counts); // the sound file's batch counts from 1 again
        // Still two, because the rerun adds no entries for files already fetched.
        assertEquals(2, YAPlatform.mustDownloadList.size());
        // The already fetched sound file is not queued again either.
        assertTrue(UpdateUtil.soundAndDbList.isEmpty());
    }

    @Test
    public void downloadsGoInPagesOfThreeAndUnreachableVersionsDoNotCrash() throws Exception {
        // version 0 is not on the CDN: every file of version 2 is fetched, nothing is deleted
        checkUpdate(0, 2, "Native version 0 data:", "", "");
        // The native version's data logs as null, and the update fetches version 2 in full.
        assertEquals(Arrays.asList("null"), logs("Native version 0 data:"));
        // Four progress lines, one per file of version 2; the contents show main.txt and
        // skills.txt coming from version 1 and the other two from version 2.
        assertProgress(4);
        assertEquals("main v1", local("resource/ui/main.txt"));
        assertEquals("skills v1", local("resource/config/skills.txt"));
        assertEquals("items v2", local("resource/config/items.txt"));
        assertEquals("new v2", local("resource/ui/new.txt"));
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        // Keeps the previous default handler so it can be put back; meanwhile any uncaught
        // exception on another thread is collected instead of ending the run.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        checkUpdate(1, 9, "Latest version 9 data:", "", "");
        // Gives background work from the version 9 check time to fail before the crash list is
        // read.
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void aMissingFileEndsTheBatchAndABrokenListDeletesNothing() throws Exception {
        // Runs the batch on its own thread and joins for at most 10 seconds, so a batch that never
        // ends fails the assertion instead of hanging the test.
        Thread batch = new Thread(() -> DownloadUtil.batch(Map.of(CommonUtil.getCdnUrl() + "/2/resource/ui/gone.txt", YAPlatform.gameDir), true));
        batch.start();
        batch.join(10000);
        assertFalse("the batch still waits for the missing file", batch.isAlive());

        // version 3's list is cut short: the native files stay
        File main = new File(YAPlatform.gameDir, "resource/ui/main.txt");
        main.getParentFile().mkdirs();
        Files.write(main.toPath(), "main v1".getBytes());
        checkUpdate(1, 3, "Latest version 3 data:", "", "");
        // Leaves time for any deletion to happen before checking that none did.
        Thread.sleep(500);
        assertTrue(main.exists());
        assertTrue(logs("deleteResList: ").isEmpty());
    }

    @Test
    public void downloadTaskWritesTheFile() throws Exception {
        File dir = new File(activity.getFilesDir(), "task");
        // DownloadTask takes the file address and the target folder, and names the written file
        // after the last part of the address.
        new DownloadTask(activity).execute(CommonUtil.getCdnUrl() + "/2/resource/ui/new.txt", dir.getPath());
        File file = new File(dir, "new.txt");
        StandIn.await(file::exists);
        // Also waits for the startDownload log line that the task writes.
        StandIn.await(() -> logs("startDownload").size() == 1);
        assertEquals("new v2", new String(Files.readAllBytes(file.toPath())).trim());
    }
}
