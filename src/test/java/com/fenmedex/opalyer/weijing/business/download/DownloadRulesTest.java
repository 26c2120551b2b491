/*
 * Tests two rules of the download code directly, without the UI. A two-entry MapDownloadTask is
 * registered with DownloadManager2, together with a DownloadWorker. Each entry is fetched by
 * running a ChunkDownloader on the calling thread against a local HttpServer. The test then checks
 * each entry's state, the retry count and the bytes of the game file. OrgWeb.downFile is also
 * checked against a response sent without Content-Length. The static helpers freshDownloads and
 * forgetDownloads reset the DownloadManager2 singleton, and the activity tests use them too.
 */
package com.fenmedex.opalyer.weijing.business.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWeb;
import com.fenmedex.opalyer.weijing.business.download.cache.MapDownloadTask;
import com.fenmedex.opalyer.weijing.business.download.cache.MapEntry;
import com.fenmedex.opalyer.weijing.util.common.HashUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules the downloads rest on: a chunk is verified before it counts as done; a file sent without a length is read whole. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    /**
     * The game id under which the task and its worker are registered.
     */
    private static final int GAME = 700001;
    private HttpServer http;

    /** As a new process: no tasks, workers or records, and no game folders. */
    public static void freshDownloads() throws Exception {
        forgetDownloads();
        DataReader.deleteRecursive(new File(OrgConfigPath.PathBase));
    }

    /** As the app's process ending: the downloads stop, their files stay. */
    public static void forgetDownloads() throws Exception {
        DownloadManager2 m = DownloadManager2.getInstance();
        // Setting mapFlag to 2 on every task is what the sleep below relies on to let running
        // chunks end before the workers shut down.
        for (MapDownloadTask t : m.getTasks().values()) t.mapFlag = 2;
        if (!m.getTasks().isEmpty()) Thread.sleep(1500); // the chunks under way end, the runners wait
        for (DownloadWorker w : m.getWorkers().values()) if (w.executor != null) w.shutdown();
        // Clearing the private static instance field makes the next getInstance call build a new
        // manager, with no tasks, workers or records.
        Field f = DownloadManager2.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void stop() throws Exception {
        if (http != null) http.stop(0);
        // Every test leaves no tasks, workers or game folders behind for the next one.
        freshDownloads();
    }

    /** A task of two entries, a and b, pending, in a new game folder. */
    private MapDownloadTask task(String md5a, String md5b) throws Exception {
        freshDownloads();
        MapDownloadTask task = new MapDownloadTask("guid", "3", "名", "简介", "http://img.example/c.jpg", GAME, "0", "作者", 1200, "http://img.example/c.jpg");
        // Going by the checks below, entry a covers bytes 6 to 9 and entry b covers bytes 9 to 12
        // of the 12-byte game file, each 3 bytes long.
        task.entries.add(new MapEntry("Data/a.bin", md5a, 3, -1, 6));
        task.entries.add(new MapEntry("Audio/b.mp3", md5b, 3, -1, 9));
        new File(task.localDir).mkdirs();
        // The game file is pre-sized to 12 zero bytes, so a chunk can be written at its offset and
        // an unwritten chunk stays zeros.
        Files.write(new File(task.gameFilePath).toPath(), new byte[12]);
        task.mapFlag = 1;
        DownloadManager2.getInstance().getTasks().put(GAME, task);
        DownloadManager2.getInstance().getWorkers().put(GAME, new DownloadWorker());
        return task;
    }

    @Test
    public void aChunkWhoseMd5DoesNotMatchIsFetchedAgainNotTakenAsDone() throws Exception {
        byte[] good = "abc".getBytes(StandardCharsets.UTF_8);
        String goodMd5 = HashUtil.md5(good), badMd5 = HashUtil.md5("xyz".getBytes(StandardCharsets.UTF_8));
        // the server sends "abc" for every chunk: right for a, wrong for b
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(200, good.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(good);
            }
        });
        http.start();
        MyApplication.webConfig.url_baseres = "http://127.0.0.1:" + http.getAddress().getPort();
        // b's expected md5 carries an .mp3 suffix, matching its Audio/b.mp3 path; either way "abc"
        // does not hash to it.
        MapDownloadTask task = task(goodMd5, badMd5 + ".mp3");

        // Both chunks run synchronously on the test thread, so the checks below need no waiting.
        new ChunkDownloader(GAME, 0).run();
        new ChunkDownloader(GAME, 1).run();

        // a's bytes verify and its state becomes 1; b's do not, so it goes back to -1 with one
        // retry counted, its bytes 9 to 12 stay zero and the task is not all ready.
        assertEquals(1, task.entries.get(0).state);
        assertEquals(-1, task.entries.get(1).state);
        assertEquals(1, task.entries.get(1).retryCount);
        assertFalse(task.isAllReady());
        byte[] file = Files.readAllBytes(new File(task.gameFilePath).toPath());
        assertArrayEquals(good, Arrays.copyOfRange(file, 6, 9));
        assertArrayEquals(new byte[3], Arrays.copyOfRange(file, 9, 12));
    }

    @Test
    public void aFileSentWithoutALengthIsReadWhole() throws Exception {
        byte[] body = new byte[3000];
        Arrays.fill(body, (byte) 7);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // A length of 0 makes HttpServer send the body chunked, so downFile must read to the
            // end of the stream to return all 3000 bytes.
            ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        http.start();
        assertArrayEquals(body, OrgWeb.downFile("http://127.0.0.1:" + http.getAddress().getPort() + "/Map.bin"));
    }
}
