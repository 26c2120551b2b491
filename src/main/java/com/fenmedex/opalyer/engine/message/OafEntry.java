/*
 * Wraps one on-screen image for the message layer, either an animation passed in or, when none is
 * given, a static sprite loaded from the Oafs folder. Only one of the two is created, and each
 * setter writes to the animation if it exists and otherwise to the static sprite. show and reset
 * act only on the animation, so a static entry ignores them. After release both are null and every
 * setter does nothing.
 */
package com.fenmedex.opalyer.engine.message;

import app.engine.core.AnimatedSprite;
import app.engine.core.Sprite;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

public class OafEntry {

    public String name;
    public String fileName;
    public String tag;
    public Sprite sprite;
    public AnimatedSprite animated;

    /**
     * layer is used only for the static sprite; a passed-in animation keeps whatever layer it
     * already has.
     */
    public OafEntry(AnimatedSprite animatedSprite, String name, String fileName, String tag, int layer) {
        this.name = name;
        this.fileName = fileName;
        this.tag = tag;
        this.animated = animatedSprite;
        // Without an animation, fall back to a static image from the Oafs folder
        if (animated == null) {
            // GameState.engineCore must already be set, since its viewport is read here for every
            // static entry.
            sprite = new Sprite(ImageUtils.loadBitmap("Graphics/Oafs/" + fileName), GameState.engineCore.viewport);
            sprite.setLayer(layer);
        }
    }

    public void release() {
        if (animated != null) {
            animated.release();
            // Nulling each field means a second release or dispose does nothing, and later setters
            // no longer touch the freed objects.
            animated = null;
        }
        if (sprite != null) {
            sprite.dispose();
            sprite = null;
        }
    }

    public void show() {
        if (animated != null) {
            animated.showFrames();
        }
    }

    public void reset() {
        if (animated != null) {
            animated.resetFrames();
        }
    }

    public void setX(int x) {
        if (animated != null) {
            animated.x = x;
        } else if (sprite != null) {
            sprite.x = x;
        }
    }

    public void setY(int y) {
        if (animated != null) {
            animated.y = y;
        } else if (sprite != null) {
            sprite.y = y;
        }
    }

    public void setZoomX(float x) {
        if (animated != null) {
            animated.zoomX = x;
        } else if (sprite != null) {
            sprite.zoomX = x;
        }
    }

    public void setZoomY(float y) {
        if (animated != null) {
            animated.zoomY = y;
        } else if (sprite != null) {
            sprite.zoomY = y;
        }
    }

    public void setOpacity(float alpha) {
        if (animated != null) {
            animated.opacity = alpha;
        } else if (sprite != null) {
            sprite.opacity = alpha;
        }
    }

    public void setVisible(boolean visible) {
        if (animated != null) {
            animated.visible = visible;
        } else if (sprite != null) {
            sprite.visible = visible;
        }
    }

    public void setMirrored(boolean mirrored) {
        if (animated != null) {
            animated.setMirrored(mirrored);
        } else if (sprite != null) {
            // The static sprite takes a numeric mirror mode instead of a flag: 2 when mirrored, 0
            // when not.
            sprite.mirror = mirrored ? 2 : 0;
        }
    }

    // The script's names: an entry tagged with the speaker's name moves (reset) while that
    // speaker's text is typed, and plays to its end (show) once the text is complete.
    public void pause() {
        reset();
    }

    public void resume() {
        show();
    }

    /**
     * Alias of setMirrored under the name the script uses, as dispose is for release.
     */
    public void setMirror(boolean mirrored) {
        setMirrored(mirrored);
    }

    public void dispose() {
        release();
    }
}
