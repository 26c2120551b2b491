package com.fenmedex.opalyer.engine.story.message;

import app.engine.core.AnimatedSprite;
import app.engine.core.Sprite;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

/**
 * Holds either an animated sprite or a static image. Every setter writes to the animated one when
 * it exists, otherwise to the static sprite.
 */
public class OafSprite {

    public String name;
    public String fileName;
    public String tag;
    public Sprite sprite;
    public AnimatedSprite animated;

    /**
     * layer is used only for the static fallback; an animated sprite keeps whatever layer it
     * already has.
     */
    public OafSprite(AnimatedSprite animatedSprite, String name, String fileName, String tag, int layer) {
        this.name = name;
        this.fileName = fileName;
        this.tag = tag;
        this.animated = animatedSprite;
        // Without an animation, fall back to a static image from the Oafs folder
        if (animated == null) {
            sprite = new Sprite(ImageUtils.loadBitmap("Graphics/Oafs/" + fileName), GameState.engineCore.viewport);
            sprite.setLayer(layer);
        }
    }

    /**
     * Both references are nulled after dispose, so a second call does nothing and later setters
     * become no-ops.
     */
    public void release() {
        if (animated != null) {
            animated.dispose();
            animated = null;
        }
        if (sprite != null) {
            sprite.dispose();
            sprite = null;
        }
    }

    /**
     * Only the animated form has anything to play; a static image ignores show and reset.
     */
    public void show() {
        if (animated != null) {
            animated.show();
        }
    }

    public void reset() {
        if (animated != null) {
            animated.reset();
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

    public void setAlpha(float alpha) {
        if (animated != null) {
            animated.opacity = alpha;
        } else if (sprite != null) {
            sprite.opacity = alpha;
        }
    }

    /**
     * visibleState uses 2 for shown and 0 for hidden.
     */
    public void setVisible(boolean visible) {
        if (animated != null) {
            animated.visibleState = visible ? 2 : 0;
        } else if (sprite != null) {
            sprite.visibleState = visible ? 2 : 0;
        }
    }
}
