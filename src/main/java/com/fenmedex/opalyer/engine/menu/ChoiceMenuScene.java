/*
 * Builds an on-screen choice menu from the project's extra message blocks, plus one trailing slot
 * that holds the system menu button, and each frame refreshes item contents and runs menu events.
 * init allocates the slots and fills each one through buildSlot and addItem, which create sprites,
 * text sprites and sliders at the block offsets with rising draw depths. update calls
 * refreshItems, whose ready checks trigger activateSlot, and then advances at most one slot's
 * LogicProcessor. handleInput moves the selection with moveSelection, aligns the cursor and reads
 * keys through handleScroll. selectedSlot and selectedItem index into a slot's sprites list.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;

import app.animation.TextLabel;
import app.scene.Scene;

import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Slider;
import app.engine.core.Sprite;
import app.engine.core.TextSprite;

import com.fenmedex.opalyer.engine.message.MessageWindow2;
import com.fenmedex.opalyer.engine.data.Message2;
import com.fenmedex.opalyer.engine.data.MessageBlock;
import com.fenmedex.opalyer.engine.event.LogicProcessor;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 选择菜单场景
 */
public class ChoiceMenuScene extends Scene {
    /**
     * The last entry is always the menu-button slot, and every earlier index matches the
     * extraItems entry at the same index.
     */
    public MenuSlot[] slots;//菜单
    public Sprite cursorSprite;//选择标记光标
    /**
     * Starts at 5500 in init and grows by 3 for each message that buildSlot adds, so later items
     * draw at higher depths.
     */
    private int rowY;//统一渲染基础深度
    private int textSize;
    private Color2 textColor;
    /**
     * Both stay -1 until the first handleInput call picks the first selectable item. selectedItem
     * indexes slots[selectedSlot].sprites, never texts or shapes.
     */
    public int selectedSlot = -1;//选择槽编号
    public int selectedItem = -1;//选择项编号
    /**
     * Counts the sprite and text items created. A slider counts once, through the sprite it falls
     * through to. The total is used to lift the cursor depth above every item.
     */
    private int itemCount;//菜单项计数

    /**
     * 忽略传入值，固定以0调用父类
     */
    @Override
    public void setSelectedIndex(Object value) {
        super.setSelectedIndex(0);
    }

    @Override
    public void init() {
        //初始化渲染深度
        rowY = 5500;

        //默认字体大小和颜色
        textSize = GameState.baseFontSize;
        textColor = GameState.gameProject.system.colorA;

        //初始化子菜单并计算菜单项总数量
        slots = new MenuSlot[GameState.gameProject.extraItems.length + 1];
        itemCount = 0;
        for (int i = 0; i < slots.length; i++) {
            buildSlot(i);
        }

        //初始化选择标记光标
        cursorSprite = new Sprite(ImageUtils
                .loadAssetBitmap(Game.activity.getResources(), "system/select_b.png")
                .copy(Bitmap.Config.ARGB_8888, true));
        cursorSprite.x = 0;
        cursorSprite.y = 0;
        cursorSprite.visible = false;
        // Example: two blocks with 3 and 2 messages raise rowY from 5500 to 5515, and with the
        // button itemCount is 6, so the cursor sits at depth 5515 + 6 + 5 = 5526, above every
        // item.
        cursorSprite.setDepth(rowY + itemCount + 5);
    }

