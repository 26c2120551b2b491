/*
 * Keeps a vertically scrolling log of message rows inside one ScrollArea, where each row is either
 * a text frame (with an optional face portrait) or a choice menu. Rows are added by addMessage and
 * the showChoices overloads. Each new row is placed at the running offsetY, which then grows by
 * the row height plus padding, and the view scrolls so the newest row's bottom stays at
 * viewHeight. update ticks the rows and, outside fullMode, releases rows far above the bottom.
 * writeState and the DataReader constructor write and read the same field order, apart from
 * writeState's leading flags int. The fullMode flag is shared with the inner MessageLine rows and
 * decides face layout, tap handling and each row's save format.
 */
package com.fenmedex.opalyer.engine.message;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import app.engine.core.BitmapUtils;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.ScrollArea;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.engine.core.TextLayer;

import com.fenmedex.opalyer.engine.data.EventCondition;
import com.fenmedex.opalyer.engine.data.PictureEntry;
import com.fenmedex.opalyer.engine.data.Story;
import com.fenmedex.opalyer.engine.event.LogicProcessor;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageWindow — 消息窗口
 * 管理消息行列表、滚动显示。
 */
public class MessageWindow {

    // ---- 核心字段 ----
    public List<MessageLine> lines;         // 消息行列表
    /**
     * Row mode shared with every MessageLine. When true, rows draw faces, react to taps through
     * faceHost and save their Story, every unfinished row is saved, and loading hides the other
     * message windows.
     */
    public boolean fullMode;

    /**
     * ScrollArea that every row attaches its sprites, text layers and choice menus to. It is
     * scrolled to a negative y once content is taller than viewHeight, and dispose sets it to
     * null.
     */
    private ScrollArea viewport;        // 消息区域容器
    /**
     * Running bottom of the content: the y of the next row. For example, rows 40 and 60 high with
     * padding 5 leave it at 40+5+60+5 = 110.
     */
    private int offsetY;                     // 累积Y偏移（新行从这里开始放置）
    /**
     * Passed as the third scrollTo argument by every add method; the loading constructor passes 1
     * there instead.
     */
    public int lineHeight;

    // 行数计数
    public int lineCount;

    /**
     * Folder prefix for row background images loaded by MessageLine.
     */
    private String uiPath = "Graphics/UI/";

    /**
     * Copied into the viewport by applyViewport; viewHeight is also the threshold that decides
     * whether adding a row scrolls.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Gap added below each row when advancing offsetY; every path here sets it to 5.
     */
    private int padding;

    /**
     * Passed to the plain row constructor as picName, the background file used when the event
     * condition names no other image.
     */
    public String speakerName;
    /**
     * lineWidth, textX, boxWidth and textWidth are handed to MessageLine, where composeFrame uses
     * them in that order as the frame's left border width, right border width, top border height
     * and bottom border height.
     */
    public int lineWidth;
    public int boxWidth;
    public int textX;
    public int textWidth;
    public int viewX;
    public int viewY;

    // ---- 构造函数（从游戏存档加载）----

    public MessageWindow(DataReader reader, boolean fullMode, boolean autoCommand) {
        // Restores a saved window: frame metrics first, then each row, then the view rectangle,
        // then face positions that depend on the final view width.
        this.padding = 5;
        this.viewport = new ScrollArea(0, 0, Game.screenWidth, Game.screenHeight);
        viewport.setDepth(5100);
        viewport.setVisible(true);
        if (this.lines == null) {
            this.lines = new ArrayList<MessageLine>();
        } else {
            this.lines.clear();
        }
        this.offsetY = 0;
        this.lineCount = 0;
        this.fullMode = fullMode;
        if (this.fullMode) {
            this.padding = 5;
        }
        // Read order matches MessageWindow.writeState after its flags int; changing either side
        // shifts every later value.
        this.lineHeight = reader.readInt();
        this.speakerName = reader.readString();
        this.lineWidth = reader.readInt();
        this.boxWidth = reader.readInt();
        this.textX = reader.readInt();
        this.textWidth = reader.readInt();
        this.viewX = reader.readInt();
        this.viewY = reader.readInt();
        // Runs before the row loop because rebuilt rows call setText, addChild and clear on
        // messageWindows[0]; in fullMode every window is also saved and hidden.
        for (MessageWindow2 box : GameState.engineCore.messageWindows) {
            box.messageType = 2;
            box.persistent = this.fullMode;
            box.reset();
            if (this.fullMode) {
                box.saveAndHide();
            }
        }
        int count = reader.readInt();
        for (int i = 0; i < count; i++) {
            // Each row is built at the current offsetY, and the fullMode flag is passed as the
            // row's textBlock argument, which selects the fullMode save layout.
            MessageLine msg = new MessageLine(reader, lineWidth, textX, boxWidth, textWidth, viewport, offsetY, this.fullMode, autoCommand);
            lines.add(msg);
            lineCount++;
            // Without a named face a row takes textHeight + padding. With one it takes faceGap +
            // faceHeight + padding, for example 5 + 96 + 5 = 106 for a 96-pixel face beside a
            // 40-pixel frame.
            int delta = msg.textHeight + padding;
            if (this.fullMode && msg.faceInfo != null && msg.faceInfo.hasName()) {
                int faceDelta = msg.faceHeight + padding;
                delta = msg.faceGap + faceDelta;
            }
            offsetY = delta + offsetY;
        }
        this.viewWidth = reader.readInt();
        this.viewHeight = reader.readInt();
        // If the content fits, the view stays at the top. Otherwise it scrolls up by the overflow:
        // offsetY 520 with viewHeight 400 gives scrollTo(0, -120).
        if (offsetY <= viewHeight) {
            viewport.scrollTo(0, 0, 1);
        } else {
            viewport.scrollTo(0, viewHeight - offsetY, 1);
        }
        // Must follow the reads of viewWidth and viewHeight; until this point the viewport still
        // has full-screen width, which the rows used for right-aligned faces.
        applyViewport();
        if (this.fullMode) {
            // 视口宽度确定后，重新摆放靠右显示的头像
            for (int i = 0; i < count; i++) {
                MessageLine msg = lines.get(i);
                if (msg.faceInfo != null && msg.faceInfo.hasName() && msg.faceInfo.typeId != 0 && msg.faceInfo.enabled) {
                    // Right-aligns face, frame and text against the final viewport width. For
                    // width 800, face 96, gap 5 and frame 300: x = 800-96-10-300 = 394, frame at
                    // 399, face at 704, leaving a 5-pixel gap between frame end (699) and face.
                    msg.x = viewport.width - msg.faceSprite.width - msg.faceGap * 2 - msg.imageSprite.width;
                    msg.imageSprite.x = msg.x + msg.faceGap;
                    msg.textSprite.x = msg.x + lineWidth + msg.faceGap;
                    msg.faceSprite.x = viewport.width - msg.faceSprite.width;
                }
            }
        }
    }

