/*
 * Opens SearchResultActivity from the main screen with an intent carrying the key_word extra, then
 * checks the results. The helper first asserts that the package manager resolves the search action
 * to SearchResultActivity. It then starts the activity by class name and waits until the adapter
 * holds items. The tests cover three cases. The first is a two-game keyword with its author line
 * and a pull-down refresh. The second is paging, with ten results on page 1 and the eleventh
 * loaded at the list's end. The third is a failed page-2 request that is asked for again once the
 * server is back.
 */
package com.fenmedex.opalyer.weijing.business.search.SearchResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenmedex.opalyer.weijing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Screens;
import host.Tv;
import stubs.server.PlatformServer;


/** The search results of a keyword, as an intent with the key_word extra starts them: the author line, the games, a refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
public class SearchResultActivityTest {
    private Tv tv;

    @After
    public void stop() {
        Tv.stopServer();
    }

    /** From the main screen, an intent with the key_word extra opens the results of the word. */
    private SearchResultActivity search(String word) throws Exception {
        tv = Tv.launchToMainScreen();
        tv.waitFor(() -> tv.texts().contains("师父不可以"), 10000);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        Intent search = new Intent("com.fenmedex.opalyer.weijing.action.SEARCH_RESULT").putExtra("key_word", word)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(SearchResultActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(search, 0).activityInfo.name);
        // The class name is set after the resolve check, so the start itself does not depend on
        // intent filter matching.
        RuntimeEnvironment.getApplication().startActivity(search.setClassName(RuntimeEnvironment.getApplication(), SearchResultActivity.class.getName()));
        tv.waitFor(() -> tv.activity() instanceof SearchResultActivity && ((SearchResultActivity) tv.activity()).adapter.getItems().size() > 0, 8000);
        return (SearchResultActivity) tv.activity();
    }

    @Test
    public void showsTheAuthorAndTheMatchingGamesAndRefreshes() throws Exception {
        SearchResultActivity page = search("青柠");
        // 已经到底了 marks the list's end; both results fit on one page.
        tv.waitFor(() -> tv.texts().contains("已经到底了"), 3000);
        assertTrue(tv.texts().containsAll(java.util.List.of("相关作者：青柠", "与狐谋情", "仙狐缘")));
        assertEquals(2, page.adapter.getItems().size());

        View layout = page.findViewById(R.id.search_refresh_sr); // pulled down from the list's top
        long t = SystemClock.uptimeMillis();
        // A touch down at y 100, a move to y 900 and an up, all at x 200, pull the layout down;
        // after the refresh the list must still hold the same two games.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, 900, 0));
        tv.idle(1500);
        assertEquals(2, page.adapter.getItems().size());
        assertTrue(tv.texts().contains("已经到底了"));
    }

    @Test
    public void theFirstPageHoldsTenAndTheListsEndLoadsTheNext() throws Exception {
        SearchResultActivity page = search("古风"); // 11 games of the catalog
        assertEquals(10, page.adapter.getItems().size());
        // DOWN is pressed up to 12 times, stopping as soon as page 2's game is added.
        for (int i = 0; i < 12 && page.adapter.getItems().size() == 10; i++) tv.key("DOWN");
        tv.waitFor(() -> tv.texts().contains("书院十二时辰"), 3000); // page 2's one game, on the screen
        assertEquals(11, page.adapter.getItems().size());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        SearchResultActivity page = search("古风");
        // The server stops after page 1 has loaded, so the page-2 request made at the list's end
        // fails.
        Tv.stopServer();
        for (int i = 0; i < 12; i++) tv.key("DOWN"); // the list's end: page 2 fails
        Tv.server = PlatformServer.start(80);
        // UP and then DOWN back to the end must request page 2 again, which the restarted server
        // now answers.
        tv.key("UP");
        for (int i = 0; i < 4 && page.adapter.getItems().size() == 10; i++) tv.key("DOWN");
        tv.waitFor(() -> tv.texts().contains("书院十二时辰"), 3000);
    }
}