    /**
     * 从工程数据中读取选择菜单设计信息并初始化指定的菜单栏
     *
     * @param i 菜单栏序号
     */
    private void buildSlot(int i) {
        //生成图像显示组件和文本显示组件
        if (i == slots.length - 1) {
            //最后一个槽是系统菜单按钮
            slots[i] = new MenuSlot();

            // The button slot uses no offset and is the only slot made visible here. Block slots
            // keep MenuSlot's default hidden state until setSlotVisible shows them.
            slots[i].offsetX = 0;
            slots[i].offsetY = 0;
            slots[i].setVisible(true);
            //添加菜单项
            Message2 m = new Message2();
            // Places the button near the top-right. With a 1280-wide screen and a 100x40 button,
            // m.x is 1280 - 130 = 1150 and m.y is 12.
            m.x = (int) (Game.screenWidth - GameState.engineCore.menuButton.getWidth() * 1.3);
            m.y = (int) (GameState.engineCore.menuButton.getHeight() * 0.3);
            m.type = 4;//菜单按钮
            addItem(slots[i], m);
        } else {
            MessageBlock b = GameState.gameProject.extraItems[i];
            slots[i] = new MenuSlot();

            //初始化基础坐标
            slots[i].offsetX = b.startX;
            slots[i].offsetY = b.startY;


            //添加菜单项
            for (int j = 0; j < b.messages.size(); j++) {
                addItem(slots[i], b.messages.get(j));
                // The increment runs after each item, so the first block's items get depths 5500,
                // 5503, 5506 in creation order. The button slot adds no step.
                rowY += 3;//每添加一项菜单项渲染深度便递增3
            }
        }
    }

    /**
     * 添加一个菜单项
     *
     * @param slot 菜单栏
     * @param m    菜单项
     */
    private void addItem(MenuSlot slot, Message2 m) {
        switch (m.type) {
            case 0://图片
                //加载资源
                String fileName = "Graphics/Other/" + (m.bold ? GameState.saveData.strings.getString(m.size) : m.text);
                // Normalises separators, so a name like ui\bg.png becomes
                // Graphics/Other/ui/bg.png. The stored name lets refreshItems reload the bitmap
                // only when the name changes.
                fileName = fileName.replace("\\\\", "/").replace("\\", "/").replace("//","/");
                Bitmap bmp = ImageUtils.loadBitmap(fileName);
                if (bmp == null) bmp = BitmapUtils.createEmpty(1, 1);//加载失败时使用1x1空图
                //初始化显示组件
                Sprite sprite = new Sprite(bmp);
                sprite.visible = slot.visible;//控制显示和隐藏
                sprite.x = m.x + slot.offsetX;
                sprite.y = m.y + slot.offsetY;
                // userData keeps the source message under tag, which refreshItems reads back, and
                // the last shown value under text.
                sprite.userData = new Hashtable<>();
                ((Hashtable) sprite.userData).put("tag", m);
                ((Hashtable) sprite.userData).put("text", fileName);

                sprite.setDepth(rowY);
                //将初始化的显示组建置入选择栏
                slot.sprites.add(sprite);
                itemCount++;
                break;
            case 1://字符串型
            case 2://数引用字符串型
                //建立文本渲染
                TextSprite text = new TextSprite();
                text.setFont(textSize, textColor);
                text.visible = slot.visible;
                text.x = m.x + slot.offsetX;
                text.y = m.y + slot.offsetY;
                text.setDepth(rowY);
                text.userData = new Hashtable<>();
                ((Hashtable) text.userData).put("tag", m);
                // For type 1, size is a string-table index. For type 2, align is a variable index,
                // and the number is stored as an Integer that refreshItems compares against later.
                String formattedText = "";
                // 类型1：通过字符串表获取文本
                if (m.type == 1) {
                    formattedText = GameState.saveData.strings.getString(m.size);
                    ((Hashtable) text.userData).put("text", formattedText);
                } else { // 类型2：通过数值表获取数值并转换为字符串显示
                    int argNumber = GameState.saveData.variableTable.get(m.align);
                    ((Hashtable) text.userData).put("text", argNumber);
                    formattedText = argNumber + "";
                }
                drawText(text, formattedText, m.color);
                slot.texts.add(text);
                itemCount++;
                break;
            case 3://滑动条
                String path = "Graphics/Other/" + m.text;
                path = path.replace("\\\\", "/").replace("\\", "/").replace("//","/");
                String cursorPath = "Graphics/Other/" + m.iconName;
                cursorPath = cursorPath.replace("\\\\", "/").replace("\\", "/").replace("//","/");
                // The slider takes its range from the variables at indexes align and size, and
                // refreshItems re-reads both on every pass.
                Slider slider = new Slider(ImageUtils.loadBitmap(path),ImageUtils.loadBitmap(cursorPath),
                        GameState.saveData.variableTable.get(m.align),
                        GameState.saveData.variableTable.get(m.size));
                slider.setX(m.x  + slot.offsetX);
                slider.setY(m.y  + slot.offsetY);
                slider.setVisible(slot.visible);
                slider.setDepth(rowY);
                slider.tag = m;
                // Through the fall-through, a slider also gets an empty sprite the size of the
                // menu button. That sprite makes the slider selectable and counts it once in
                // itemCount.
                slot.shapes.add(slider);
                // 无break，继续执行case 4
            case 4:
                //系统菜单按钮
                Sprite sp = new Sprite(BitmapUtils.createEmpty(GameState.engineCore.menuButton.getWidth(),GameState.engineCore.menuButton.getHeight()));
                // This sprite ignores the slot offset here. refreshItems moves every sprite to m.x
                // plus offsetX on its first pass over a visible slot.
                sp.x = m.x;
                sp.y = m.y;
                //初始化显示组件字段
                if (sp.userData == null)
                    sp.userData = new Hashtable<String, Object>();
                ((Hashtable) sp.userData).put("tag", m);
                ((Hashtable) sp.userData).put("text", -1);
                sp.setDepth(rowY);
                slot.sprites.add(sp);
                itemCount++;
                break;
            default:
                break;
        }
    }

