package com.fenmedex.opalyer.weijing.business.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.business.download.cache.MapDownloadTask;
import com.fenmedex.opalyer.weijing.business.download.cache.MapEntry;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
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
import java.util.ArrayList;
import java.util.Arrays;

/** The rules the downloads rest on: chunk verification, the status file and the restore of unfinished downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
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
        for (MapDownloadTask t : m.getTasks().values()) t.mapFlag = 2;
        if (!m.getTasks().isEmpty()) Thread.sleep(1500); // the chunks under way end, the runners wait
        for (DownloadWorker w : m.getWorkers().values()) if (w.executor != null) w.shutdown();
        Field f = DownloadManager2.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void stop() throws Exception {
        if (http != null) http.stop(0);
        freshDownloads();
    }

    /** A task of two entries, a and b, pending, in a new game folder. */
    private MapDownloadTask task(String md5a, String md5b) throws Exception {
        freshDownloads();
        MapDownloadTask task = new MapDownloadTask("guid", "3", "名", "简介", "http://img.example/c.jpg", GAME, "0", "作者", 1200, "http://img.example/c.jpg");
        task.entries.add(new MapEntry("Data/a.bin", md5a, 3, -1, 6));
        task.entries.add(new MapEntry("Audio/b.mp3", md5b, 3, -1, 9));
        new File(task.localDir).mkdirs();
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
        MapDownloadTask task = task(goodMd5, badMd5 + ".mp3");

        new ChunkDownloader(GAME, 0).run();
        new ChunkDownloader(GAME, 1).run();

        assertEquals(1, task.entries.get(0).state);
        assertEquals(-1, task.entries.get(1).state);
        assertEquals(1, task.entries.get(1).retryCount);
        assertFalse(task.isAllReady());
        byte[] file = Files.readAllBytes(new File(task.gameFilePath).toPath());
        assertArrayEquals(good, Arrays.copyOfRange(file, 6, 9));
        assertArrayEquals(new byte[3], Arrays.copyOfRange(file, 9, 12));
    }

    @Test
    public void theStatusFileKeepsTheGameAndRestoresUnfinishedEntriesAsPending() throws Exception {
        MapDownloadTask task = task("0cc175b9c0f1b6a831c399e269772661", "92eb5ffee6ae2fec3ad71c777531578f");
        Files.write(new File(task.localDir + "map.oge").toPath(), new byte[0]);
        task.entries.get(0).state = 1;
        task.entries.get(1).state = 0; // was downloading when the status was saved
        task.saveStatus();

        MapDownloadTask read = new MapDownloadTask(task.localDir + "down.status");
        assertTrue(read.fileExists);
        assertEquals(GAME, read.gameType);
        assertEquals("名", read.gameName);
        assertEquals(task.gameFilePath, read.gameFilePath);
        assertEquals("作者", read.appVersion);
        assertEquals(1200, read.versionCode);
        assertEquals("http://img.example/c.jpg", read.extraInfo);
        assertEquals(1, read.entries.get(0).state);
        assertEquals(-1, read.entries.get(1).state);
        assertEquals(9, read.entries.get(1).checksum);
        assertEquals(3, read.enabledSize);
    }

    @Test
    public void anUnfinishedDownloadIsRestoredPausedAtStart() throws Exception {
        MapDownloadTask task = task("0cc175b9c0f1b6a831c399e269772661", "92eb5ffee6ae2fec3ad71c777531578f");
        task.entries.get(0).state = 1;
        task.saveStatus();
        forgetDownloads();
        // map.oge: the index the download wrote
        ArrayList<Byte> index = new ArrayList<>();
        BinaryReader.append("ORGRES", index);
        BinaryReader.append(3, index);
        BinaryReader.append(2, index);
        for (MapEntry e : task.entries) {
            BinaryReader.appendText(e.relativePath, index);
            BinaryReader.appendText(e.md5, index);
            BinaryReader.append(e.size, index);
            BinaryReader.append(e.checksum, index);
        }
        BinaryReader.writeFile(task.localDir + "map.oge", index);

        DownloadManager2.getInstance().restoreDownloads();
        DownloadManager2.getInstance().loadRecords();

        assertEquals(1, DownloadManager2.getInstance().getDownloadState(GAME));
        MapDownloadTask restored = DownloadManager2.getInstance().getTasks().get(GAME);
        assertEquals(2, restored.mapFlag);
        assertEquals(-1, restored.entries.get(1).state);
        assertTrue(DownloadManager2.getInstance().getRecords().isEmpty());
    }
}
