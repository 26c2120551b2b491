package app.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * The items drawn together in one frame of an animation.
 */
public class FrameSequence {

    private final List<ItemRecord> items = new ArrayList<>();

    public void addItem(ItemRecord item) {
        items.add(item);
    }

    public List<ItemRecord> getItems() {
        return items;
    }

    /**
     * Each texture name once, in first-seen order.
     */
    public List<String> getTextureNames() {
        List<String> names = new ArrayList<>();
        for (ItemRecord item : items) {
            if (!names.contains(item.textureName)) {
                names.add(item.textureName);
            }
        }
        return names;
    }
}
