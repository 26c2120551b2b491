/*
 * Plays the sample game with remote keys through the system menu and the title to save into slots
 * and load from them. It checks the save files on disk, the story cursor, switch 1, the pictures
 * and the music. TO_CHOSEN brings each test to the same point after the choice. story() and
 * staticBgm() read the private fields sceneId and SoundPlayer.currentBgm by reflection. The last
 * test changes CloudState's free-period fields around a save to show that the slot is then
 * refused.
 */
package com.fenmedex.opalyer.engine.menu;

import static host.InstalledGame.field;
import static host.InstalledGame.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenmedex.opalyer.engine.cloud.CloudState;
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
import app.engine.core.SpriteFrame;

/** Saving and loading through the save slots, with the remote, in the sample game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSlotScreenTest {
    /** From the title: new game, three lines, the choice 向右走 (switch 1 = 2), its line. */
    static final String[] TO_CHOSEN = {"OK", "OK", "OK", "OK", "DOWN", "OK"};

    /**
     * Reads the private sceneId of the running script through InstalledGame.field.
     */
    static int story() throws ReflectiveOperationException {
        return InstalledGame.<Integer>field(GameState.scriptData, "sceneId");
    }

    @Test
    public void keysSaveInASlotGoOnAndLoadTheSlotWhereTheStoryWas() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, TO_CHOSEN);
        int cursor = GameState.scriptData.cursor;
        // Slot 0 is written as save0.oge under basePath, and the scene returns to the story.
        keys(tv, "MENU", "OK", "OK");                  // system menu, Save, slot 0
        assertEquals(GameRunState.class, Game.scene.getClass());
        assertTrue(new File(GameState.basePath + "save0.oge").exists());

        // Moves past the saved point: the star picture appears and the cursor moves on, so the
        // load has something to undo.
        keys(tv, "OK", "OK");                          // on: the star is shown
        assertTrue(GameState.engineCore.pictures[2].visible);
        assertTrue(GameState.scriptData.cursor > cursor);
        // Cleared, so the load must bring back the chosen value 2.
        GameState.saveData.switchTable.set(1, 0);

        keys(tv, "MENU", "DOWN", "OK");                // system menu, Load
        SpriteFrame slot = InstalledGame.<SpriteFrame[]>field(Game.scene, "slotButtons")[0];
        String shown = slot.layer.getText();
        // (?s) lets the pattern cross line breaks in the slot's text, which must hold a "dd/dd/dd
        // dd:dd" time and the story name 序章.
        assertTrue(shown, shown.matches("(?s).*\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d.*") && shown.contains("序章"));

        keys(tv, "OK");                                // slot 0
        assertEquals(GameRunState.class, Game.scene.getClass());
        // The load returns to story 1 and its saved cursor.
        assertEquals(1, story());
        assertEquals(cursor, GameState.scriptData.cursor);
        assertEquals(2, GameState.saveData.switchTable.get(1));
        assertTrue(GameState.engineCore.pictures[1].visible);
        // The star shown after the save is hidden again, since it was not visible when saving.
        assertFalse(GameState.engineCore.pictures[2].visible);
        assertEquals("Audio/BGM/story.mp3", GameState.saveData.bgmPath);
    }

    @Test
    public void continueOnTheTitleOpensTheLoadScreenAndTheSlotBringsBackItsMusic() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, TO_CHOSEN);
        // Saves in slot 0, then two BACKs leave the game; the wait lets the activity finish.
        keys(tv, "MENU", "OK", "OK", "BACK", "BACK", "WAIT 1500"); // save in slot 0, leave the game
        assertTrue(tv.activity() == null || tv.activity().isFinishing());

        // A new start finds the slot on disk.
        tv = InstalledGame.start();
        keys(tv, "DOWN", "OK");                        // title, 继续
        assertEquals(SaveSlotScreen.class, Game.scene.getClass());
        // The load screen opened from the title keeps the title music; loading the slot switches
        // to the saved story.mp3.
        assertEquals("Audio/BGM/title.mp3", staticBgm());
        keys(tv, "OK");
        assertEquals(GameRunState.class, Game.scene.getClass());
        assertEquals(2, GameState.saveData.switchTable.get(1));
        assertEquals("Audio/BGM/story.mp3", staticBgm());
    }

    @Test
    public void theSlotListHoldsTheSlotsInTheirGridAndTheBackButtonAndTheKeysGoRoundIt() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "DOWN", "OK");                        // 继续
        SpriteFrame[] slots = InstalledGame.field(Game.scene, "slotButtons");
        // Six slots and the back button at index 6. Slot 3 sits at (420, 110), and angle −1 marks
        // the back button.
        assertEquals(7, slots.length);                 // 6 slots in 2 columns (row 110, column 420), then back
        assertEquals(420, slots[3].getX());
        assertEquals(110, slots[3].getY());
        assertEquals(-1, slots[6].angle);
        assertEquals("", slots[0].layer.getText());    // no save yet: no date, no name
        // alpha marks the highlighted entry; the first slot starts highlighted.
        assertTrue(slots[0].alpha);
        keys(tv, "DOWN");
        assertTrue(slots[1].alpha && !slots[0].alpha);
        // From slot 1, UP goes to slot 0 and then wraps to the back button.
        keys(tv, "UP", "UP");                          // from the first slot round to the back button
        assertTrue(slots[6].alpha);
        keys(tv, "OK");
        assertEquals(TitleScene.class, Game.scene.getClass());
    }

    /**
     * Reflection failures are turned into AssertionError, so callers need not handle a checked
     * exception.
     */
    static String staticBgm() {
        try {
            java.lang.reflect.Field f = com.fenmedex.opalyer.engine.util.SoundPlayer.class.getDeclaredField("currentBgm");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aSlotSavedWhileTheGameWasFreeStaysLockedOnceItIsNot() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        // Saving while limitFree is true marks the slot as saved in the free period.
        CloudState.getInstance().limitFree = true;
        keys(tv, TO_CHOSEN);
        keys(tv, "MENU", "OK", "OK");                  // saved while free
        CloudState.getInstance().limitFree = false;
        // The free period is over and the flower total is below the limit of 10, so loading that
        // slot is refused.
        CloudState.getInstance().flowerLimit = 10;
        CloudState.getInstance().flowerTotal = 0;
        int cursor = GameState.scriptData.cursor;
        // Moves on two lines, then MENU, Load, slot 0.
        keys(tv, "OK", "OK", "MENU", "DOWN", "OK", "OK");
        assertEquals(SaveSlotScreen.class, Game.scene.getClass());
        assertNotNull(InstalledGame.field(Game.scene, "limitFreeDialog"));
        // The cursor did not return to the saved point: the load did not happen, and the limit
        // dialog is open instead.
        assertTrue(GameState.scriptData.cursor > cursor);
        keys(tv, "BACK");                              // closes the dialog
        // BACK closes the dialog and clears the field.
        assertEquals(null, InstalledGame.field(Game.scene, "limitFreeDialog"));
    }
}