    /**
     * Creates an empty window with no rows. The two branches differ only in that fullMode makes
     * the viewport visible; view size and frame metrics stay 0 here.
     */
    public MessageWindow(boolean fullMode) {
        this.fullMode = fullMode;
        if (fullMode) {
            this.viewport = new ScrollArea(0, 0, Game.screenWidth, Game.screenHeight);
            viewport.setDepth(5100);
            this.offsetY = 0;
            this.lineCount = 0;
            this.viewX = 0;
            this.viewY = 0;
            this.padding = 5;
            this.lines = new ArrayList<MessageLine>();
            this.viewport.setVisible(true);
        } else {
            this.viewport = new ScrollArea(0, 0, Game.screenWidth, Game.screenHeight);
            viewport.setDepth(5100);
            this.offsetY = 0;
            this.lineCount = 0;
            this.viewX = 0;
            this.viewY = 0;
            this.padding = 5;
            this.lines = new ArrayList<MessageLine>();
        }
    }

    /**
     * Copies viewX, viewY, viewWidth and viewHeight into the scroll area, so those fields must be
     * set before calling it.
     */
    public void applyViewport() {
        this.viewport.x = viewX;
        this.viewport.y = viewY;
        this.viewport.width = viewWidth;
        this.viewport.height = viewHeight;
    }

    /**
     * 添加消息行
     */
    public void addMessage(TextLayer parent, String imageName, EventCondition cond) {
        lineCount++;
        String imgName = "";
        boolean hasFace = false;
        int variableId2 = 0;
        int diff = 0;
        boolean textBlock = false;
        if (cond != null) {
            if (cond.hasSwitch == true) {
                imgName = cond.switchName;
            }
            if (fullMode && cond != null && cond.owner != null && cond.owner.hasName()) {
                hasFace = true;
            }
            if (cond.hasVariable) {
                textBlock = true;
                variableId2 = cond.variableId;
                diff = cond.variableValue;
            }
        }
        MessageLine msg = null;
        if (textBlock == false) {
            // Argument order matters: imageName is passed as the row text, imgName as the
            // background override, and speakerName as the fallback background.
            msg = new MessageLine(0, offsetY, lineWidth, textX, boxWidth, textWidth, speakerName, viewport, parent, imageName, imgName, hasFace, cond == null ? null : cond.owner);
            // The owner's storyManager becomes the row's faceHost, which MessageLine.update steps
            // when the frame is tapped; it is null when there is no owner.
            msg.setFaceHost(cond == null || cond.owner == null ? null : cond.owner.storyManager);
            // 累积Y偏移
            int delta = msg.textHeight + padding;
            // With a face the row takes the larger of its text step and face step: text 40 and
            // face 96 give max(45, 96+5+5) = 106.
            if (hasFace == true) {
                int v2 = msg.faceHeight + padding + msg.faceGap;
                if (v2 > delta) delta = v2;
            }
            offsetY += delta;
        } else {
            // In this branch the variable offset moves the row down before it is created.
            offsetY += diff;
            msg = new MessageLine(variableId2, offsetY, lineWidth, textX, boxWidth, textWidth, speakerName, viewport, parent, imageName, imgName, hasFace, cond == null ? null : cond.owner);
            msg.setFaceHost(cond == null || cond.owner == null ? null : cond.owner.storyManager);
            // 累积Y偏移
            int delta = msg.textHeight + padding;
            if (hasFace == true) {
                int v2 = msg.faceHeight + padding + msg.faceGap;
                if (v2 > delta) delta = v2;
            }
            offsetY += delta;
        }
        // Runs after offsetY was advanced, so diff is counted once in offsetY but is also kept in
        // the row height. With diff 20, height 40 and padding 5, offsetY grows 65 and textHeight
        // becomes 60.
        msg.textHeight = msg.textHeight + diff;
        lines.add(msg);
        // 自动滚动: 如果内容超过视口高度
        if (offsetY <= viewHeight) {
            viewport.scrollTo(0, 0, lineHeight);
        } else {
            viewport.scrollTo(0, viewHeight - offsetY, lineHeight);
        }
    }

