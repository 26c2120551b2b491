/*
 * Tests the game detail page under Robolectric with native graphics, reached by pressing OK on the
 * main screen's first focused item. The tests follow the download through the button's label: 开始下载
 * before, 下载中... while running, 继续下载 when paused and 开始阅读 when done. They also follow the progress
 * bar, then check the files under OrgConfigPath.PathBase and DownloadManager2's state.
 * Tv.server.chunkDelay slows the served chunks, so a pause or a simulated restart lands
 * mid-download. Downloads are reset through DownloadRulesTest before and after every test, and the
 * server is stopped after each one.
 */
package com.fenmedex.opalyer.weijing.business.gamedetail.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.business.download.DownloadRulesTest;
import com.fenmedex.opalyer.weijing.business.localgame.mvp.LocalGameActivity;
import com.fenmedex.opalyer.weijing.util.BinaryReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.Screens;
import host.Tv;
import stubs.server.PlatformServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** The detail page from the main screen: the game, its download with pause and resume, delete, a restart, a failed load. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDetailActivityTest {
    private static final int GAME = 432923; // 师父不可以, the item focused at the start
    private Tv tv;

    @Before
    public void fresh() throws Exception {
        DownloadRulesTest.freshDownloads(); // no downloads left by tests before
    }

    @After
    public void stop() throws Exception {
        Tv.stopServer();
        DownloadRulesTest.freshDownloads();
    }

    /** From the program's start to the detail page of the focused game. */
    private void openDetail(boolean firstBoot) throws Exception {
        // The restart test passes false, so its second start goes through Tv.launch rather than
        // launchToMainScreen.
        tv = firstBoot ? Tv.launchToMainScreen() : Tv.launch();
        tv.waitFor(() -> tv.texts().contains("师父不可以"), 10000);
        tv.key("OK");
        tv.waitFor(() -> tv.activity() instanceof GameDetailActivity && tv.texts().contains("作者: 白露"), 8000);
        // The page must open with the focus on the download button, because the OK presses that
        // follow rely on it.
        assertEquals(tv.report(), R.id.game_detail_down_bt, tv.focused().getId());
    }

    /** Opens the focused game's detail page while the server is down: the page shows its retry text. */
    private void openDetailWithTheServerDown() throws Exception {
        tv = Tv.launchToMainScreen();
        tv.waitFor(() -> tv.texts().contains("师父不可以"), 10000);
        // The server stops only after the main screen has loaded, so only the detail request
        // fails.
        Tv.stopServer();
        tv.key("OK");
        tv.waitFor(() -> tv.texts().stream().anyMatch(t -> t.startsWith("按 \"ok\" 键重新加载")), 8000);
    }

    /** The bytes of the sample game's files, which the stand-in serves for this game. */
    private static long sampleSize() throws Exception {
        long size = 0;
        // Sums the sizes of the regular files under catalog/sample, walking its subfolders;
        // try-with-resources closes the Stream.
        try (Stream<Path> all = Files.walk(new File(Tv.server.dir, "catalog/sample").toPath())) {
            for (Path f : (Iterable<Path>) all::iterator) if (Files.isRegularFile(f)) size += Files.size(f);
        }
        return size;
    }

    private String button() {
        return ((TextView) tv.activity().findViewById(R.id.game_detail_down_bt)).getText().toString();
    }

    private int progress() {
        return ((ProgressBar) tv.activity().findViewById(R.id.game_detail_down_pb)).getProgress();
    }

    @Test
    public void showsTheGameThenDownloadsPausesResumesAndDeletesIt() throws Exception {
        openDetail(true);
        // The size line shows BinaryReader.formatSize applied to the sample's total, cast to int.
        assertTrue(tv.texts().containsAll(java.util.List.of("师父不可以", "大小: " + BinaryReader.formatSize((int) sampleSize()), "状态: 完结", "徒弟想要的，师父偏偏不给。")));
        assertEquals("开始下载", button());

        // 200 ms per chunk keeps the download running long enough to see progress and pause it.
        Tv.server.chunkDelay = 200;
        tv.key("OK");
        tv.waitFor(() -> progress() > 0, 8000);
        assertEquals("下载中...", button());
        assertTrue(((TextView) tv.activity().findViewById(R.id.game_detail_down_tv)).getText().toString().startsWith("已经下载"));
        tv.key("OK"); // pause
        assertEquals("继续下载", button());
        // After the pause, progress must stay the same across a further 1500 ms and remain under
        // 100.
        tv.idle(1500); // the chunks under way end
        int paused = progress();
        tv.idle(1500);
        assertEquals(paused, progress());
        assertTrue(paused < 100);

        Tv.server.chunkDelay = 0;
        tv.key("OK"); // resume
        tv.waitFor(() -> button().equals("开始阅读"), 10000);
        // The game folder is PathBase + game id + "/"; a finished download has game.in present and
        // down.status gone.
        File dir = new File(OrgConfigPath.PathBase + GAME + "/");
        assertTrue(new File(dir, "game.in").exists());
        assertFalse(new File(dir, "down.status").exists());
        // The file is expected to be 6 bytes longer than the sample; for example, a 1000-byte
        // sample gives a 1006-byte game.oge.
        assertEquals(6 + sampleSize(), new File(dir, "game.oge").length()); // the sample game's files behind a header
        // DownloadManager2 reports state 2 for this finished game; after the delete below, it
        // reports 0.
        assertEquals(2, DownloadManager2.getInstance().getDownloadState(GAME));

        tv.key("RIGHT"); // 删除
        tv.key("OK");
        tv.key("OK"); // 确定
        tv.waitFor(() -> button().equals("开始下载"), 3000);
        // The delete removes the whole game folder, not just its files.
        assertFalse(dir.exists());
        assertEquals(0, DownloadManager2.getInstance().getDownloadState(GAME));
    }

    @Test
    public void anUnfinishedDownloadResumesPausedAfterARestartAndFinishes() throws Exception {
        openDetail(true);
        Tv.server.chunkDelay = 300;
        tv.key("OK");
        tv.waitFor(() -> progress() > 0, 8000);
        // the app's process ends: its activities go, the files stay
        DownloadRulesTest.forgetDownloads();
        while (tv.activity() != null) {
            tv.activity().finish();
            tv.idle(50);
        }
        Tv.server.chunkDelay = 0;

        openDetail(false);
        // After the restart, the unfinished download is offered as 继续下载 rather than started over;
        // resuming it finishes the download and records it with versionCode equal to the game id.
        assertEquals("继续下载", button());
        tv.key("OK");
        tv.waitFor(() -> button().equals("开始阅读"), 10000);
        assertTrue(new File(OrgConfigPath.PathBase + GAME + "/game.in").exists());
        assertEquals(GAME, DownloadManager2.getInstance().getRecords().get(0).versionCode);
    }

    @Test
    public void aFailedLoadShowsTheRetryTextAndOkReloads() throws Exception {
        openDetailWithTheServerDown();
        // A new server on port 80 is up before OK is pressed, so the reload succeeds and the
        // author line appears.
        Tv.server = PlatformServer.start(80);
        tv.key("OK");
        tv.waitFor(() -> tv.texts().contains("作者: 白露"), 8000);
    }

    @Test
    public void upAndDownOnTheRetryTextKeepThePage() throws Exception {
        openDetailWithTheServerDown();
        tv.key("DOWN");
        tv.key("UP");
        // DOWN and UP pressed on the retry text must neither leave the page nor replace the retry
        // text.
        assertTrue(tv.report(), tv.activity() instanceof GameDetailActivity && tv.texts().stream().anyMatch(t -> t.startsWith("按 \"ok\" 键重新加载")));
    }

    @Test
    public void theLocalGamesButtonAndMenuOpenTheirScreens() throws Exception {
        openDetail(true);
        // MENU opens a dialog with 确定 and 取消; BACK dismisses it before RIGHT moves to the local
        // reading button.
        tv.key("MENU");
        assertTrue(tv.texts().containsAll(java.util.List.of("确定", "取消")));
        tv.key("BACK");
        tv.key("RIGHT"); // 本地阅读
        tv.key("OK");
        tv.waitFor(() -> tv.activity() instanceof LocalGameActivity, 3000);
    }
}
