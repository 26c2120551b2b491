/*
 * Tests the local games screen, LocalGameActivity, under Robolectric with native graphics. The
 * first test climbs from the main screen's first item to the download icon, then opens the empty
 * list with its storage line. The second test downloads the focused game from its detail page and
 * opens the list through the local reading button. It then walks the listed item's menu, first
 * through cancel and then through delete. Downloads are reset through DownloadRulesTest before and
 * after each test.
 */
package com.fenmedex.opalyer.weijing.business.localgame.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.business.download.DownloadRulesTest;
import com.fenmedex.opalyer.weijing.business.gamedetail.mvp.GameDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.Screens;
import host.Tv;

import java.io.File;

/** The local games screen: from the main screen's download icon, and with a finished game from its detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalGameActivityTest {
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

    private String text(int id) {
        return ((TextView) tv.activity().findViewById(id)).getText().toString();
    }

    @Test
    public void theDownloadIconOpensTheEmptyListWithTheStorageBar() throws Exception {
        tv = Tv.launchToMainScreen();
        tv.waitFor(() -> tv.texts().contains("师父不可以"), 10000);
        // At most four UP presses reach the header's download icon.
        for (int i = 0; i < 4 && tv.focused().getId() != R.id.download_iv; i++) tv.key("UP");
        assertEquals(tv.report(), R.id.download_iv, tv.focused().getId());
        tv.key("OK");
        tv.waitFor(() -> tv.activity() instanceof LocalGameActivity && text(R.id.sd_store_space_tv).startsWith("当前可用:"), 5000);
        assertEquals(View.VISIBLE, tv.activity().findViewById(R.id.game_empty_iv).getVisibility());
        // The whole text is compared exactly, so any change to its format or to the environment's
        // storage figures breaks the test.
        assertEquals("当前可用:6.14 GB/8.19 GB", text(R.id.sd_store_space_tv));
    }

    @Test
    public void aFinishedGameIsListedAndItsMenuCancelsOrDeletesIt() throws Exception {
        tv = Tv.launchToMainScreen();
        tv.waitFor(() -> tv.texts().contains("师父不可以"), 10000);
        tv.key("OK");
        tv.waitFor(() -> tv.activity() instanceof GameDetailActivity && tv.texts().contains("作者: 白露"), 8000);
        tv.key("OK");
        tv.waitFor(() -> text(R.id.game_detail_down_bt).equals("开始阅读"), 10000);
        // With the game finished, the first RIGHT lands on 删除, as in the detail page test, so a
        // second RIGHT is needed to reach local reading.
        tv.key("RIGHT");
        tv.key("RIGHT"); // 本地阅读
        tv.key("OK");
        tv.waitFor(() -> tv.activity() instanceof LocalGameActivity, 3000);
        RecyclerView grid = tv.activity().findViewById(R.id.recyclerView);
        // The grid holds one child for the one finished game, and the empty image is hidden.
        tv.waitFor(() -> grid.getChildCount() == 1, 3000);
        assertEquals(View.GONE, tv.activity().findViewById(R.id.game_empty_iv).getVisibility());
        assertTrue(tv.report(), tv.texts().contains("师父不可以"));

        tv.key("DOWN");
        tv.key("OK");
        assertTrue(tv.report(), tv.texts().containsAll(java.util.List.of("开始游戏", "删除", "取消")));
        // The menu lists 开始游戏, 删除 and 取消 in that order; two DOWN presses reach cancel, which
        // closes the menu and keeps the record.
        tv.key("DOWN");
        tv.key("DOWN"); // 取消
        tv.key("OK");
        assertFalse(tv.texts().contains("开始游戏"));
        assertEquals(1, DownloadManager2.getInstance().getRecords().size());
        // OK reopens the menu, one DOWN reaches delete, and 确定 confirms it; this empties the
        // records and removes the 432923 folder.
        tv.key("OK");
        tv.key("DOWN"); // 删除
        tv.key("OK");
        tv.key("OK"); // 确定
        tv.waitFor(() -> tv.activity().findViewById(R.id.game_empty_iv).getVisibility() == View.VISIBLE, 3000);
        assertTrue(DownloadManager2.getInstance().getRecords().isEmpty());
        assertFalse(new File(OrgConfigPath.PathBase + "432923").exists());
    }
}