    /**
     * 添加没有说话人的消息行
     */
    public void showChoices(String[] el) {
        lineCount++;
        MessageLine msg = new MessageLine(0, offsetY, lineWidth, textX, boxWidth, textWidth, el, viewport);
        lines.add(msg);
        int delta = msg.textHeight + padding;
        offsetY += delta;
        if (offsetY <= viewHeight) {
            viewport.scrollTo(0, 0, lineHeight);
        } else {
            viewport.scrollTo(0, viewHeight - offsetY, lineHeight);
        }
    }

    /**
     * 添加多选消息行
     */
    public void showChoices(List<String> listBox, List<Integer> listBoxSwitch2, int height, int width) {
        lineCount++;
        MessageLine msg = new MessageLine(0, offsetY, lineWidth, textX, boxWidth, textWidth, listBox, listBoxSwitch2, height, width, viewport);
        lines.add(msg);
        int delta = msg.textHeight + padding;
        offsetY += delta;
        if (offsetY <= viewHeight) {
            viewport.scrollTo(0, 0, lineHeight);
        } else {
            viewport.scrollTo(0, viewHeight - offsetY, lineHeight);
        }
    }

    /**
     * 添加选项消息行
     */
    public void showChoices(List<String> b1, List<Integer> b2, List<String> listBox2,
                           int height, int width, boolean hideBackground, String backgroundName, int backgroundOffX, int backgroundOffY,
                           boolean allowCancel) {
        lineCount++;
        MessageLine msg = new MessageLine(0, offsetY, lineWidth, textX, boxWidth, textWidth, b1, b2, listBox2, height, width, hideBackground, backgroundName, backgroundOffX, backgroundOffY, allowCancel, viewport);
        lines.add(msg);
        int delta = msg.textHeight + padding;
        offsetY += delta;
        if (offsetY <= viewHeight) {
            viewport.scrollTo(0, 0, lineHeight);
        } else {
            viewport.scrollTo(0, viewHeight - offsetY, lineHeight);
        }
    }

    /**
     * 更新所有行；滚动中返回 false
     */
    public boolean update() {
        boolean canClose = true;
        if (viewport.isScrolling()) {
            canClose = false;
        } else {
            if (fullMode) {
                updateAll();
            } else {
                boolean t = true;
                int maxH = 0;
                for (int i = 0; i < lines.size(); i++) {
                    // A choice menu on the last row gets finish called on every tick.
                    if (lines.get(i).kind == 1 && i == lines.size() - 1) {
                        lines.get(i).choiceList.finish();
                    }
                    // maxH sums row heights from the top without padding. Once it reaches offsetY
                    // - 2*viewHeight, t stays false, so only rows more than about two view heights
                    // above the bottom get released.
                    maxH += lines.get(i).textHeight;
                    // Example: offsetY 1500 and viewHeight 400 give a threshold of 700. Rows of
                    // 300 reach 300 and 600 (released) and then 900 (kept). If offsetY is at most
                    // 2*viewHeight, nothing is released.
                    if (maxH >= (offsetY - (viewHeight * 2))) t = false;
                    if (t == true) {
                        if (i + 1 < lines.size()) {
                            // A row directly followed by a choice row is not released, and the
                            // continue also skips its update for this tick.
                            if (lines.get(i + 1).kind == 1) continue;
                        }
                        // The last row is never released here, and already released rows are not
                        // released again.
                        if (lines.get(i).finished == false && i != lines.size() - 1) {
                            lines.get(i).release();
                        }
                    }
                    lines.get(i).update();
                }
            }
        }
        return canClose;
    }