    /**
     * 刷新发生过变动的菜单项显示内容
     */
    public void refreshItems() {
        for (int i = 0; i < slots.length; i++) {
            //如果当前选择槽是激活的状态
            if (slots[i].visible) {
                for (Sprite sprite : slots[i].sprites) {
                    Message2 m = (Message2) ((Hashtable) sprite.userData).get("tag");
                    if(m.type == 0){
                        String fileName = "Graphics/Other/" + (m.bold? GameState.saveData.strings.getString(m.size) : m.text);
                        fileName = fileName.replace("\\\\", "/").replace("\\", "/").replace("//","/");
                        // The bitmap is reloaded only when the resolved file name differs from the
                        // one stored in userData, for example after the string at index size
                        // changes.
                        String last = (String) ((Hashtable) sprite.userData).get("text");
                        if (!fileName.equals(last)) {
                            Bitmap bmp = ImageUtils.loadBitmap(fileName);
                            if (bmp == null) bmp = BitmapUtils.createEmpty(1, 1);//加载失败时使用1x1空图
                            sprite.setBitmap(bmp);
                            ((Hashtable) sprite.userData).put("text",fileName);
                        }
                        // A type 0 sprite that reports ready and complete triggers its slot's
                        // action, while a type 4 sprite only needs to report ready. Sprites
                        // created for sliders have type 3 and trigger nothing here.
                        if(sprite.isReady() && sprite.isComplete()){
                            activateSlot(i);
                        }
                    }else if(m.type == 4){
                        if(sprite.isReady()){
                            activateSlot(i);
                        }
                    }
                    sprite.x = m.x + slots[i].offsetX;
                    sprite.y = m.y + slots[i].offsetY;
                    sprite.visible = slots[i].visible;
                }

                //更新滑动条组件
                for(Slider slider : slots[i].shapes){
                    Message2 m = (Message2) slider.tag;
                    // The range is reapplied on every pass from the variable table, whether or not
                    // the values changed.
                    slider.setRange(GameState.saveData.variableTable.get(m.align),
                            GameState.saveData.variableTable.get(m.size));
                    slider.refresh();
                    slider.setX(m.x  + slots[i].offsetX);
                    slider.setY(m.y  + slots[i].offsetY);
                    slider.setVisible(slots[i].visible);
                }

                for (TextSprite text : slots[i].texts) {
                    Message2 m = (Message2) ((Hashtable) text.userData).get("tag");
                    //内容变动时重新绘制文本
                    if (m.type == 1) {
                        String fileName = GameState.saveData.strings.getString(m.size);
                        String last = (String) ((Hashtable) text.userData).get("text");
                        if (!fileName.equals(last)) {
                            drawText(text, fileName, m.color);
                            ((Hashtable) text.userData).put("text", fileName);
                        }
                    } else if (m.type == 2) {
                        int argNumber = GameState.saveData.variableTable.get(m.align);
                        int last = (Integer) ((Hashtable) text.userData).get("text");
                        if (argNumber != last) {
                            drawText(text, argNumber + "", m.color);
                            ((Hashtable) text.userData).put("text", argNumber);
                        }
                    }

                    text.x = m.x + slots[i].offsetX;
                    text.y = m.y + slots[i].offsetY;
                    text.visible = slots[i].visible;
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Frees the items of every slot and then the cursor. cursorSprite is left null, so
        // updateCursor skips it after dispose.
        for (int i = 0; i < slots.length; i++) {
            slots[i].disposeItems();
        }
        cursorSprite.dispose();
        cursorSprite = null;
    }

    @Override
    public void update() {
        //刷新菜单项，并依次执行各子菜单的事件
        refreshItems();
        // Slots are checked in index order. The first one whose task is still running is advanced
        // and ends the pass, so tasks in later slots wait until it stops. Stopped tasks met before
        // it are cleared.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].task != null) {
                //这个菜单还没处理完
                if (slots[i].task.isStopped() == false) {
                    slots[i].task.run(true);
                    return;//只排队处理单个菜单事件
                } else {
                    //清空事件
                    slots[i].task = null;
                }
            }
        }
    }

    /**
     * hasSelectable must pass before moveSelection runs, because its search loop only ends on a
     * visible, non-empty slot. On the first call the selection starts at slot 0, item -1, so
     * moveSelection(1) lands on item 0 or on the next selectable slot.
     */
    public void handleInput() {
        //没有可选择的菜单项时不处理
        if (!hasSelectable()) return;

        //尚未选择时遍历找到第一个可用的选择槽和选择项
        if (selectedItem < 0 && selectedSlot < 0) {
            selectedItem = -1;
            selectedSlot = 0;
            //开始移动
            moveSelection(1);
        }

        //更新选择光标
        updateCursor();

        //处理按键
        handleScroll();

    }


    public void activateSlot(int index) {
        if (!isSlotValid(index)) return;
        // The button slot shows the menu button pressed, frees its textures and replaces the scene. menuId 0 with no
        // options, or 10001, opens SystemMenu; any other id opens SelectScene.
        if (index == slots.length - 1) {
            //最后一个槽是系统菜单按钮
            if(GameState.engineCore.menuButton != null){
                GameState.engineCore.menuButton.alpha = true;
                GameState.engineCore.menuButton.refresh();
                if (GameState.gameProject.system.eventCount == 0 &&
                        (GameState.gameProject.system.events == null || GameState.gameProject.system.events.length <= 0)) {
                    Game.scene = new SystemMenu();
                } else if (GameState.gameProject.system.eventCount == 10001) {
                    Game.scene = new SystemMenu();
                } else {
                    Game.scene = new SelectScene(GameState.gameProject.system.eventCount);
                }
            }
        } else {
            //执行菜单事件
            GameTimeStats.getInstance().resetCountdown(getClass().getName());
            //执行前隐藏loading
            if(GameState.gameProject.extraItems[index].commands.length != 0) GameState.gameProject.system.clickSound.play();
            // A fresh LogicProcessor replaces any task this slot already had, and update advances
            // it each frame until it stops. The click sound plays only when the block has
            // commands.
            slots[index].task = new LogicProcessor();
            slots[index].task.keepRunning = true;
            slots[index].task.startEvents(GameState.gameProject.extraItems[index].commands);
        }
    }


    public void setSlotVisible(int index, boolean on) {
        if (slots == null || index >= slots.length) return;
        // A negative index toggles every block slot but leaves the menu-button slot unchanged.
        // Indexes at or past the end are ignored.
        if (index < 0) {
            for (int i = 0; i < slots.length - 1; i++) {
                slots[i].setVisible(on);
            }
        } else {
            slots[index].setVisible(on);
        }
    }

    public boolean hasVisibleSlot() {
        boolean hasVisibleMenu = false;
        if (slots == null) return hasVisibleMenu;
        // The menu-button slot is excluded, so only block slots count as an open menu.
        for (int i = 0; i < slots.length - 1; i++) {
            //有一个是显示着的就返回
            if (slots[i].visible) {
                hasVisibleMenu = true;
                break;
            }
        }

        return hasVisibleMenu;
    }

    /**
     * Walks the converted string one character at a time. Character 200 starts a new line, 202
     * reads a colour, and every other character is appended to the text sprite.
     */
    private void drawText(TextSprite text, String str, Color2 clr) {
        text.clear();
        // 转换字符串中的控制命令
        str = MessageWindow2.convertCommands(str);
        int conX = 0;
        int conY = 0;
        String characters = str;
        String drawStr = "";
        while (characters.length() > 0) {
            drawStr = characters.substring(0, 1);

            characters = characters.substring(1, characters.length());

            char single = drawStr.toCharArray()[0];
            // On a new line x resets to 0. y grows by the font line height for vertical text and
            // by the sprite's char advance otherwise, and an empty label is added at the new
            // position.
            if (single == 200) {// 换行
                // 横向回到最左端，纵向下移一行
                conX = 0;
                if (text.isVertical() == true) {
                    conY += Game.font.getLineHeight();
                } else {
                    conY += text.getCharAdvance();
                }
                text.addLabel(new TextLabel("", conX, conY, clr));
            } else if (single == 202) { // 202 color
                // splitAround yields the bracketed text of three comma-separated numbers in
                // element 0 and the rest of the string in element 1. The parsed colour is used for
                // the following labels, and x moves past the current block width.
                String[] temp = MessageWindow2.splitAround(characters, "[", "]", "\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
                characters = temp[1];
                clr = new Color2(temp[0]);

                conX += text.getBlockWidth();
                text.addLabel(new TextLabel("", conX, conY, clr));

            } else {
                // Vertical text adds a label at the current position before each character.
                if (text.isVertical() == true) {
                    // 先记录一个
                    text.addLabel(new TextLabel("", conX, conY, clr));
                }
                // 将刚才截取的单个字符添加到文本上
                text.appendText(drawStr);
            }

        }
    }




    /**
     * 处理确认键与方向键输入
     *
     * @return 是否移动了选择
     */
    public boolean handleScroll() {
        boolean scrolled = false;//是否处理了导致选择变化的输入
        // Returns false without reading any keys when the scene is inactive, or when no block slot
        // is visible and the button slot is not selected.
        if (!Game.sceneActive) return scrolled;
        if (!(hasVisibleSlot() || selectedSlot == slots.length - 1))
            return scrolled;//空菜单或已关闭

        if (Input.confirmPressed) {
            Input.consume();
            GameState.gameProject.system.clickSound.play(1);
            // Confirm runs the selected slot's action before any direction key is checked in the
            // same call.
            activateSlot(selectedSlot);
        }

        if (Input.upPressed || Input.leftPressed) {
            Input.consume();
            GameState.gameProject.system.clickSound.play(1);
            // Up and left step back, while down and right step forward. Only direction keys set
            // the returned flag; confirm does not.
            moveSelection(-1);
            scrolled = true;
        } else if (Input.downPressed || Input.rightPressed) {
            Input.consume();
            GameState.gameProject.system.clickSound.play(1);
            moveSelection(1);
            scrolled = true;
        }
        return scrolled;
    }

    private boolean isSlotValid(int index) {
        return slots != null && slots.length > index && slots[index] != null;
    }

    /**
     * 依据选择项对齐选择光标
     */
    private void updateCursor() {
        if (!Game.sceneActive) return;
        if (cursorSprite != null) {
            // The cursor follows sprites only, since text sprites and sliders are never targets of
            // selectedItem.
            Sprite sprite = slots[selectedSlot].sprites.get(selectedItem);
            //获取指定元素矩形
            ClipRect rect = new ClipRect(sprite.x, sprite.y, sprite.width, sprite.height);
            // A target as wide or as tall as the screen hides the cursor.
            if (rect.width == Game.screenWidth || rect.height == Game.screenHeight) {
                //宽或高与屏幕一致时不显示光标
                cursorSprite.visible = false;
                return;
            }
            cursorSprite.visible = true;

            //缩放
            float _x = rect.width * 1.0f / (cursorSprite.width * 1.0f);
            float _y = rect.height * 1.0f / (cursorSprite.height * 1.0f);
            cursorSprite.setScale(_x, _y, 1);
            //对齐
            cursorSprite.setPosition(rect.x, rect.y, 1);
        }
    }


    private void moveSelection(int step) {
        //移动选择项，超出当前槽时循环查找下一个可见且非空的槽
        if (selectedSlot < 0) {
            selectedSlot = slots.length - 1;
        } else if (selectedSlot >= slots.length) {
            selectedSlot = 0;
        }

        // Stepping past either end of the slot's sprites, or standing in a hidden slot, moves on
        // to the next visible, non-empty slot in the step direction, wrapping around. A forward
        // step lands on that slot's first item and a backward step on its last. Example: slot
        // sizes 2, 0 and 1, with slot 0 item 1 selected and a step of 1, give item 2, which is
        // past the end. Slot 1 is empty and skipped, so the selection becomes slot 2, item 0.
        selectedItem += step > 0 ? 1 : -1;
        if (selectedItem < 0 || !slots[selectedSlot].visible || slots[selectedSlot].sprites.size() <= selectedItem) {
            do {
                selectedSlot += step > 0 ? 1 : -1;
                if (selectedSlot < 0) {
                    selectedSlot = slots.length - 1;
                } else if (selectedSlot >= slots.length) {
                    selectedSlot = 0;
                }
            } while (!slots[selectedSlot].visible || slots[selectedSlot].sprites.size() <= 0);
            selectedItem = step > 0 ? 0 : slots[selectedSlot].sprites.size() - 1;
        }
    }

    /**
     * True when any slot, the button slot included, is visible and has at least one sprite.
     * moveSelection depends on this for its search to end.
     */
    private boolean hasSelectable() {
        int numSlots = slots == null ? 0 : slots.length;
        boolean confirmed = false;
        for (int i = 0; i < numSlots; i++) {
            if (slots[i].visible && slots[i].sprites.size() > 0) {
                confirmed = true;
                break;
            }
        }
        return confirmed;
    }


    //菜单栏
    public class MenuSlot {
        /**
         * x基础坐标
         */
        public int offsetX;
        /**
         * y基础坐标
         */
        public int offsetY;
        /**
         * 事件流
         */
        public LogicProcessor task;
        /**
         * 是否可见
         */
        public boolean visible = false;

        /**
         * 图片
         */
        public List<Sprite> sprites = new ArrayList<Sprite>();

        /**
         * 滑动条
         */
        public List<Slider> shapes = new ArrayList<Slider>();

        /**
         * 文本
         */
        public List<TextSprite> texts = new ArrayList<TextSprite>();

        /**
         * Disposes and clears all three lists, so a second call finds them empty. Null entries are
         * skipped.
         */
        public void disposeItems() {
            for (Sprite sprite : sprites) {
                if (sprite != null) {
                    sprite.dispose();
                }
            }
            sprites.clear();

            for(Slider shape : shapes){
                if(shape != null){
                    shape.dispose();
                }
            }
            shapes.clear();

            for (TextSprite text : texts) {
                if (text != null) {
                    text.dispose();
                }
            }
            texts.clear();
        }

        /**
         * Propagates visibility to every item. refreshItems also reapplies it, but only for slots
         * that are already visible.
         */
        public void setVisible(boolean on) {
            visible = on;
            for (Sprite sprite : sprites) {
                sprite.visible = visible;
            }
            for(Slider shape : shapes){
                shape.setVisible(on);
            }
            for (TextSprite text : texts) {
                text.visible = visible;
            }
        }

    }

    /**
     * Plain holder for an item's position and size, built by updateCursor.
     */
    public class ClipRect {
        public int x;
        public int y;
        public int width;
        public int height;

        public ClipRect(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }


}
