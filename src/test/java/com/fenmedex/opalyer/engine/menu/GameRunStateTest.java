/*
 * Drives the installed sample game with remote keys and checks how a game is left or started. A
 * first BACK in the story only shows a toast; a second one finishes the activity. The title's Exit
 * also finishes it and puts the game's gindex in the result intent. A game whose sceneIndex is 103
 * must still start its story from the title.
 */
package com.fenmedex.opalyer.engine.menu;

import static host.InstalledGame.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenmedex.opalyer.engine.util.GameState;

import host.InstalledGame;
import host.Screens;
import host.Tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.engine.core.Game;

/** Leaving a game: BACK asks to press again, a second BACK leaves; the title's Exit leaves too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunStateTest {
    @Test
    public void backAsksToPressAgainAndASecondBackLeavesTheGame() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "OK", "BACK");
        // A first BACK only shows this toast, and the scene stays GameRunState.
        assertEquals("再按一次退出键退出游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(GameRunState.class, Game.scene.getClass());
        keys(tv, "BACK", "WAIT 1500");
        // After the wait the activity may already be gone or only finishing; either counts as
        // having left.
        assertTrue(tv.activity() == null || tv.activity().isFinishing());
    }

    @Test
    public void aGameOfAnOlderFormatStartsItsStory() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        // Set before the title's OK, so the start takes the path for format 103.
        GameState.sceneIndex = 103;                    // as a game of format 103 sets it: it has no choice menu
        keys(tv, "OK", "WAIT 1000");                   // 开始
        assertEquals(GameRunState.class, Game.scene.getClass());
        assertTrue(GameState.engineCore.messageWindows[0].frameSprite.visible);
    }

    @Test
    public void theTitlesExitLeavesTheGame() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        // Kept before leaving, because tv.activity() may turn null, and the result intent is read
        // from this activity.
        Activity player = tv.activity();
        keys(tv, "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "OK", "WAIT 1500"); // 读档, CG, 音乐, 设置, 退出
        assertTrue(tv.activity() == null || tv.activity().isFinishing());
        // the launcher is told which game ended
        assertEquals(InstalledGame.GINDEX, shadowOf(player).getResultIntent().getIntExtra("gindex", -1));
    }
}
