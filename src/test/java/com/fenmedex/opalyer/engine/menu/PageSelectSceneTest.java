package com.fenmedex.opalyer.engine.menu;

import static host.InstalledGame.field;
import static host.InstalledGame.keys;
import static org.junit.Assert.assertEquals;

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
import app.engine.core.SpriteFrame;

/** The music room from the title: a locked entry shows as locked and does not play, an unlocked one plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageSelectSceneTest {
    @Test
    public void lockedMusicShowsLockedAndUnlockedMusicPlays() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        // the script's handle for unlocking music (no command of the engine calls it): entry 1
        GameState.saveData.heroSettings.add(1);
        keys(tv, "DOWN", "DOWN", "DOWN", "OK");        // 读档, CG, 音乐
        assertEquals(PageSelectScene.class, Game.scene.getClass());
        SpriteFrame[] items = field(Game.scene, "items");
        assertEquals("未解锁", items[0].layer.getText());
        assertEquals("故事曲", items[1].layer.getText());

        keys(tv, "OK");                                // entry 0, locked
        assertEquals("Audio/BGM/title.mp3", SaveSlotScreenTest.staticBgm());
        keys(tv, "DOWN", "OK");                        // entry 1
        assertEquals("Audio/BGM/story.mp3", SaveSlotScreenTest.staticBgm());
        keys(tv, "DOWN", "OK");                        // the back button
        assertEquals(TitleScene.class, Game.scene.getClass());
    }
}
