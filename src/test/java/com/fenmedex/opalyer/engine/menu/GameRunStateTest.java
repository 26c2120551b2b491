package com.fenmedex.opalyer.engine.menu;

import static host.InstalledGame.keys;
import static org.junit.Assert.assertTrue;

import host.InstalledGame;
import host.Screens;
import host.Tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Leaving a game from the title's Exit (BACK twice: PlayTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunStateTest {
    @Test
    public void theTitlesExitLeavesTheGame() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "OK", "WAIT 1500"); // 读档, CG, 音乐, 设置, 退出
        assertTrue(tv.activity() == null || tv.activity().isFinishing());
    }
}
