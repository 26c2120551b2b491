/*
 * Reaches the story's custom page with CgGalleryTest.toPage and presses its buttons. Quick save
 * writes save2.oge and delete removes it, while the story cursor stays put. BACK then returns to
 * GameRunState, and the story's next line enters the message history. A second test sets
 * eventCount to the number of system events, so MENU asks for a page past the last and the game
 * stays in the story.
 */
package com.fenmedex.opalyer.engine.menu;

import static host.InstalledGame.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.File;

import app.engine.core.Game;

/** The story's custom page: its buttons run their commands (a quick save, deleting it), BACK returns to the game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectSceneTest {
    @Test
    public void buttonsQuickSaveAndDeleteASlotAndBackReturnsToTheStory() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        CgGalleryTest.toPage(tv);
        assertEquals(SelectScene.class, Game.scene.getClass());
        // Slot 3 is stored as file index 2, one less than the slot number.
        File slot = new File(GameState.basePath + "save2.oge");
        int cursor = GameState.scriptData.cursor;
        keys(tv, "RIGHT", "RIGHT", "OK");              // 快速存档: slot 3 (file 2)
        assertTrue(slot.exists());
        keys(tv, "RIGHT", "OK");                       // 删除存档
        assertFalse(slot.exists());
        // Neither button moved the story cursor.
        assertEquals(cursor, GameState.scriptData.cursor);

        keys(tv, "BACK");                              // the story goes on with its next line
        assertEquals(GameRunState.class, Game.scene.getClass());
        // The line after the page reached the message history, so the story went on.
        assertTrue(GameState.saveData.messageHistory.messages.contains("故事到这里就结束了，谢谢游玩。"));
    }

    @Test
    public void aMenuPageTheGameLacksGoesBackToTheStory() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        InstalledGame.newGame(tv);
        // The page MENU opens is past the last system event, so none exists and the scene must
        // stay GameRunState.
        GameState.gameProject.config.eventCount = GameState.gameProject.systemData.events.length; // MENU opens a page past the last
        keys(tv, "MENU");
        assertEquals(GameRunState.class, Game.scene.getClass());
    }
}
