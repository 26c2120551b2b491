/*
 * Advances the sample game with nine OK presses, then opens the text log from the system menu's
 * third entry. The log's private fields are read through InstalledGame.field: the collected lines,
 * the scroll area and its lowest scroll bound. UP and DOWN each move the scroll by 100, and BACK
 * returns to the story with the dialogue box visible again.
 */
package com.fenmedex.opalyer.engine.menu;

import static host.InstalledGame.field;
import static host.InstalledGame.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmedex.opalyer.engine.util.GameState;

import host.InstalledGame;
import host.Screens;
import host.Tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.engine.core.Game;
import app.engine.core.ScrollArea;

/** The text log (system menu, Replay): the lines shown so far, scrolled with UP and DOWN. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLogMenuTest {
    @Test
    public void replayShowsTheLinesSoFarAndUpDownScrollThem() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "OK", "OK", "OK", "OK", "OK", "OK", "OK", "OK", "OK"); // to "星星不见了。"
        keys(tv, "MENU", "DOWN", "DOWN", "OK");
        assertEquals(TextLogMenu.class, Game.scene.getClass());
        List<String> lines = field(Game.scene, "lines");
        assertTrue(lines.toString(), lines.contains("欢迎来到示例游戏。") && lines.contains("星星慢慢飞向右边。"));

        // The pane's scrollY is compared with minScroll, the bound the log computes for showing
        // its last lines.
        ScrollArea pane = field(Game.scene, "scrollPane");
        int end = field(Game.scene, "minScroll");
        // A negative bound means the lines are taller than the view, so there is room for UP to
        // move the pane at all.
        assertTrue(end < 0);
        assertEquals(end, pane.scrollY);   // opens at the last lines
        keys(tv, "UP");
        // UP raises scrollY by one 100 step toward the first lines, and DOWN brings it back
        // exactly to the bound.
        assertEquals(end + 100, pane.scrollY);
        keys(tv, "DOWN");
        assertEquals(end, pane.scrollY);
        keys(tv, "BACK");
        assertEquals(GameRunState.class, Game.scene.getClass());
        assertTrue(GameState.engineCore.messageWindows[0].frameSprite.visible); // the dialogue box is back
    }
}