    /**
     * fullMode path: ticks every row and never releases any, so face taps keep working on old
     * rows.
     */
    private void updateAll() {
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).update();
        }
    }

    /**
     * 取得最后的选择框控件
     */
    public ChoiceWindow getChoiceWindow() {
        ChoiceWindow panel = null;
        int index = lines.size() - 1;
        if (index >= 0 && index < lines.size()) {
            panel = lines.get(index).choiceList;
        }
        return panel;
    }

    /** 释放所有消息行 */
    public void dispose() {
        if (viewport != null) {
            viewport.release();
            viewport = null;
        }
        for (MessageLine line : lines) {
            line.release();
        }
        lines.clear();
    }

    /**
     * 写出状态
     */
    public void writeState(List<Byte> output) {
        int flags = 0;
        // Bit 16 marks fullMode, and bits 1 and 256 are always set: 273 in fullMode, 257
        // otherwise.
        flags = fullMode ? (flags | 16) : flags;
        flags |= 1;
        flags |= 256;
        DataReader.writeInt(flags, output);
        DataReader.writeInt(lineHeight, output);
        DataReader.writeString(speakerName, output);
        DataReader.writeInt(lineWidth, output);
        DataReader.writeInt(boxWidth, output);
        DataReader.writeInt(textX, output);
        DataReader.writeInt(textWidth, output);
        DataReader.writeInt(viewX, output);
        DataReader.writeInt(viewY, output);
        int count3 = lines.size();
        int count2 = 0;
        // Counts exactly the rows the next loop writes. Only unfinished rows count, and outside
        // fullMode the last row is never written while the second-to-last is written only if it is
        // a choice row. With 4 rows, rows 0 and 1 are written, row 2 only as a choice, row 3
        // never; with 1 row, none.
        for (int i = 0; i < count3; i++) {
            if (lines.get(i).finished == false) {
                if (fullMode) {
                    count2++;
                } else if (i != count3 - 2) {
                    if (i > count3 - 2) break;
                    count2++;
                } else if (lines.get(i).kind == 1) {
                    count2++;
                }
            }
        }
        // The count must equal the rows written below because the loader loops exactly this many
        // times.
        DataReader.writeInt(count2, output);
        for (int i = 0; i < count3; i++) {
            if (lines.get(i).finished == false) {
                if (fullMode) {
                    lines.get(i).writeState(output);
                } else if (i != count3 - 2) {
                    if (i > count3 - 2) break;
                    lines.get(i).writeState(output);
                } else if (lines.get(i).kind == 1) {
                    lines.get(i).writeState(output);
                }
            }
        }
        // Written after the rows, matching the loader, which reads the view size only after
        // rebuilding rows.
        DataReader.writeInt(viewWidth, output);
        DataReader.writeInt(viewHeight, output);
    }

    /**
     * 去除\N \M等控制符
     */
    private String stripControlCodes(String line) {
        // 去除\N \M等控制符，保留文本内容
        String text = new String(line);
        text = text.replaceAll("\\\\[Nn]", "");
        text = text.replaceAll("\\|[Nn]", "");
        text = text.replaceAll("\\\\[Mm]", "");
        text = text.replaceAll("\\\\[Ww]\\[([0-9| ]+)]", "");
        text = text.replaceAll("\\\\[Cc]\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]", "");
        text = text.replaceAll("\\\\[Ss]\\[([0-9| ]+)]", "");
        text = text.replaceAll("\\\\\\|", "");
        text = text.replaceAll("\\\\\\.", "");
        text = text.replaceAll("\\\\\\>", "");
        text = text.replaceAll("\\\\\\=", "");
        text = text.replaceAll("\\\\[Ll]", "");
        return text;
    }

    // ============================================================
    // MessageLine 内部类
    // ============================================================

    public class MessageLine {
        /**
         * Row position inside the viewport; face placement may move x.
         */
        public int x;
        public int y;
        public Sprite imageSprite;
        public TextLayer textSprite;      // 文字容器
        public ChoiceWindow choiceList;             // 选择容器

        /**
         * width, height, spriteX and spriteY store the frame's left, right, top and bottom border
         * sizes as composeFrame uses them.
         */
        public int width;
        public int height;
        public int spriteX;
        public int spriteY;
        public String text = "";
        private String imageName = "";
        /**
         * Set by release; the window skips finished rows when saving and when releasing old rows.
         */
        private boolean finished;

        /**
         * 构造普通消息行
         */
        public MessageLine(int px, int py, int pWidth, int pHeight, int pSpriteX, int pSpriteY, String picName, ScrollArea viewport, TextLayer parent, String text, String imageName, boolean drawFaces, Story s) {
            this.kind = 0;
            this.finished = false;
            this.x = px;
            this.y = py;
            this.width = pWidth;
            this.height = pHeight;
            this.spriteX = pSpriteX;
            this.spriteY = pSpriteY;
            // 设置文本
            this.text = text;
            this.faceInfo = s;
            // 设置图片文件名
            if (imageName.equals("")) {
                this.imageName = picName;
            } else {
                this.imageName = imageName;
            }
            // If the UI image cannot be loaded, a bundled asset is used. If that is also null the
            // sprite is built from null and composeFrame is skipped.
            Bitmap bitmap = ImageUtils.loadBitmap(uiPath + this.imageName);
            if (bitmap == null) {
                bitmap = BitmapUtils.loadAsset("system/talking_back.png");
            }
            if (bitmap != null) {
                // Both branches compose the same frame; the first also logs the elapsed
                // milliseconds.
                if (imageName.equals("")) {
                    long startMs = System.currentTimeMillis();
                    bitmap = this.composeFrame(pWidth, pHeight, pSpriteX, pSpriteY, bitmap, this.text);
                    long endMs = System.currentTimeMillis();
                    Log.d("WEB", "时间差:" + (endMs - startMs));
                    this.imageSprite = new Sprite(bitmap, viewport);
                } else {
                    bitmap = composeFrame(pWidth, pHeight, pSpriteX, pSpriteY, bitmap, this.text);
                    this.imageSprite = new Sprite(bitmap, viewport);
                }
            } else {
                this.imageSprite = new Sprite(bitmap, viewport);
            }
            // The row height the window uses to advance offsetY is the full framed bitmap height:
            // borders plus text.
            this.textHeight = imageSprite.height;
            int delta = 0;
            this.faceGap = 0;
            if (drawFaces == true && this.faceInfo != null) {
                String faceName = this.faceInfo.name;
                this.faceSprite = new Sprite(ImageUtils.loadBitmap("Graphics/Face/" + faceName), viewport);
                this.faceGap = 5;
                // typeId 0 puts the face at the row's left and shifts frame and text right by its
                // width. For a 96-wide face, gap 5 and left border 12 at x 0, the frame starts at
                // 101 and the text at 113.
                if (this.faceInfo.typeId == 0) {
                    this.faceSprite.x = this.x;
                    this.faceSprite.y = this.y;
                    delta = this.faceSprite.width;
                } else {
                    if (this.faceInfo.enabled == true) {
                        this.faceSprite.x = viewport.width - this.faceSprite.width;
                        this.faceSprite.y = this.y;
                        delta = 0;
                        // Enabled non-zero typeId: the face sits at the viewport's right edge, and
                        // the row x is pulled left so the frame ends one gap before it; this needs
                        // imageSprite to exist already.
                        this.x = viewport.width - this.faceSprite.width - this.faceGap * 2 - imageSprite.width;
                    } else {
                        delta = 0;
                        // Otherwise the face sits one gap to the right of the frame while the
                        // frame stays at x.
                        this.faceSprite.x = this.x + delta + this.faceGap + imageSprite.width;
                        this.faceSprite.y = this.y;
                    }
                }
                // faceHeight is at least the frame height, so it alone decides the taller of the
                // two.
                this.faceHeight = this.faceSprite.height;
                if (this.textHeight > this.faceHeight) {
                    this.faceHeight = this.textHeight;
                }
            }
            imageSprite.x = this.x + delta + this.faceGap;
            imageSprite.y = this.y;
            imageSprite.setDepth(5900);
            this.textSprite = new TextLayer(viewport);
            textSprite.x = this.x + delta + this.width + this.faceGap;
            // Text starts below the top border (spriteX) and inside the left border (width).
            textSprite.y = this.y + this.spriteX;
            textSprite.setDepth(6000);
            parent.addChild(textSprite);
        }

        /**
         * 构造多选消息行
         */
        public MessageLine(int px, int py, int message_width, int message_height, int spritebox_width, int spritebox_height, List<String> listBox, List<Integer> listBoxSwitch, int buttonBoxWidth, int buttonBoxHeight, ScrollArea viewport) {
            this.kind = 1;
            this.finished = false;
            this.x = px;
            this.y = py;
            this.width = message_width;
            this.height = message_height;
            this.spriteX = spritebox_width;
            this.spriteY = spritebox_height;
            this.choiceList = new ChoiceWindow();
            this.choiceList.show(listBox, listBoxSwitch, buttonBoxWidth, buttonBoxHeight, this.x, this.y, viewport);
            // textHeight is read from the menu after show, so the window's offset step covers the
            // whole menu.
            this.textHeight = this.choiceList.totalHeight;
        }

        /**
         * 构造选项消息行
         */
        public MessageLine(int px, int py, int message_width, int message_height, int spritebox_width, int spritebox_height, List<String> listBox1, List<Integer> listBoxSwitch, List<String> listBox2, int buttonBoxWidth, int buttonBoxHeight, boolean hideBackground, String backgroundName, int backgroundOffX, int backgroundOffY, boolean allowCancel, ScrollArea viewport) {
            this.kind = 1;
            this.finished = false;
            this.x = px;
            this.y = py;
            this.width = message_width;
            this.height = message_height;
            this.spriteX = spritebox_width;
            this.spriteY = spritebox_height;
            this.choiceList = new ChoiceWindow();
            this.choiceList.show(listBox1, listBoxSwitch, listBox2, buttonBoxWidth, buttonBoxHeight, hideBackground, backgroundName, backgroundOffX, backgroundOffY, allowCancel, this.x, this.y, viewport);
            this.textHeight = this.choiceList.totalHeight;
        }

        /**
         * 构造没有图片的消息行
         */
        public MessageLine(int px, int py, int message_width, int message_height, int spritebox_width, int spritebox_height, String[] el, ScrollArea viewport) {
            this.kind = 1;
            this.finished = false;
            this.x = px;
            this.y = py;
            this.width = message_width;
            this.height = message_height;
            this.spriteX = spritebox_width;
            this.spriteY = spritebox_height;
            this.choiceList = new ChoiceWindow();
            this.choiceList.show(el, this.x, this.y, viewport);
            this.textHeight = this.choiceList.totalHeight;
        }

        /**
         * Logic runner taken from the speaker Story; update steps it after the frame is tapped.
         */
        LogicProcessor faceHost;

        private void setFaceHost(LogicProcessor host) {
            faceHost = host;
        }

        /**
         * Latched by a tap on the frame, it keeps update stepping faceHost on every tick until the
         * processor reports it has stopped.
         */
        private boolean waitingSound;

        /**
         * 更新
         */
        public void update() {
            if (MessageWindow.this.fullMode == true)
            {
                if ((Input.confirmPressed && this.faceHost != null && this.imageSprite != null && this.imageSprite.isPressed() == true) || (this.waitingSound == true && this.faceHost != null)) {
                    Input.confirmPressed = false;
                    this.waitingSound = true;
                    if (!this.faceHost.isStopped()) {
                        this.faceHost.update();
                    } else {
                        this.waitingSound = false;
                        // Once stopped, the latch is dropped, the processor's stopped flag is
                        // cleared and its cursor is set to -1.
                        this.faceHost.stopped = false;
                        this.faceHost.cursor = -1;
                    }
                }
            }
        }

        /**
         * 释放显示图像
         */
        public void release() {
            if (MessageWindow.this.fullMode) clearFace();
            if (this.kind == 0) {
                // 释放图片
                if (this.imageSprite != null) {
                    this.imageSprite.release();
                    this.imageSprite = null;
                }
                if (faceSprite != null) {
                    faceSprite.release();
                    faceSprite = null;
                }
            } else {
                // 释放选择框菜单
                if (this.choiceList != null) {
                    this.choiceList.release();
                    this.choiceList = null;
                }
            }
            finished = true;
        }


        /**
         * Releases and drops the face sprite; called from release in fullMode before the
         * kind-specific cleanup.
         */
        private void clearFace() {
            if (faceSprite != null) faceSprite.release();
            faceSprite = null;
        }

        /**
         * 写出状态
         */
        public void writeState(List<Byte> output) {
            DataReader.writeInt(this.x, output);
            DataReader.writeInt(this.y, output);
            DataReader.writeString(this.text, output);
            DataReader.writeString(this.imageName, output);
            DataReader.writeInt(this.textHeight, output);
            if (fullMode) {
                if (faceInfo != null) {
                    DataReader.writeBoolean(true, output);
                    faceInfo.writeTo(output);
                } else {
                    DataReader.writeBoolean(false, output);
                }
            } else {
                // Outside fullMode a text row writes only this kind value after the common fields.
                DataReader.writeInt(this.kind, output);
                if (this.kind == 1) {
                    if (choiceList.overlay != null) {
                        DataReader.writeBoolean(true, output);
                        DataReader.writeString(choiceList.overlayName, output);
                        DataReader.writeInt(choiceList.overlay.x, output);
                        DataReader.writeInt(choiceList.overlay.y, output);
                    } else {
                        DataReader.writeBoolean(false, output);
                    }
                    if (choiceList.buttons != null) {
                        int countB = choiceList.buttons.size();
                        DataReader.writeInt(countB, output);
                        for (int i = 0; i < countB; i++) {
                            SpriteFrame button = choiceList.buttons.get(i);
                            // Per button: its id, label text, position and angle, in that order,
                            // which the loader reads back to rebuild a SpriteFrame.
                            DataReader.writeInt(choiceList.buttonIds.get(i), output);
                            DataReader.writeString(button.layer.getText(), output);
                            DataReader.writeInt(button.getX(), output);
                            DataReader.writeInt(button.getY(), output);
                            DataReader.writeInt(button.angle, output);
                        }
                    } else {
                        DataReader.writeInt(0, output);
                    }
                }
            }
        }

        /**
         * 从存档数据恢复
         */
        public MessageLine(DataReader reader, int px, int py, int spritebox_width, int spritebox_height, ScrollArea viewport, int offsetY, boolean textBlock, boolean autoCommand) {
            this.kind = 0;
            this.finished = false;
            this.x = reader.readInt();
            this.y = reader.readInt();
            this.y = offsetY;
            this.text = reader.readString();
            this.imageName = reader.readString();
            this.textHeight = reader.readInt();
            this.width = px;
            this.height = py;
            this.spriteX = spritebox_width;
            this.spriteY = spritebox_height;
            Bitmap bitmap = ImageUtils.loadBitmap(uiPath + this.imageName);
            // The frame is composed only for an image larger than 1x1; otherwise the raw or null
            // bitmap is used as is.
            if (bitmap != null && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                bitmap = this.composeFrame(px, py, spritebox_width, spritebox_height, bitmap, this.text);
                this.imageSprite = new Sprite(bitmap, viewport);
            } else {
                this.imageSprite = new Sprite(bitmap, viewport);
            }
            // The saved textHeight survives only when the image is at most 1 pixel tall; otherwise
            // the rebuilt frame height wins.
            if (this.imageSprite.height > 1) {
                this.textHeight = this.imageSprite.height;
            }
            int delta = 0;
            textSprite = new TextLayer(viewport);
            this.faceGap = 0;
            if (textBlock == true) {
                if (this.text.length() > 0) {
                    // Non-empty text is given to the first message window, its bodyText adopts
                    // this row's text layer, and then clear is called on that window.
                    GameState.engineCore.messageWindows[0].setText(this.text);
                    GameState.engineCore.messageWindows[0].bodyText.addChild(this.textSprite);
                    GameState.engineCore.messageWindows[0].clear();
                }
                boolean hasFace;
                // A true flag means a Story follows; it also supplies faceHost, so tapping works
                // again after loading.
                if (reader.readBoolean()) {
                    this.faceInfo = new Story(reader);
                    this.faceHost = this.faceInfo.storyManager;
                    hasFace = this.faceInfo.hasName();
                } else {
                    hasFace = false;
                }
                // Same three face placements as the plain constructor, using the rebuilt frame
                // width.
                if (hasFace && this.faceInfo != null) {
                    String faceName = this.faceInfo.name;
                    this.faceSprite = new Sprite(ImageUtils.loadBitmap("Graphics/Face/" + faceName), viewport);
                    this.faceGap = 5;
                    if (this.faceInfo.typeId == 0) {
                        this.faceSprite.x = this.x;
                        this.faceSprite.y = this.y;
                        delta = this.faceSprite.width;
                    } else {
                        if (this.faceInfo.enabled == true) {
                            this.faceSprite.x = viewport.width - this.faceSprite.width;
                            this.faceSprite.y = this.y;
                            delta = 0;
                            this.x = viewport.width - this.faceSprite.width - this.faceGap * 2 - imageSprite.width;
                        } else {
                            delta = 0;
                            this.faceSprite.x = this.x + delta + this.faceGap + imageSprite.width;
                            this.faceSprite.y = this.y;
                        }
                    }
                    this.faceHeight = this.faceSprite.height;
                    if (this.textHeight > this.faceHeight) {
                        this.faceHeight = this.textHeight;
                    }
                } else {
                    delta = 0;
                }
            } else {
                if (autoCommand) {
                    // Outside fullMode with autoCommand, the saved kind decides the layout: 0
                    // restores text as above, and any other value rebuilds the choice menu,
                    // although kind stays 0 on this row.
                    if (reader.readInt() == 0) {
                        GameState.engineCore.messageWindows[0].setText(this.text);
                        GameState.engineCore.messageWindows[0].bodyText.addChild(this.textSprite);
                        GameState.engineCore.messageWindows[0].clear();
                    } else {
                        this.choiceList = new ChoiceWindow();
                        if (reader.readBoolean()) {
                            this.choiceList.overlayName = reader.readString();
                            // The overlay is reloaded from the UI folder at its saved position and
                            // drawn at depth 5200.
                            this.choiceList.overlay = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + this.choiceList.overlayName), viewport);
                            this.choiceList.overlay.x = reader.readInt();
                            this.choiceList.overlay.y = reader.readInt();
                            this.choiceList.overlay.setDepth(5200);
                        }
                        int countChoice = reader.readInt();
                        for (int i = 0; i < countChoice; i++) {
                            int type = reader.readInt();
                            String name = reader.readString();
                            // The saved type indexes the project's picture table for the button's
                            // two images; an index outside the array throws
                            // ArrayIndexOutOfBoundsException.
                            PictureEntry data = GameState.gameProject.systemData.pictures[type];
                            SpriteFrame button = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + data.origin.fileName), ImageUtils.loadBitmap("Graphics/Button/" + data.target.fileName), name, viewport, false, false, GameState.baseFontSize, GameState.gameProject.systemData.colorA);
                            button.setX(reader.readInt());
                            button.setY(reader.readInt());
                            button.angle = reader.readInt();
                            this.choiceList.buttons.add(button);
                        }
                    }
                } else {
                    // Reads and discards a value here before restoring the text.
                    reader.readLengthPrefixed();

                    if (this.text.length() > 0) {
                        GameState.engineCore.messageWindows[0].setText(this.text);
                        GameState.engineCore.messageWindows[0].bodyText.addChild(this.textSprite);
                        GameState.engineCore.messageWindows[0].clear();
                    }
                }
            }
            imageSprite.x = this.x + delta + this.faceGap;
            imageSprite.y = this.y;
            imageSprite.setDepth(5900);
            // An empty text keeps the layer at the row top; otherwise it starts below the top
            // border.
            if (this.text.equals("") == true) {
                textSprite.y = this.y;
            } else {
                textSprite.y = this.y + this.spriteX;
            }
            textSprite.x = this.x + delta + this.faceGap;
            // The layer shifts right by the left border width when the row is in fullMode, has
            // text or has a background name.
            if (textBlock == true || this.text.length() > 0 || this.imageName.length() > 0) textSprite.x += this.width;
            textSprite.setDepth(6000);
        }

        /**
         * Returns the widest line in pixels after removing control codes and parsing escapes, with
         * a floor of 10. Widths 80 and 140 give 140. If any line throws, the trace is printed and
         * the widest width found so far is returned.
         */
        private int measureTextWidth(String[] lines) {
            int maxWidth = 10;
            try {
                for (String line : lines) {
                    String cleanLine = stripControlCodes(line);
                    String parsed = MessageWindow2.parseEscapes(cleanLine, 0, 0);
                    int width = Game.fontMetrics.measureWidth(parsed);
                    if (width > maxWidth) {
                        maxWidth = width;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return maxWidth;
        }

        /**
         * Nine-slice frame builder. It cuts the background into a 3x3 grid using the four border
         * sizes, stretches the edge and centre pieces to fit the text, and draws them into a new
         * bitmap. The source bitmap and every piece are recycled, so callers must not use the
         * passed bitmap afterwards.
         */
        private Bitmap composeFrame(int px, int py, int message_width, int message_height, Bitmap windowMessageBitmap, String text) {
            int ml2 = 0;
            int ml3 = 0;
            // Lines are split on backslash-N. Height is one font line plus 1.5 lines for each
            // extra line, truncated: 3 lines at 24 px give 24 + 2*24*1.5 = 96.
            String[] nt = text.split("\\\\[Nn]");
            ml3 = Game.fontMetrics.getLineHeight();

            ml2 = this.measureTextWidth(nt);
            int rlc = 0;
            if (nt.length >= 1) {
                rlc = nt.length - 1;
                ml3 = (int) (ml3 + rlc * ml3 * 1.5);
            }

            // 九宫格切分
            List<Bitmap> list9 = ImageUtils.splitBitmap(windowMessageBitmap, 3, 3, px, message_width, py, message_height);

            // Only with a full grid: top and bottom middles are stretched to the text width, left
            // and right middles to the text height, and the centre to both.
            if (list9.size() >= 9) {
                list9.set(1, ImageUtils.scaleBitmapTo(list9.get(1), ml2, list9.get(1).getHeight(), false));
                list9.set(3, ImageUtils.scaleBitmapTo(list9.get(3), list9.get(3).getWidth(), ml3, false));
                list9.set(4, ImageUtils.scaleBitmapTo(list9.get(4), ml2, ml3, false));
                list9.set(5, ImageUtils.scaleBitmapTo(list9.get(5), list9.get(5).getWidth(), ml3, false));
                list9.set(7, ImageUtils.scaleBitmapTo(list9.get(7), ml2, list9.get(7).getHeight(), false));
            }

            // Output is left+right+textWidth wide and top+bottom+textHeight tall: borders 12, 12,
            // 10, 10 around 140x96 give 164x116.
            int rlx = px + py + ml2;
            int rly = message_width + message_height + ml3;
            Bitmap bitmap = Bitmap.createBitmap(rlx, rly, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int i = 0; i < list9.size(); i++) {
                int tox = 0, toy = 0;
                // Row i/3 and column i%3 choose the tile origin: columns at 0, the left border and
                // width minus the right border; rows at 0, the top border and height minus the
                // bottom border.
                if (i / 3 == 0) {
                    toy = 0;
                }
                if (i / 3 == 1) {
                    toy = message_width;
                }
                if (i / 3 == 2) {
                    toy = rly - message_height;
                }
                if (i % 3 == 0) {
                    tox = 0;
                }
                if (i % 3 == 1) {
                    tox = px;
                }
                if (i % 3 == 2) {
                    tox = rlx - py;
                }
                canvas.drawBitmap(list9.get(i), tox, toy, null);
                // Each piece is recycled right after drawing, since it is not needed once copied
                // onto the canvas.
                if (list9.get(i) != null && !list9.get(i).isRecycled()) {
                    list9.get(i).recycle();
                }
            }
            list9.clear();
            if (windowMessageBitmap != null && !windowMessageBitmap.isRecycled()) {
                windowMessageBitmap.recycle();
            }
            return bitmap;
        }

        /**
         * 0 for framed text rows (including every loaded row), 1 for choice rows; release and
         * writeState branch on it, and the window's update checks it.
         */
        private int kind;

        /**
         * Vertical space the window reserves for the row, read when advancing offsetY and when
         * summing heights in update; addMessage may add a variable offset to it.
         */
        private int textHeight;

        /**
         * 0 without a face and 5 with one: the spacing between face and frame and before the
         * frame's left edge.
         */
        private int faceGap;
        /**
         * Speaker Story. Its typeId and enabled choose the face placement, its name gives the face
         * file, and in fullMode it is saved with the row.
         */
        Story faceInfo;
        private Sprite faceSprite;
        /**
         * Set only when a face is drawn, as the larger of the face height and the row height.
         */
        private int faceHeight;
    }

}
