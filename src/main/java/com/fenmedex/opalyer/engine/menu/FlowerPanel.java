/*
 * Fills a SelectScene2 shop screen from GameState.gameProject.mallData, where entries are priced
 * in a currency counted in GameState.gameProject and shown with a unit suffix. loadResources loads
 * the banner, the currency image (held in preview) and the fixed trigger buttons, and
 * prepareButtons builds, for each entry, a card, a price sprite and a buy button through
 * moveSelection, bindItem and updateItem. onUpdate polls those buttons; a pressed item button sets
 * selectedIndex and onItemChosen draws a detail card with name, wrapped description and cost,
 * while onPurchase grants the selected entry through grantCard. The parallel arrays backgrounds,
 * icons, labels and buttons are indexed by entry and sized to itemCount.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;
import android.graphics.Paint;
import com.fenmedex.opalyer.engine.data.MallData2;
import com.fenmedex.opalyer.engine.data.MallItem;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.runtime.TextMetrics;
import app.engine.core.BitmapUtils;
import app.engine.core.Game;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;

public class FlowerPanel extends SelectScene2 {
    private SpriteFrame nameButton;
    private SpriteFrame confirmButton;
    /**
     * Shared mall data; every builder below reads positions, sizes and image references from its
     * entries.
     */
    private MallData2 config;

    private Sprite background2;

    @Override
    public void loadResources() {
        config = GameState.gameProject.mallData;

        // -1 means nothing is chosen; getCost and getQuota return -1 for a negative index.
        selectedIndex = -1;

        if (config.banner != null && !config.banner.isEmpty()) {
            background = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + config.banner.fileName));
        } else {
            // A missing image ref gets a 1x1 empty sprite, so the positioning code after it always
            // has a sprite to work on.
            background = new Sprite(BitmapUtils.createEmpty(1, 1));
        }
        background.setLayer(6000);

        if (config.background != null && !config.background.isEmpty()) {
            preview = ImageUtils.loadBitmap("Graphics/UI/" + config.background.fileName);
        }

        if (config.icon != null && !config.icon.isEmpty()) {
            focusSprite = new Sprite(ImageUtils.loadBitmap("Graphics/Half/" + config.icon.fileName));
        } else {
            focusSprite = new Sprite(BitmapUtils.createEmpty(1, 1));
        }

        // Anchors the icon to the bottom-right corner of the screen.
        focusSprite.x = Game.width - focusSprite.width;
        focusSprite.y = Game.height - focusSprite.height;
        focusSprite.setLayer(6001);
        // Each trigger's x picks the button style from items, and y and z give its screen
        // position; the sell, sold-out, restock and gift triggers follow the same pattern.
        nameButton = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + items[config.buyTrigger.x].normalRef.fileName),
                ImageUtils.loadBitmap("Graphics/Button/" + items[config.buyTrigger.x].pressedRef.fileName),
                "", null,
                false, true, columnCount, resourceSet);
        nameButton.setX(config.buyTrigger.y);
        nameButton.setY(config.buyTrigger.z);
        nameButton.setLayer(6005);

        confirmButton = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + items[config.sellTrigger.x].normalRef.fileName),
                ImageUtils.loadBitmap("Graphics/Button/" + items[config.sellTrigger.x].pressedRef.fileName),
                "", null,
                false, true, columnCount, resourceSet);
        confirmButton.setX(config.sellTrigger.y);
        confirmButton.setY(config.sellTrigger.z);
        confirmButton.setLayer(6005);

        defaultButton = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + items[config.soldOutTrigger.x].normalRef.fileName),
                ImageUtils.loadBitmap("Graphics/Button/" + items[config.soldOutTrigger.x].pressedRef.fileName),
                "", null, false, true, columnCount, resourceSet);
        defaultButton.setX(config.soldOutTrigger.y);
        defaultButton.setY(config.soldOutTrigger.z);
        defaultButton.setLayer(6005);

        if (config.entries != null) {
            // Without entries, itemCount is left unchanged.
            itemCount = config.entries.length;
        }
    }

    @Override
    public void onUpdate() {
        // Either fixed button pressing triggers onRefresh only once, even if both fire in the same
        // frame.
        boolean hasResult = false;
        if (nameButton != null) {
            nameButton.updateFrame();
            if (nameButton.checkVisible()) {
                hasResult = true;
            }
        }
        if (confirmButton != null) {
            confirmButton.updateFrame();
            if (confirmButton.checkVisible()) {
                hasResult = true;
            }
        }
        if (hasResult) {
            onRefresh();
        }

        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null) {
                    buttons[i].updateFrame();
                    if (buttons[i].checkVisible()) {
                        // onItemChosen runs once for each button pressed this frame, reading
                        // selectedIndex as just set.
                        selectedIndex = i;
                        onItemChosen();
                    }
                }
            }
        }
    }

    @Override
    public void onRelease() {
        if (nameButton != null) {
            nameButton.release();
            nameButton = null;
        }

        if (confirmButton != null) {
            confirmButton.release();
            confirmButton = null;
        }
    }

    /**
     * Builds the card for entry i, sized stock x level; entries with a non-positive size get no
     * sprites, so their array slots stay null and the later null checks skip them.
     */
    private void moveSelection(int i) {
        if (itemCount <= i || config.entries[i].stock <= 0 || config.entries[i].level <= 0) {
            return;
        }


        Bitmap bitmap2;
        if (config.entries[i].iconRef != null && !config.entries[i].iconRef.isEmpty()) {
            // The iconRef image is resized to the card size to become its background; without it
            // the card starts as an empty bitmap.
            bitmap2 = ImageUtils.resizeBitmap(ImageUtils.loadBitmap("Graphics/UI/" + config.entries[i].iconRef.fileName),
                    config.entries[i].stock, config.entries[i].level, false);
        } else {
            bitmap2 = BitmapUtils.createEmpty(config.entries[i].stock, config.entries[i].level);
        }
        backgrounds[i] = new Sprite(bitmap2);
        // typeId and price are the card origin on screen; the price and button offsets in bindItem
        // and updateItem are added to this origin.
        backgrounds[i].x = config.entries[i].typeId;
        backgrounds[i].y = config.entries[i].price;
        backgrounds[i].setLayer(6002);
        if (config.entries[i].priceRef != null && !config.entries[i].priceRef.isEmpty()) {
            bitmap2 = ImageUtils.resizeBitmap(ImageUtils.loadBitmap("Graphics/UI/" + config.entries[i].priceRef.fileName),
                    config.entries[i].radius, config.entries[i].range, false);
            // The priceRef frame is resized to radius x range and drawn at (cooldown, duration) on
            // the card.
            backgrounds[i].overlay(bitmap2, config.entries[i].cooldown, config.entries[i].duration);
        }

        if (config.entries[i].imageRef != null && !config.entries[i].imageRef.isEmpty()) {
            bitmap2 = ImageUtils.resizeBitmap(ImageUtils.loadBitmap("Graphics/UI/" + config.entries[i].imageRef.fileName),
                    config.entries[i].count, config.entries[i].limit, false);
            // The imageRef picture is offset by half the size difference between radius x range
            // and count x limit; e.g. radius 100 and count 60 give an x offset of 20.
            backgrounds[i].overlay(bitmap2, (config.entries[i].radius - config.entries[i].count) / 2, (config.entries[i].range - config.entries[i].limit) / 2);
        }

        if (preview != null) {
            backgrounds[i].overlay(preview, config.entries[i].value, config.entries[i].power);
        }
        // The name goes at (category, minRank) with font size sortOrder.
        backgrounds[i].drawText(config.entries[i].name,
                config.entries[i].category,
                config.entries[i].minRank,
                GameState.gameProject.system.colorA, config.entries[i].sortOrder, columnCount, resourceSet);
        // The card is committed once all overlays and text are on it, and only then are its price
        // and button sprites built.
        backgrounds[i].commit();
        bindItem(i);
        updateItem(i);
    }


    @Override
    public void onItemChosen() {
        setNavigating();
        // The restock and gift buttons sit on layer 6009, above the detail card on 6007.
        leftButton = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + items[config.restockTrigger.x].normalRef.fileName),
                ImageUtils.loadBitmap("Graphics/Button/" + items[config.restockTrigger.x].pressedRef.fileName),
                "", null,
                false, true, columnCount, resourceSet);
        leftButton.setX(config.restockTrigger.y);
        leftButton.setY(config.restockTrigger.z);
        leftButton.setLayer(6009);
        leftButton.setVisible(true);

        rightButton = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + items[config.giftTrigger.x].normalRef.fileName),
                ImageUtils.loadBitmap("Graphics/Button/" + items[config.giftTrigger.x].pressedRef.fileName),
                "", null,
                false, true, columnCount, resourceSet);
        rightButton.setX(config.giftTrigger.y);
        rightButton.setY(config.giftTrigger.z);
        rightButton.setLayer(6009);
        rightButton.setVisible(true);

        if (config.closeTrigger != null && !config.closeTrigger.isEmpty()) {
            // Stretched to full screen size, so the centring below puts it at 0,0; the 1x1
            // fallback lands in the middle.
            hint = new Sprite(ImageUtils.resizeBitmap(ImageUtils.loadBitmap("Graphics/UI/" + config.closeTrigger.fileName),
                    Game.width, Game.height, false));
        } else {
            hint = new Sprite(BitmapUtils.createEmpty(1, 1));
        }

        hint.x = (Game.width - hint.width) / 2;
        hint.y = (Game.height - hint.height) / 2;
        hint.setLayer(6007);

        // 按分辨率决定名称的纵坐标
        int y = 0;
        if (Game.width == 540 && Game.height == 960) {
            y = 320;
        } else if (Game.width == 960 && Game.height == 540) {
            y = 160;
        } else if (Game.width == 800 && Game.height == 600) {
            y = 185;
        } else if (Game.width == 1280 && Game.height == 720) {
            y = 252;
        }
        int textWidth = TextMetrics.measureWidth(config.entries[selectedIndex].name, config.entries[selectedIndex].sortOrder);
        // Centres the name across the card's width using the entry's sortOrder as the font size.
        hint.drawText(config.entries[selectedIndex].name, hint.x + (hint.width - textWidth) / 2, y, GameState.gameProject.system.colorA, config.entries[selectedIndex].sortOrder, columnCount, resourceSet);
        int tagWidth = TextMetrics.measureWidth(config.entries[selectedIndex].tag, config.entries[selectedIndex].sortOrder);
        int x1;
        int x2;

        // x1 is the width spanned from the left edge of the leftmost button to the right edge of
        // the other, and x2 is that left edge; e.g. buttons at 100 and 300 with the right one 120
        // wide give x1 = 320 and x2 = 100.
        if (leftButton.getX() > rightButton.getX()) {
            x1 = (leftButton.getX() + leftButton.getBitmapWidth()) - rightButton.getX();
            x2 = rightButton.getX();
        } else {
            x1 = (rightButton.getX() + rightButton.getBitmapWidth()) - leftButton.getX();
            x2 = leftButton.getX();
        }

        // 按两个按钮覆盖的宽度把描述拆成多行
        String[] tag = new String[(tagWidth / x1) + ((tagWidth % x1) == 0 ? 0 : 1)];

        if (tag.length == 1) {
            tag[0] = config.entries[selectedIndex].tag;
        } else {
            // Characters per line assume each character is as wide as the font size; e.g. 320 / 20
            // = 16, so a 40-character tag splits into 3 lines: 0-16, 16-32 and 32-40.
            int step = x1 / config.entries[selectedIndex].sortOrder;
            if (step > 0) {
                tag = new String[(config.entries[selectedIndex].tag.length() + step - 1) / step];
            }
            int x = 0;
            int y2 = 0;

            for (int j = 0; j < tag.length; j++) {
                x = step * (j + 1);
                // Clamps the last line's end to the tag length.
                if (x > config.entries[selectedIndex].tag.length()) {
                    x = config.entries[selectedIndex].tag.length();
                }
                tag[j] = config.entries[selectedIndex].tag.substring(y2, x);
                y2 = x;
            }
        }

        for (int j = 0; j < tag.length; j++) {
            // Lines start one and a half font sizes below the name and advance by font size plus
            // 5; with size 20, at y+30, y+55 and so on.
            hint.drawText(tag[j], x2, y + config.entries[selectedIndex].sortOrder * 3 / 2 + (config.entries[selectedIndex].sortOrder + 5) * j, GameState.gameProject.system.colorA, config.entries[selectedIndex].sortOrder, columnCount, resourceSet);
        }

        if (preview != null) {
            // The currency image sits above the left button by twice the slot size, and the cost
            // text follows right after it.
            hint.overlay(preview, x2, leftButton.getY() - (config.entries[selectedIndex].slot * 2));
            x2 += preview.getWidth();
        }

        String cost = getCost(selectedIndex) + " 朵";

        hint.drawText(cost, x2, leftButton.getY() - (config.entries[selectedIndex].slot * 2), GameState.gameProject.system.colorA, config.entries[selectedIndex].slot, columnCount, resourceSet);

        hint.commit();
    }

    @Override
    public void onPurchase() {
        // Ignores the call when nothing is chosen.
        if (selectedIndex < 0 || selectedIndex > itemCount) {
            return;
        }
        try {
            // Any exception is printed and swallowed, so the selection is still reset below.
            grantCard(config.entries[selectedIndex], quota);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared so the next purchase needs a fresh choice.
        selectedIndex = -1;
    }


    @Override
    public int getCost(int i) {
        int cost = 0;
        if (i < 0) {
            cost = -1;
        } else {
            cost = config.entries[i].weight;
            if (config.entries[i].quantity == 2 &&
                    GameState.gameProject.getItemLimit("" + config.entries[i].id) > GameState.gameProject.counters.optInt("" + config.entries[i].id, 0)) {
                cost = 0;
            }
        }
        return cost;
    }

    @Override
    public int getQuota(int i) {
        int quota = 0;
        if (i < 0) {
            quota = -1;
        } else {
            quota = config.entries[i].id;
        }
        return quota;
    }

    @Override
    public void releaseItemResources() {
        for (int i = 0; i < buttons.length; i++) {
            if (backgrounds[i] != null) {
                backgrounds[i].release();
            }
            if (icons[i] != null) {
                icons[i].release();
            }
            if (labels[i] != null) {
                labels[i].release();
            }
            if (buttons[i] != null) {
                buttons[i].release();
            }
        }
        if (backgrounds != null) {
            backgrounds = null;
        }
        if (icons != null) {
            icons = null;
        }
        if (labels != null) {
            labels = null;
        }
        if (buttons != null) {
            buttons = null;
        }
    }

    @Override
    public void prepareButtons() {
        backgrounds = new Sprite[itemCount];
        icons = new Sprite[itemCount];
        labels = new Sprite[itemCount];
        buttons = new SpriteFrame[itemCount];

        for (int i = 0; i < itemCount; i++) {
            moveSelection(i);
        }
    }

    @Override
    public void buildLayout() {
        //标题
        Paint identPaint = new Paint();
        identPaint.setTextSize(config.shopVersion);
        int height = (int) identPaint.getFontSpacing();

        //图标
        int preHeight = preview == null ? 0 : preview.getHeight();

        String prompt = GameState.gameProject.availableCoins + " 朵";

        int width = (int) identPaint.measureText(prompt);


        // The width grows by the count's offset so the bitmap reaches the end of the count text.
        width = width + config.maxStock - config.maxLevel;
        // The height is the larger of the font spacing and the currency image height.
        if (height <= preHeight) {
            height = preHeight;
        }
        Bitmap bitmap2 = BitmapUtils.createEmpty(width, height);
        overlay = new Sprite(bitmap2);

        overlay.x = config.maxLevel;
        overlay.y = config.refreshRate;
        overlay.setLayer(6006);

        overlay.drawText("剩余鲜花:", 0, 0, GameState.gameProject.system.colorA, config.shopVersion, columnCount, resourceSet);
        if (preview != null) {
            overlay.overlay(preview, config.cols - config.maxLevel, (height - preHeight) / 2);
        }
        overlay.drawText(prompt, config.maxStock - config.maxLevel, config.maxCarry - config.refreshRate, GameState.gameProject.system.colorA, config.shopVersion, columnCount, resourceSet);

        overlay.commit();
    }

    @Override
    public void bindItem(int i) {
        if (backgrounds[i] == null || i < 0 || i > itemCount) {
            return;
        }

        if (icons[i] != null) {
            icons[i].release();
        }

        String cost = getCost(i) + " 朵";
        Paint identPaint = new Paint();
        identPaint.setTextSize(config.entries[i].slot);
        Bitmap bitmap = BitmapUtils.createEmpty((int) identPaint.measureText(cost), (int) identPaint.getFontSpacing());
        icons[i] = new Sprite(bitmap);
        icons[i].x = config.entries[i].durability + config.entries[i].typeId;
        icons[i].y = config.entries[i].rarity + config.entries[i].price;
        icons[i].setLayer(6003);

        icons[i].drawText(cost, 0, 0, GameState.gameProject.system.colorA, config.entries[i].slot, columnCount, resourceSet);
    }

    @Override
    public void updateItem(int i) {
        if (backgrounds[i] == null || i < 0 || i > itemCount) {
            return;
        }

        if (labels[i] != null) {
            labels[i].release();
        }
        if (buttons[i] != null) {
            buttons[i].release();
        }

        int itemX = config.entries[i].priceTable.y + config.entries[i].typeId;
        int itemY = config.entries[i].priceTable.z + config.entries[i].price;
        boolean available = config.entries[i].consumable;
        if (!available) {
            int holding = GameState.gameProject.getItemLimit("" + config.entries[i].id);
            if (config.entries[i].quantity == 2) {
                int owned = GameState.gameProject.counters != null && GameState.gameProject.counters.length() > 0 ? GameState.gameProject.counters.optInt("" + config.entries[i].id, 0) : 0;
                available = owned == 0 || holding > owned;
            } else {
                available = holding <= 0;
            }
        }

        // Kind 2 always shows the effectRef label, whatever the availability.
        if (config.entries[i].kind == 2) {
            if (config.entries[i].effectRef != null && !config.entries[i].effectRef.isEmpty()) {
                labels[i] = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + config.entries[i].effectRef.fileName));
            } else {
                labels[i] = new Sprite(BitmapUtils.createEmpty(1, 1));
            }
            labels[i].x = itemX;
            labels[i].y = itemY;
            labels[i].setLayer(6004);
        } else if (!available) {
            if (config.entries[i].graphicRef != null && !config.entries[i].graphicRef.isEmpty()) {
                labels[i] = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + config.entries[i].graphicRef.fileName));
            } else {
                labels[i] = new Sprite(BitmapUtils.createEmpty(1, 1));
            }
            labels[i].x = itemX;
            labels[i].y = itemY;
            labels[i].setLayer(6004);
        } else {
            // Only an available entry gets a clickable buy button, placed at the priceTable
            // offset.
            buttons[i] = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + items[config.entries[i].priceTable.x].normalRef.fileName),
                    ImageUtils.loadBitmap("Graphics/Button/" + items[config.entries[i].priceTable.x].pressedRef.fileName),
                    "", null,
                    true, false, columnCount, resourceSet);
            buttons[i].setX(itemX);
            buttons[i].setY(itemY);
            buttons[i].setLayer(6004);
        }
    }

    /**
     * Adds the amount to the entry's counter. Quantity 2 then applies its effects, and quantity 3
     * is a bundle whose note lists comma-separated keys, each granted once by recursion; a key
     * findEntry does not resolve passes null and is skipped.
     */
    private void grantCard(MallItem entry, int amount) {
        if (entry != null) {
            GameState.gameProject.addCounter("" + entry.id, amount);
            if (entry.quantity == 2) {
                applyEffects(entry.effects, amount);
            } else if (entry.quantity == 3) {

                String[] split = entry.note.split(",");
                if (split != null) {

                    for (int j = 0; j < split.length; j++) {
                        MallItem temp = config.findEntry(split[j]);
                        grantCard(temp, 1);

                    }
                }

            }
        }

    }

    @Override
    public void onSuccess() {
        if (config.bonusImage != null && !config.bonusImage.isEmpty()) {
            background2 = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + config.bonusImage.fileName));
        } else {
            background2 = new Sprite(BitmapUtils.createEmpty(1, 1));
        }
        background2.x = (Game.width - background2.width) / 2;
        background2.y = (Game.height - background2.height) / 2;
        background2.setLayer(6007);
    }

    @Override
    public boolean isAutoClose() {
        return background2 != null && background2.isReady();
    }

    @Override
    public void onDialogClosed() {
        if (background2 != null) {
            background2.release();
            background2 = null;
        }
    }
}
