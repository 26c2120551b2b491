/*
 * Runs the app under Robolectric with the TV screen qualifiers and checks its start-up path. That
 * covers the splash and its two welcome pages, then the main screen with its tabs, catalog games
 * and key-driven focus. It also covers the two ways of leaving and the version check against
 * PlatformServer. Most tests start from Tv.launchToMainScreen and press remote keys by name. The
 * update tests start a server on port 80 and set its offered version before launching, so the
 * check at start-up sees the offer. The server is stopped after every test.
 */
package com.fenmedex.opalyer.weijing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.view.View;

import host.Screens;
import host.Tv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.engine.core.Game;

import stubs.server.PlatformServer;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

/** The start: splash, the first boot's welcome pages, the main screen and its tabs, the exits, the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
public class StartTest {
    @After
    public void stopServer() {
        Tv.stopServer();
    }

    @Test
    public void firstBootShowsTwoWelcomePagesAndTheLastOpensTheMainScreen() throws Exception {
        Tv tv = Tv.launch();
        tv.idle(3000);
        // After 3000 ms the splash is expected to still be showing, with its pager of welcome
        // pages visible.
        SplashActivity splash = (SplashActivity) tv.activity();
        assertEquals(View.VISIBLE, splash.startVp.getVisibility());
        assertEquals(2, splash.startVp.getAdapter().getCount());
        tv.key("RIGHT");
        tv.key("OK"); // the first page has no click
        assertEquals(splash, tv.activity());
        tv.key("RIGHT");
        assertEquals(1, splash.startVp.getCurrentItem());
        tv.key("OK");
        assertTrue(tv.activity() instanceof MainActive);
    }

    @Test
    public void theMainScreenShowsTheServersGames() throws Exception {
        Tv tv = Tv.launchToMainScreen();
        assertTrue(tv.activity() instanceof MainActive);
        assertTrue(tv.texts().containsAll(List.of("首页", "分类", "精品推荐", "热门")));
        int shown = 0;
        // Counts the catalog games whose names appear among the texts; only four of them need to
        // be visible for the test to pass.
        for (PlatformServer.Game game : Tv.server.catalog) {
            if (tv.texts().contains(game.name)) shown++;
        }
        assertTrue(tv.report(), shown >= 4);
    }

    @Test
    public void rightAtTheListsEndAndLeftAndTheTabsSwitchPages() throws Exception {
        Tv tv = Tv.launchToMainScreen();
        MainActive main = (MainActive) tv.activity();
        // RIGHT is pressed up to 20 times to walk past the end of the first page's list; the press
        // that leaves the list must switch the pager to page 1 and select tab 1.
        for (int i = 0; i < 20 && main.viewPager.getCurrentItem() == 0; i++) tv.key("RIGHT");
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(main.tabHost.getTitleViewIndexAt(1).isSelected());
        tv.key("LEFT");
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTrue(main.tabHost.getTitleViewIndexAt(0).isSelected());
        main.tabHost.getTitleViewIndexAt(1).performClick();
        tv.idle(300);
        assertEquals(1, main.viewPager.getCurrentItem());
    }

    @Test
    public void theFocusMovesOverTheListsAndUpToTheDownloadIcon() throws Exception {
        Tv tv = Tv.launchToMainScreen();
        View first = tv.focused();
        assertEquals(R.id.reflect_itemview, first.getId());
        tv.key("RIGHT");
        assertNotEquals(first, tv.focused());
        assertEquals(R.id.reflect_itemview, tv.focused().getId());
        // Up to four UP presses climb from the list rows to the download icon in the header.
        for (int i = 0; i < 4 && tv.focused().getId() != R.id.download_iv; i++) tv.key("UP");
        assertEquals(R.id.download_iv, tv.focused().getId());
    }

    @Test
    public void backOnTheSplashAsksWhetherToLeave() throws Exception {
        Tv tv = Tv.launch();
        tv.key("BACK");
        // BACK on the splash opens a confirmation dialog with 确定 and 取消 instead of ending the app.
        assertTrue(tv.texts().containsAll(List.of("是否退出示例互动阅读？", "确定", "取消")));
        assertTrue(tv.activity() instanceof SplashActivity);
    }

    @Test
    public void backTwiceWithinTwoSecondsOnTheMainScreenEndsTheApp() throws Exception {
        Tv tv = Tv.launchToMainScreen();
        tv.key("BACK");
        // The first BACK only shows this toast; a second one within two seconds ends the app,
        // which ShadowProcess records as a kill of this process.
        assertEquals("再按一次退出键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(tv.ended);
        tv.key("BACK");
        assertTrue(tv.ended);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialogAndOkDownloadsTheApk() throws Exception {
        // The server is started and given the newer version before launch, because the check runs
        // while the main screen opens.
        Tv.server = PlatformServer.start(80);
        Tv.server.offeredVersion = "1.2.0";
        Tv tv = Tv.launchToMainScreen();
        assertTrue(tv.report(), tv.texts().containsAll(List.of("发现新版本", "更新", "取消")));
        // RIGHT is pressed at most three times, stopping once the report contains the quoted 更新
        // label, and then OK starts the download.
        for (int i = 0; i < 3 && !tv.report().contains("\"更新\""); i++) tv.key("RIGHT");
        tv.key("OK");
        // The downloaded file is opened as a zip, and its version.txt must hold the offered
        // version followed by a newline.
        File apk = new File(Environment.getExternalStorageDirectory(), "orgDownload/shiliAlone.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("1.2.0\n", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void anUpdateWhosePathIsNotAsciiIsRequestedEncoded() {
        Tv.host();
        Game.context = RuntimeEnvironment.getApplication();
        // Game.context is set by hand because no activity is launched; the download is only
        // queued, and the test reads it back from ShadowDownloadManager's static requestMap by
        // reflection.
        new ApkDownloader(Game.context, new Handler()).downloadApk("http://www.gamevendor.example/download/更新.apk");
        Map<Long, DownloadManager.Request> queue = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        // The non-ASCII file name must reach the download request percent-encoded byte by byte,
        // exactly as in the expected URI, while the ASCII parts stay unchanged.
        assertEquals("http://www.gamevendor.example/download/%B8%FC%D0%C2.apk", shadowOf(queue.values().iterator().next()).getUri().toString());
    }

    @Test
    public void aNewerVersionWithMorePartsThanTheInstalledOneShowsTheUpdateDialog() throws Exception {
        Tv.server = PlatformServer.start(80);
        Tv.server.offeredVersion = "1.0.0.1"; // the app is 1.0.0
        Tv tv = Tv.launchToMainScreen();
        assertTrue(tv.report(), tv.texts().contains("发现新版本"));
    }

    @Test
    public void withTheServerDownTheHomeTabShowsItsNetworkFailureDialog() throws Exception {
        // With no server running, the home tab's request fails; after 4000 ms the main screen must
        // be up and showing the failure text.
        Tv tv = Tv.launchWithoutServer();
        tv.idle(4000);
        assertTrue(tv.activity() instanceof MainActive);
        assertTrue(tv.report(), tv.texts().contains("网络连接失败，请检查您的网络"));
    }
}
