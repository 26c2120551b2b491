package com.fenmedex.opalyer.engine.menu;

import static host.InstalledGame.field;
import static host.InstalledGame.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

import host.InstalledGame;
import host.Screens;
import host.Tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.engine.core.Game;
import app.engine.core.ScrollArea;
import app.engine.core.SpriteFrame;

/** The CG gallery: opened by the script (OpenMenu 10003 on the story's page) and from the title. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CgGalleryTest {
    /** From the title, OK through the story up to its page (story 2 unlocks CG 0 and opens page 0). */
    static void toPage(Tv tv) {
        for (int i = 0; i < 20 && !(Game.scene instanceof SelectScene); i++) keys(tv, "OK");
    }

    @Test
    public void theUnlockedCgOpensTheLockedOneDoesNot() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        toPage(tv);
        assertEquals(SelectScene.class, Game.scene.getClass());
        keys(tv, "OK");                                // the page's first button: OpenMenu 10003
        assertEquals(CgGallery.class, Game.scene.getClass());
        SpriteFrame[] thumbnails = field(Game.scene, "thumbnails"); // CG 0's shows its own picture, not CG 1's locked one
        int river = ImageUtils.loadBitmap("Graphics/System/cg_river_S.png").getPixel(0, 0);
        assertEquals(river, thumbnails[0].getSprite().getBitmap().getPixel(100, 100));
        keys(tv, "OK");                                // CG 0
        assertTrue(InstalledGame.<Boolean>field(Game.scene, "previewShown"));
        keys(tv, "BACK", "RIGHT", "OK");               // closes it; CG 1
        assertFalse(InstalledGame.<Boolean>field(Game.scene, "previewShown"));
        keys(tv, "BACK");
        assertTrue(Game.scene instanceof SelectScene || Game.scene instanceof GameRunState);
        assertTrue(GameState.engineCore.messageWindows[0].frameSprite.visible); // the dialogue box is back
    }

    @Test
    public void theTitleOpensTheGalleryAndBackReturnsToTheTitle() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "DOWN", "DOWN", "OK");                // 读档, CG
        assertEquals(CgGallery.class, Game.scene.getClass());
        assertFalse(field(Game.scene, "previewShown"));
        keys(tv, "OK");                                // CG 0: not unlocked in a new install
        assertFalse(field(Game.scene, "previewShown"));
        keys(tv, "BACK");
        assertEquals(TitleScene.class, Game.scene.getClass());
    }

    @Test
    public void downWhenAllCgsFitKeepsTheGalleryAtTheTop() throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        keys(tv, "DOWN", "DOWN", "OK", "WAIT 500", "DOWN", "WAIT 500"); // 读档, CG; its two CGs fit in one row
        assertEquals(0, InstalledGame.<ScrollArea>field(Game.scene, "scroller").scrollY);
    }
}
