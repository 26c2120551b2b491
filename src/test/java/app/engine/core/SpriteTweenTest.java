/*
 * Checks that moveTo, fadeTo and setZoom, each given 10 frames, advance in even steps on every
 * Game.update and stop at their targets.
 */
package app.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteTweenTest {
    private final Sprite sprite = new Sprite(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

    @After
    public void tearDown() {
        sprite.dispose();
    }

    @Test
    public void movesFadesAndZoomsToItsTargetOverTheGivenFrames() {
        // Clears any scene left by another test before driving frames.
        Game.scene = null;
        sprite.moveTo(100, 50, 10);
        sprite.fadeTo(0f, 10);
        sprite.setZoom(2f, 10);
        for (int i = 0; i < 5; i++) Game.update();
        // Halfway, after 5 of 10 frames: x going from 0 to 100 gives 50, y from 0 to 50 gives 25,
        // opacity from 1 to 0 gives 0.5, and zoom from 1 to 2 gives 1.5.
        assertEquals(50, sprite.x);
        assertEquals(25, sprite.y);
        assertEquals(0.5f, sprite.opacity, 0.001f);
        assertEquals(1.5f, sprite.zoomX, 0.001f);
        assertTrue(sprite.isMoving());
        assertEquals(100, sprite.getTargetX());

        for (int i = 0; i < 5; i++) Game.update();
        assertEquals(100, sprite.x);
        assertEquals(50, sprite.y);
        assertEquals(0f, sprite.opacity, 0.001f);
        assertEquals(2f, sprite.zoomY, 0.001f);
        assertFalse(sprite.isMoving() || sprite.isFading() || sprite.isZooming());
        // One more frame after the end leaves x at its target, with no overshoot.
        Game.update();
        assertEquals(100, sprite.x);
    }
}
