package app.engine.core;

/**
 * Text on the screen under the name the menus use; it is a TextLayer.
 */
public class TextSprite extends TextLayer {

    public TextSprite() {
        super();
    }

    public TextSprite(ScrollArea area) {
        super(area);
    }
}
