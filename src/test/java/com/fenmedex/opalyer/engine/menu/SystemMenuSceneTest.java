package com.fenmedex.opalyer.engine.menu;

import static host.InstalledGame.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.SoundPlayer;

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

/** The settings (system menu, System): auto and the BGM volume with the remote; they last into the next start and the next launch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemMenuSceneTest {
    static float musicVolume() throws ReflectiveOperationException {
        java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("musicPlayer");
        f.setAccessible(true);
        return shadowOf((MediaPlayer) f.get(null)).getLeftVolume();
    }

    @Test
    public void leftRightMoveTheVolumeAndAutoAndTheSettingsLastIntoTheNextStart() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "OK", "MENU", "DOWN", "DOWN", "DOWN", "DOWN", "OK");
        assertEquals(SystemMenuScene.class, Game.scene.getClass());
        keys(tv, "OK", "LEFT");                        // the TV notice; full/window: TV only
        assertEquals("当前电视模式只支持全屏", ShadowToast.getTextOfLatestToast());
        keys(tv, "DOWN", "RIGHT");                     // auto: on
        assertTrue(GameState.saveData.flagA);
        keys(tv, "DOWN", "LEFT", "LEFT");              // BGM: 100 - 2 x 3
        assertEquals(94, GameState.saveData.bgmVolume);
        float story = SoundPlayer.bgmVolume / 100f;    // the story's own volume for its music
        assertEquals(0.94f * story, musicVolume(), 0.011f);

        keys(tv, "DOWN", "DOWN", "DOWN", "OK");        // SE, voice, title: back to the title
        assertEquals(TitleScene.class, Game.scene.getClass());
        keys(tv, "OK");                                // a new start
        assertEquals(GameRunState.class, Game.scene.getClass());
        assertEquals(94, GameState.saveData.bgmVolume);
        assertTrue(GameState.saveData.flagA);
        assertEquals(0.94f * SoundPlayer.bgmVolume / 100f, musicVolume(), 0.011f);

        InstalledGame.start();                         // the game leaves and starts again
        assertEquals(94, GameState.saveData.bgmVolume);
    }
}
