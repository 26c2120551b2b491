/*
 * Drives the app on a TV-sized Robolectric screen from launch to a game's detail page with D-pad
 * keys alone. It waits for the main screen's content, moves the view pager off its first page, and
 * opens the focused tag. It then checks the tag screen's title and grid, and opens a game.
 */
package com.fenmedex.opalyer.weijing.business.taggames.mvp;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.business.gamedetail.mvp.GameDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.Screens;
import host.Tv;


/** A tag of the 分类 page: its games, and a game's detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagGamesActivityTest {
    private Tv tv;

    /**
     * JUnit runs this after every test, failed ones included, so the server started by
     * launchToMainScreen never carries over into the next test.
     */
    @After
    public void stop() {
        Tv.stopServer();
    }

    @Test
    public void theTagShowsItsGamesAndOpensOne() throws Exception {
        tv = Tv.launchToMainScreen();
        tv.waitFor(() -> tv.texts().contains("师父不可以"), 10000);
        tv.idle(1500);
        ViewPager pager = tv.activity().findViewById(R.id.viewpager);
        // The loop stops as soon as the pager leaves page 0; the cap of 30 presses keeps a stuck
        // focus from looping forever.
        for (int i = 0; i < 30 && pager.getCurrentItem() == 0; i++) tv.key("RIGHT"); // past the list's end, to 分类
        tv.idle(1000);
        tv.key("OK");
        tv.waitFor(() -> tv.activity() instanceof TagGamesActivity, 3000);
        // The 9 in the title is the same count that the grid's adapter must reach below.
        assertEquals("热门（9）", ((TextView) tv.activity().findViewById(R.id.tag_games_title_tv)).getText().toString());
        RecyclerView grid = tv.activity().findViewById(R.id.recyclerView);
        // The grid's adapter arrives later, so count and focus are polled; focus on the grid is
        // what lets the next OK act on it.
        tv.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 9 && grid.hasFocus(), 3000);

        tv.key("OK");
        tv.waitFor(() -> tv.activity() instanceof GameDetailActivity && tv.texts().contains("作者: 小橘"), 8000);
    }
}
