/*
 * Drives the installed sample game with remote keys to check the in-game system menu. OK leaves
 * the first screen, MENU opens SystemMenu and BACK returns to GameRunState. The fourth entry then
 * flips the auto flag in the save data.
 */
package com.fenmedex.opalyer.engine.menu;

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

import app.engine.core.Game;

/** The in-game system menu (MENU): it opens and closes with the remote, and its Auto entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemMenuTest {
    @Test
    public void menuOpensTheSystemMenuBackClosesItAndAutoTurnsAutoPlayOn() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "OK", "MENU");
        assertEquals(SystemMenu.class, Game.scene.getClass());
        keys(tv, "BACK");
        assertEquals(GameRunState.class, Game.scene.getClass());

        // The flag is read before the press rather than assumed off, so the check holds whatever
        // value the flag starts with.
        boolean auto = GameState.saveData.flagA;
        keys(tv, "MENU", "DOWN", "DOWN", "DOWN", "OK"); // Save, Load, Replay, Auto
        assertEquals(GameRunState.class, Game.scene.getClass());
        assertTrue(GameState.saveData.flagA != auto);
    }
}
