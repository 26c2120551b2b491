/*
 * Builds and runs a modal lock dialog: a dimming overlay, a centred panel, a lock icon, a block of
 * coloured text and up to four buttons. The constructor packs the title, level, text and lock type
 * into a string array, which setParams parses back. onEnter then builds every sprite, and update
 * or canExit react to touches, the back key and keyboard input. The level decides which buttons
 * exist: above 0 save, above 1 continue or shop, above 2 buy. The close button always exists.
 * release disposes everything and sets the flag that isLocked reports. Opening the shop ends with
 * release, and so does the continue action when a listener is set.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.util.runtime.EngineCore;
import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;

import java.util.ArrayList;
import java.util.List;

public class ShopMenu extends BaseWindow {
    final int zBase = 5800;
    private String title;
    private int level;
    private String text;
    private int lockType;
    private int textSize;
    private boolean finished;
    private Sprite overlay;
    private Sprite panel;
    private Sprite lockIcon;
    private Sprite textSprite;
    private SpriteFrame archiveButton;
    private SpriteFrame continueButton;
    private SpriteFrame buyButton;
    private SpriteFrame closeButton;
    private List<SpriteFrame> buttons;
    private Sprite cursor;

    /**
     * Level and lockType travel as decimal strings, so setParams must parse them back with
     * Integer.parseInt.
     */
    public ShopMenu(String title, int level, String text, int lockType) {
        super(new String[]{title, "" + level, text, "" + lockType});
    }

    @Override
    public void setParams(Object data) {
        // Only a four-element String[] changes the fields; any other input leaves them as they
        // were. A non-numeric level or lock type makes parseInt throw NumberFormatException.
        if (data instanceof String[]) {
            String[] params = (String[]) data;
            if (params.length == 4) {
                title = params[0];
                level = Integer.parseInt(params[1]);
                text = params[2];
                lockType = Integer.parseInt(params[3]);
            }
        }
    }

    @Override
    public void onEnter() {
        // Clears the busy flag of the current scene, if one is open, before the dialog builds its
        // sprites.
        if (EngineCore.currentScene.scene != null)
            EngineCore.currentScene.scene.busy = false;
        buttons = new ArrayList<>();
        finished = false;
        cursorIndex = 2;
        textSize = 18;
        int textPadding = 9;
        // mul scales every landscape measurement for a 1280-wide screen: 1280/960 is about 1.333,
        // so the 186 row offset becomes 248.
        float mul = 1.0F;
        if (Game.width == 1280) {
            textSize = 24;
            textPadding = 12;
            mul = 1280 * 1.0F / 960;
        }
        int spacing;
        int x;
        int y;
        int width;
        int height;
        String bgUrl;
        // Landscape and portrait use different margins. x ends up as the gap between the panel
        // bottom and the lowest button, y as the width of each button bitmap, and width as the
        // horizontal text margin inside the panel.
        if (Game.width > Game.height) {
            spacing = (int) (-26.0F * mul);
            x = (int) (36.0F * mul);
            y = level > 2 ? 138 : 186;
            width = 0;
            height = (int) (46.0F * mul);
            y = (int) (y * mul);
            bgUrl = "system/shop/block_bg.png";
        } else {
            spacing = -40;
            x = 32;
            y = 222;
            width = 32;
            height = 45;
            bgUrl = "system/shop/block_bg_vertical.png";
        }
        // The overlay covers the whole screen at the lowest z of the dialog. Later z values stack
        // panel 5801, icon and text 5802, buttons 5803 and cursor 5810 above it.
        this.overlay = new Sprite(ImageUtils.createColorBitmap(Game.width, Game.height, Integer.MIN_VALUE));
        this.overlay.setZ(5800);
        Bitmap bitmap = BitmapUtils.loadAsset(bgUrl);
        // The background is used as loaded on 1280-wide screens; otherwise it is shrunk by 0.75,
        // which equals 960/1280.
        bitmap = (Game.width == 1280) ? bitmap : ImageUtils.scaleBitmapByFactor(bitmap, 0.75F, false);
        this.panel = new Sprite(bitmap);
        this.panel.x = (Game.width - this.panel.width) / 2;
        this.panel.y = (Game.height - this.panel.height) / 2;
        this.panel.setZ(5801);
        float buttonSize = 18.0F * mul;
        int buttonOffset = (int) (24.0F * mul);
        bitmap = BitmapUtils.loadAsset("system/shop/close.png");
        // The close image is scaled so its width becomes 18*mul pixels. It is then placed
        // buttonOffset pixels in from the panel's top-right corner.
        bitmap = ImageUtils.scaleBitmapByFactor(bitmap, buttonSize / bitmap.getWidth(), false);
        this.closeButton = new SpriteFrame(bitmap, null, "", null, false, false, 0, null);
        this.closeButton.setX(this.panel.x + this.panel.width - buttonOffset - this.closeButton.getWidth());
        this.closeButton.setY(this.panel.y + buttonOffset);
        this.closeButton.setZ(5803);
        this.buttons.add(this.closeButton);
        // Lock type 0 shows the story lock image and any other type shows the HP lock. The icon is
        // scaled to 120*mul wide and centred horizontally.
        bitmap = BitmapUtils.loadAsset((this.lockType == 0) ? "system/shop/story_lock.png" : "system/shop/HP_lock.png");
        buttonSize = 120.0F * mul;
        bitmap = ImageUtils.scaleBitmapByFactor(bitmap, buttonSize / bitmap.getWidth(), false);
        this.lockIcon = new Sprite(bitmap);
        this.lockIcon.x = (Game.width - this.lockIcon.width) / 2;
        // spacing is negative, so the icon rises above the panel's top edge, by 26*mul in
        // landscape and 40 in portrait.
        this.lockIcon.y = this.panel.y + spacing;
        this.lockIcon.setZ(5802);
        int buttonOffsetX = 0;
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor((new Color2(255, 255, 255)).toArgb());
        // fontOffset is the line height of the game font at this text size. It centres button
        // labels and sets the row pitch of the text sprite.
        int fontOffset = GameState.font.getLineHeight(this.textSize);
        Bitmap upBitmap, downBitmap;
        if (this.level > 0) {
            // Each button gets an up and a down bitmap of width y and height height. Each is
            // rounded with radius height/2, which makes pill shapes. The label is centred
            // horizontally, and the baseline sits at (height - fontOffset)/2 + textSize.
            upBitmap = ImageUtils.createColorBitmap(y, height, -21464);
            upBitmap = ImageUtils.roundCorners(upBitmap, height / 2);
            downBitmap = ImageUtils.createColorBitmap(y, height, -1401047);
            downBitmap = ImageUtils.roundCorners(downBitmap, height / 2);
            int textWidth = (int) paint.measureText("存档");
            Canvas canvas = new Canvas(upBitmap);
            canvas.drawText("存档", (y - textWidth) / 2, (height - fontOffset) / 2 + textSize, paint);
            canvas = new Canvas(downBitmap);
            canvas.drawText("存档", (y - textWidth) / 2, (height - fontOffset) / 2 + textSize, paint);
            this.archiveButton = new SpriteFrame(upBitmap, downBitmap, "", null, false, true, 0, null);
            this.archiveButton.setZ(5803);
            this.buttons.add(this.archiveButton);
        }
        if (this.level > 1) {
            // The gap between buttons in a landscape row is 30 with two buttons, and 18 once the
            // buy button is added further down.
            buttonOffsetX = 30;
            String text = "前往商城";
            int bkColor1 = -39424;
            int bkColor2 = -1417211;
            // The continue button's role follows the lock type. Type 2 shows the continue label
            // with the default colours, type 1 shows the buy label with the buy colours, and any
            // other type shows the go-to-shop label.
            if (this.lockType == 2) {
                text = "继续";
            } else if (this.lockType == 1) {
                text = "购买";
                bkColor1 = -11183755;
                bkColor2 = -11973533;
            }
            upBitmap = ImageUtils.createColorBitmap(y, height, bkColor1);
            upBitmap = ImageUtils.roundCorners(upBitmap, height / 2);
            downBitmap = ImageUtils.createColorBitmap(y, height, bkColor2);
            downBitmap = ImageUtils.roundCorners(downBitmap, height / 2);
            int textWidth = (int) paint.measureText(text);
            Canvas canvas = new Canvas(upBitmap);
            canvas.drawText(text, (y - textWidth) / 2, (height - fontOffset) / 2 + textSize, paint);
            canvas = new Canvas(downBitmap);
            canvas.drawText(text, (y - textWidth) / 2, (height - fontOffset) / 2 + textSize, paint);
            this.continueButton = new SpriteFrame(upBitmap, downBitmap, "", null, false, true, 0, null);
            this.continueButton.setZ(5803);
            this.buttons.add(this.continueButton);
        }
        if (this.level > 2) {
            upBitmap = ImageUtils.createColorBitmap(y, height, -11183755);
            upBitmap = ImageUtils.roundCorners(upBitmap, height / 2);
            downBitmap = ImageUtils.createColorBitmap(y, height, -11973533);
            downBitmap = ImageUtils.roundCorners(downBitmap, height / 2);
            int textWidth = (int) paint.measureText("购买");
            Canvas canvas = new Canvas(upBitmap);
            canvas.drawText("购买", (y - textWidth) / 2, (height - fontOffset) / 2 + textSize, paint);
            canvas = new Canvas(downBitmap);
            canvas.drawText("购买", (y - textWidth) / 2, (height - fontOffset) / 2 + textSize, paint);
            this.buyButton = new SpriteFrame(upBitmap, downBitmap, "", null, false, true, 0, null);
            this.buyButton.setZ(5803);
            this.buttons.add(this.buyButton);
            buttonOffsetX = 18;
        }
        // The save button anchors both layouts, so its position is set first and the others are
        // placed from it.
        if (Game.width > Game.height) {
            this.archiveButton.setY(this.panel.y + this.panel.height - x - height);
            // The landscape row is centred by total width. Example with level 3 and three 138-wide
            // buttons with gap 18: 138+156+156 = 450, so the save button starts at
            // (Game.width-450)/2.
            int menuWidth = this.archiveButton.getWidth() + ((this.continueButton != null) ? (this.continueButton.getWidth() + buttonOffsetX) : 0);
            menuWidth += (this.buyButton != null) ? (this.buyButton.getWidth() + buttonOffsetX) : 0;
            this.archiveButton.setX((Game.width - menuWidth) / 2);
            if (this.continueButton != null) {
                this.continueButton.setX(this.archiveButton.getX() + this.archiveButton.getWidth() + buttonOffsetX);
                this.continueButton.setY(this.archiveButton.getY());
            }
            if (this.buyButton != null) {
                this.buyButton.setX(this.continueButton.getX() + this.continueButton.getWidth() + buttonOffsetX);
                this.buyButton.setY(this.archiveButton.getY());
            }
        } else {
            this.archiveButton.setX((Game.width - this.archiveButton.getWidth()) / 2);
            // Portrait stacks the buttons in one column. The three rows end at height*3+28,
            // height*2+14 and height above the bottom margin, leaving a 14-pixel gap between
            // neighbouring rows.
            this.archiveButton.setY(this.panel.y + this.panel.height - x - 28 - height * 3);
            if (this.continueButton != null) {
                this.continueButton.setX(this.archiveButton.getX());
                this.continueButton.setY(this.panel.y + this.panel.height - x - 14 - height * 2);
            }
            if (this.buyButton != null) {
                this.buyButton.setX(this.archiveButton.getX());
                this.buyButton.setY(this.panel.y + this.panel.height - x - height);
            }
        }
        // The wrap width is the panel width minus width on each side. Only the portrait branch of
        // layoutText wraps, so landscape ignores it.
        LayoutResult layout = layoutText(this.panel.width - width * 2);
        // lineCount is the index of the last row, not a row count. With two breaks it is 2, and
        // the height 2*(textPadding+fontOffset)+fontOffset fits three rows.
        this.textSprite = new Sprite(BitmapUtils.createEmpty(layout.width, layout.lineCount * (textPadding + fontOffset) + fontOffset));
        this.textSprite.x = (Game.width - this.textSprite.width) / 2;
        // Centres the text block vertically between the bottom of the lock icon and the top of the
        // save button.
        this.textSprite.y = (this.archiveButton.getY() + this.lockIcon.y + this.lockIcon.height - this.textSprite.height) / 2;
        this.textSprite.setZ(5802);
        int spriteX = 0;
        int lineIndex = 0;
        if (Game.width > Game.height)
            spriteX = (layout.width - layout.lineWidths.get(lineIndex).intValue()) / 2;
        for (int i = 0; i < layout.lines.size(); i++) {
            TextLine line = layout.lines.get(i);
            // Runs arrive in layout order and each break raises lineIndex by exactly one.
            // Advancing by one step is therefore enough to reach the next row and its width.
            if (line.lineIndex > lineIndex) {
                lineIndex++;
                // Landscape lines are centred, portrait lines start at the left edge
                if (Game.width > Game.height)
                    spriteX = (layout.width - layout.lineWidths.get(lineIndex).intValue()) / 2;
                else
                    spriteX = 0;
            }
            // Each run is drawn at its row's y, which is lineIndex times textPadding+fontOffset.
            // spriteX then advances by the run's measured width, so runs of different colours join
            // up on one row.
            this.textSprite.drawText(line.text, spriteX, line.lineIndex * (textPadding + fontOffset), line.color, this.textSize, 0, null);
            spriteX += GameState.font.measureText(line.text, this.textSize);
        }
        if (Game.keyboardMode) {
            // In keyboard mode the alpha flag of a button marks the current selection. The close
            // button starts selected, and the cursor is fitted over it.
            this.closeButton.alpha = true;
            this.cursor = new Sprite(BitmapUtils.loadAsset("system/select_b.png"));
            this.cursor.setZ(5810);
            moveCursorTo(this.closeButton);
        }
    }

    @Override
    public void update() {
        // After release, panel is null, so update does nothing further.
        if (this.panel == null)
            return;
        if (this.archiveButton != null) {
            this.archiveButton.update();
            if (this.archiveButton.isClicked())
                openArchive();
        }
        if (this.continueButton != null) {
            this.continueButton.update();
            // With lock type 2, the continue button only reports choice 3 and closes the dialog
            // when a listener is set; otherwise nothing happens. Other types leave for the shop
            // through exitScene.
            if (this.continueButton.isClicked())
                if (this.lockType == 2) {
                    if (this.listener != null) {
                        this.listener.onSelected(3);
                        release();
                    }
                } else {
                    exitScene();
                }
        }
        if (this.buyButton != null) {
            this.buyButton.update();
            if (this.buyButton.isClicked())
                exitScene();
        }
        // The back key and the close button both consume the back flag and restart the engine.
        if (Input.backPressed || (this.closeButton != null && this.closeButton.isClicked())) {
            Input.backPressed = false;
            GameState.restartEngine();
        }
        // Keyboard navigation runs after the pointer checks; its return value is not used here.
        canExit();
    }

    @Override
    public void release() {
        // finished makes isLocked return true. After this every sprite and button is disposed and
        // nulled, and the listener, data and button list are dropped.
        this.finished = true;
        this.cursorIndex = 1;
        if (this.overlay != null) {
            this.overlay.dispose();
            this.overlay = null;
        }
        if (this.panel != null) {
            this.panel.dispose();
            this.panel = null;
        }
        if (this.lockIcon != null) {
            this.lockIcon.dispose();
            this.lockIcon = null;
        }
        if (this.textSprite != null) {
            this.textSprite.dispose();
            this.textSprite = null;
        }
        if (this.archiveButton != null) {
            this.archiveButton.dispose();
            this.archiveButton = null;
        }
        if (this.continueButton != null) {
            this.continueButton.dispose();
            this.continueButton = null;
        }
        if (this.buyButton != null) {
            this.buyButton.dispose();
            this.buyButton = null;
        }
        if (this.closeButton != null) {
            this.closeButton.dispose();
            this.closeButton = null;
        }
        if (this.listener != null)
            this.listener = null;
        if (this.data != null)
            this.data = null;
        if (this.buttons != null) {
            this.buttons.clear();
            this.buttons = null;
        }
        if (this.cursor != null) {
            this.cursor.dispose();
            this.cursor = null;
        }
    }

    /**
     * Replaces the current scene with the save slot screen. The dialog itself is not released
     * here.
     */
    private void openArchive() {
        Game.scene = new SaveSlotScreen(false, true);
    }

    private void exitScene() {
        // Goes to the item shop when the project defines a new mall, and otherwise to the flower
        // panel. The listener then hears 3 for lock type 0 and 4 for any other type before the
        // dialog is released.
        if (GameState.gameProject.newMall != null) {
            Game.scene = new ItemShopPanel();
        } else {
            Game.scene = new FlowerPanel();
        }
        if (this.listener != null)
            this.listener.onSelected((this.lockType == 0) ? 3 : 4);
        release();
    }

    @Override
    public boolean canExit() {
        boolean handled = false;
        if (Game.keyboardMode) {
            // Confirm plays the click sound and acts on the first selected button, checked in the
            // order save, continue, buy, close. These match the touch actions, except that close
            // restarts the engine without clearing the back flag.
            if (Input.confirmPressed) {
                Input.clear();
                GameState.gameProject.system.clickSound.play(1);
                if (this.archiveButton != null && this.archiveButton.alpha) {
                    openArchive();
                } else if (this.continueButton != null && this.continueButton.alpha) {
                    if (this.lockType == 2) {
                        if (this.listener != null) {
                            this.listener.onSelected(3);
                            release();
                        }
                    } else {
                        exitScene();
                    }
                } else if (this.buyButton != null && this.buyButton.alpha) {
                    exitScene();
                } else if (this.closeButton != null && this.closeButton.alpha) {
                    GameState.restartEngine();
                }
                handled = true;
            } else if (Input.upPressed || Input.leftPressed) {
                moveSelection(-1);
                handled = true;
            } else if (Input.downPressed || Input.rightPressed) {
                moveSelection(1);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean isLocked() {
        return this.finished;
    }

    // Splits the text into coloured runs per line; in portrait mode lines also wrap at maxWidth.
    private LayoutResult layoutText(int maxWidth) {
        // Text starts in black until a colour tag sets another Color2.
        Color2 currentColor = new Color2(0, 0, 0);
        String content = expandTags(this.text);
        List<TextLine> lines = new ArrayList<>();
        List<Integer> lineWidths = new ArrayList<>();
        String segment = "";
        int totalWidth = 0;
        int lineIndex = 0;
        int lineWidth = 0;
        int index = 0;
        // Each char is a line-break marker, a colour marker, or text. Every run is stored as a
        // TextLine carrying its colour and row index. lineWidth adds up the runs of the current
        // row, and totalWidth keeps the widest finished row.
        while (index < content.length()) {
            char ch = content.charAt(index);
            // A break flushes the pending run and records the finished row's width. It then starts
            // a new row with lineWidth back at zero.
            if (ch == 'È') {
                TextLine line = new TextLine(segment, currentColor, lineIndex);
                lines.add(line);
                lineWidth += GameState.font.measureText(segment, this.textSize);
                lineWidths.add(Integer.valueOf(lineWidth));
                totalWidth = (totalWidth > lineWidth) ? totalWidth : lineWidth;
                lineWidth = 0;
                lineIndex++;
                segment = "";
                index++;
                continue;
            }
            if (ch == 'Ê') {
                int endIndex = content.indexOf(']', index);
                // A colour tag ends the current run on the same row, adding its width to
                // lineWidth. It then reads the colour from the text between the marker and the
                // next ']' and resumes after that bracket. Without a ']', the marker is simply
                // skipped.
                if (endIndex != -1 && endIndex > index) {
                    TextLine line = new TextLine(segment, currentColor, lineIndex);
                    lines.add(line);
                    lineWidth += GameState.font.measureText(segment, this.textSize);
                    index++;
                    currentColor = new Color2(content.substring(index, endIndex));
                    segment = "";
                    index = endIndex;
                    index++;
                    continue;
                }
                index++;
                continue;
            }
            // Landscape never wraps, so plain characters just join the current run.
            if (Game.width > Game.height) {
                segment = segment + ch;
                index++;
                continue;
            }
            String word = "";
            word = word + ch;
            // An opening bracket stays together with the next character or the digits that follow it
            if (ch == '(' || ch == '（') {
                char next = content.charAt(index + 1);
                word = word + next;
                // A bracket followed by digits takes the whole digit run. Setting index to i-1
                // lets the index++ at the end of the loop land on the first non-digit.
                if (isDigit(next)) {
                    for (int i = index + 2; i < content.length(); i++) {
                        next = content.charAt(i);
                        if (!isDigit(next)) {
                            index = i - 1;
                            break;
                        }
                        word = word + next;
                    }
                } else {
                    // A bracket followed by a non-digit takes just that one character, and this
                    // step skips over it.
                    index++;
                }
            }
            // Closing brackets never trigger a wrap, so they stay on the row of the text they
            // close.
            if (!word.equals(")") && !word.equals("）")) {
                int wordWidth = GameState.font.measureText(segment + word, this.textSize);
                // Wraps when the already-flushed part of the row plus the pending run and this
                // word would exceed maxWidth. The pending run ends the old row, and the word
                // starts the new one.
                if (wordWidth + lineWidth > maxWidth) {
                    TextLine line = new TextLine(segment, currentColor, lineIndex);
                    lines.add(line);
                    lineWidth += GameState.font.measureText(segment, this.textSize);
                    lineWidths.add(Integer.valueOf(lineWidth));
                    totalWidth = (totalWidth > lineWidth) ? totalWidth : lineWidth;
                    lineWidth = 0;
                    lineIndex++;
                    segment = "";
                }
                segment = segment + word;
            } else {
                segment = segment + word;
            }
            index++;
        }
        // The tail is flushed if it holds text, or if a colour tag already put runs on this row.
        // This way the row's width is still recorded. Text ending in a break adds no trailing run.
        if (segment.length() > 0 || (!lines.isEmpty() && lines.get(lines.size() - 1).lineIndex == lineIndex)) {
            TextLine line = new TextLine(segment, currentColor, lineIndex);
            lines.add(line);
            lineWidth += GameState.font.measureText(segment, this.textSize);
            lineWidths.add(Integer.valueOf(lineWidth));
            totalWidth = (totalWidth > lineWidth) ? totalWidth : lineWidth;
        }
        // lineCount receives lineIndex, the index of the last row, which the text sprite height
        // relies on.
        return new LayoutResult(totalWidth, lineIndex, lines, lineWidths);
    }

    // Replaces the |C[ colour tag and the |n line break with single marker characters.
    private String expandTags(String text) {
        // After this step each marker is a single char, so layoutText can read tags one character
        // at a time.
        text = new String(text);
        text = text.replaceAll("\\|C\\[", String.valueOf('Ê'));
        text = text.replaceAll("\\|n", String.valueOf('È'));
        return text;
    }

    private boolean isDigit(char ch) {
        return ('0' <= ch && ch <= '9');
    }

    /**
     * Finds the first selected button, clears it, and selects its neighbour, wrapping at both
     * ends. With four buttons and the last selected, moving forward gives index 4, which wraps to
     * 0, the close button. If none was selected, index 0 is chosen.
     */
    private void moveSelection(int direction) {
        Input.clear();
        GameState.gameProject.system.clickSound.play(1);
        int selectedIndex = 0;
        int count = this.buttons.size();
        for (int i = 0; i < count; i++) {
            if (this.buttons.get(i).alpha) {
                this.buttons.get(i).alpha = false;
                if (direction > 0) {
                    selectedIndex = i + 1;
                    break;
                }
                selectedIndex = i - 1;
                break;
            }
        }
        if (selectedIndex >= count) {
            selectedIndex = 0;
        } else if (selectedIndex < 0) {
            selectedIndex = count - 1;
        }
        this.buttons.get(selectedIndex).alpha = true;
        updateCursor();
    }

    /**
     * Moves the cursor onto the first selected button; without a cursor, which exists only in
     * keyboard mode, it does nothing.
     */
    private void updateCursor() {
        if (this.cursor == null)
            return;
        int count = this.buttons.size();
        for (int i = 0; i < count; i++) {
            SpriteFrame button = this.buttons.get(i);
            if (button.alpha) {
                moveCursorTo(button);
                break;
            }
        }
    }

    private void moveCursorTo(SpriteFrame button) {
        this.cursor.x = button.getX();
        this.cursor.y = button.getY();
        // The cursor image is stretched to cover the button exactly. A 100-wide cursor over a
        // 186-wide button gets zoomX 1.86.
        this.cursor.zoomX = button.getWidth() * 1.0F / this.cursor.width;
        this.cursor.zoomY = button.getHeight() * 1.0F / this.cursor.height;
    }

    /**
     * One run of text in a single colour, placed on the row given by lineIndex.
     */
    class TextLine {
        Color2 color;
        int lineIndex;
        String text;

        public TextLine(String text, Color2 color, int lineIndex) {
            this.text = text;
            this.color = color;
            this.lineIndex = lineIndex;
        }
    }

    /**
     * Output of layoutText. width is the widest row, lineCount is the index of the last row, and
     * lineWidths holds one width per recorded row.
     */
    class LayoutResult {
        int width;
        int lineCount;
        List<ShopMenu.TextLine> lines;
        List<Integer> lineWidths;

        public LayoutResult(int width, int lineCount, List<ShopMenu.TextLine> lines, List<Integer> lineWidths) {
            this.width = width;
            this.lineCount = lineCount;
            this.lines = lines;
            this.lineWidths = lineWidths;
        }
    }
}
