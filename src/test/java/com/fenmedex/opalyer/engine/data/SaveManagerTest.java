/*
 * Saves the running sample game to slot 4, changes its state, loads slot 4 again and checks what
 * comes back. The checks cover the story cursor, switch 1, pictures 1 and 2, the music path, and
 * the track volume. The player's bgmVolume setting must stay as it was set after the save. Two
 * more tests save a story label with a percent sign and a cursor past the last command.
 */
package com.fenmedex.opalyer.engine.data;

import static host.InstalledGame.keys;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

import java.util.Hashtable;

/** A save file's round trip, with the sample game running: header, story position, variables, pictures, music and its volume (not the player's setting). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveManagerTest {
    @Test
    public void aSlotReadsBackWhatWasWrittenAndAMissingSlotReadsAsNone() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "OK", "OK", "OK", "OK", "DOWN", "OK"); // the choice 向右走: switch 1 = 2
        // The story position at save time, compared again after the load.
        int cursor = GameState.scriptData.cursor;
        SaveManager.saveGame(4);
        // The track volume in use when saving; after the load SoundPlayer.bgmVolume must return to
        // it, even though it is set to 0 below.
        int trackVolume = SoundPlayer.bgmVolume;
        String[] info = SaveManager.readSaveInfo(4);
        // info[0] is the save time as two-digit fields "dd/dd/dd dd:dd"; info[1] is the label and
        // a number, "序章|0".
        assertTrue(info[0], info[0].matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals("序章|0", info[1]);

        keys(tv, "OK", "OK");                          // the star
        // State the load must undo: switch 1 from 2 to 7, and no music.
        GameState.saveData.switchTable.set(1, 7);
        GameState.saveData.bgmPath = "";
        GameState.saveData.bgmVolume = 50;             // the player's setting, which a save does not hold
        SoundPlayer.bgmVolume = 0;
        assertTrue(SaveManager.loadGame(4));
        keys(tv, "WAIT 1000");                         // the story shows the saved line again
        assertEquals(cursor, GameState.scriptData.cursor);
        assertEquals(2, GameState.saveData.switchTable.get(1));
        assertTrue(GameState.engineCore.pictures[1].visible);
        assertEquals("Graphics/Background/room.png", ((Hashtable<?, ?>) GameState.engineCore.pictures[1].userData).get("path"));
        assertFalse(GameState.engineCore.pictures[2].visible);
        assertEquals("Audio/BGM/story.mp3", GameState.saveData.bgmPath);
        assertEquals(trackVolume, SoundPlayer.bgmVolume);
        assertEquals(50, GameState.saveData.bgmVolume);

        // Slot 5 was never written, so readSaveInfo gives null and loadGame false. loadGameSlot
        // reports 2 for it, and readSaveInfoSlot(4, false) gives the same info as readSaveInfo(4).
        assertNull(SaveManager.readSaveInfo(5));
        assertFalse(SaveManager.loadGame(5));
        assertEquals(2, SaveManager.loadGameSlot(5, false));
        assertArrayEquals(info, SaveManager.readSaveInfoSlot(4, false));
    }

    @Test
    public void aStoryNameWithAPercentSignIsSavedAsItIs() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "OK");
        // The label is written and read back in info[1] with its percent sign unchanged.
        GameState.scriptData.currentLabel = "100%好感";
        SaveManager.saveGame(4);
        assertEquals("100%好感", SaveManager.readSaveInfo(4)[1]);
    }

    @Test
    public void aSaveMadeAtTheEndOfAStoryLoads() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "OK");
        // A cursor equal to events.length, one past the last index, must still save and load.
        GameState.scriptData.cursor = GameState.scriptData.events.length; // as step leaves it after the last command
        SaveManager.saveGame(4);
        assertTrue(SaveManager.loadGame(4));
    }
}
