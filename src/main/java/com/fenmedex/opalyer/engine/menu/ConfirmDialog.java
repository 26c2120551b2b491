/*
 * Builds a modal confirmation dialog by drawing its parts into bitmaps. loadConfig reads sizes,
 * texts and button definitions from a JSONObject. create then uses those fields and the Paint that
 * loadConfig makes to render the title bar, the marked-up body text and the buttons into sprites,
 * and lays them out on screen. update polls the back and confirm keys, the close area and the
 * button frames, and reports a choice through SelectListener. Body text goes through replaceMarkup
 * and then parseText, which yields runs and per-line widths that create uses to centre each line.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.scene.Scene;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

/**
 * 确认对话框 - 使用绘制的方式来创建
 * @see ConfirmDialog#loadConfig(Object) 支持config配置信息，参数类型是一个 JSONObject
 */
public class ConfirmDialog extends Scene {
    // 对话框宽高
	public static String KEY_CONFIRM_WIDTH = "confirmWidth";
	/**
	 * Every key is read with optInt, optString or optBoolean, so a missing key gives 0, an empty
	 * string or false; the one exception is needAdjustPortrait, which defaults to true.
	 */
	public static String KEY_CONFIRM_HEIGHT = "confirmHeight";
    // 标题高度
    public static String KEY_TITLE_HEIGHT = "titleHeight";
    // 按钮宽高
	public static String KEY_BUTTON_WIDTH = "buttonWidth";
    public static String KEY_BUTTON_HEIGHT = "buttonHeight";
    // 按钮之间的间距
	public static String KEY_BUTTON_SPACE = "buttonSpace";
    // 按钮距离对话框底部的距离
	public static String KEY_BUTTON_POS_Y = "buttonPosY";
    // 正文距离标题底部距离
    public static String KEY_TEXT_TOP_SPACE = "textTopSpace";
    // 圆角半径
	public static String KEY_RADIUS = "radius";
    // 标题字体大小
    public static String KEY_TITLE_FONT_SIZE = "titleFontSize";
    // 正文字体大小
    public static String KEY_TEXT_FONT_SIZE = "textFontSize";
    // 按钮字体大小
    public static String KEY_BUTTON_FONT_SIZE = "buttonFontSize";
    // 标题文字
    public static String KEY_TITLE = "title";
    // 内容文字
    public static String KEY_CONTENT = "content";
    // 文本行差
	public static String KEY_LINE_SPACE = "lineSpace";
    // 按钮文字及样式，格式：【文字||文字;;样式||样式】，样式为"1"时带边框，两部分数量需一致
	public static String KEY_BUTTON_INFO = "buttonInfo";
    // 是否显示关闭按钮，关闭按钮位于标题的右侧
    public static String KEY_SHOW_CLOSE = "showClose";
    // 是否显示底层阴影
    public static String KEY_SHOW_SHADOW = "showShadow";
    // 是否需要处理竖屏
    public static String KEY_NEED_ADJUST_PORTRAIT = "needAdjustPortrait";

    /**
     * update calls this with -1 for the close area and with the index of a hit button;
     * handleBackKey passes -1 for the back key and quit passes 1 for the confirm key.
     */
    public interface SelectListener {
        /**
         * 可选确认
         * @param select -1表示关闭或返回, 否则为按钮序号(0,1,2,...)
         */
        void onSelect(int select);
    }
	
    /**
     * Sizes are in pixels, and dialogWidth also acts as the enable flag: when it is 0 or less,
     * create returns before building anything.
     */
    private int dialogWidth, dialogHeight;
    private int titleHeight;
    private int buttonWidth, buttonHeight;
	/**
	 * buttonCount is set to the number of labels only when that number equals the number of flags.
	 */
	private int buttonCount, buttonSpace;
    private int buttonPosY;
	private int radius;
    private int titleFontSize;
    private int textFontSize;
    private int buttonFontSize;
    private String title;
    private String content;
	private int lineSpace;
    /**
     * buttonLabels and buttonFlags are parallel arrays indexed by button number; a flag of "1"
     * selects the bordered style in create.
     */
    private String[] buttonLabels;
    private String[] buttonFlags;
    private boolean showClose, showShadow;
    private boolean needAdjustPortrait;

    private Sprite shadowSprite;
    private Sprite dialogSprite;
    /**
     * closeButton is an invisible square hit area, titleHeight on each side, placed over the right
     * end of the title bar; the visible icon is painted into dialogSprite instead.
     */
    private SpriteFrame closeButton;
    private SpriteFrame[] buttons;
    /**
     * cursorSprite exists only when create found Game.active true and a close button was made;
     * positionCursor scales it to cover that button.
     */
    private Sprite cursorSprite;
    private SelectListener listener;

    /**
     * paint is shared by create and parseText, and both change its size and colour, so every
     * drawing step sets them first; it is only created when loadConfig receives a JSONObject.
     */
    private Paint paint;
    private int textTopSpace;

    /**
     * Layers stack from this base: shadow at +0, dialog at +1, buttons and the close area at +2,
     * cursor at +10.
     */
    final int baseLayer = 9200;

    public ConfirmDialog(JSONObject obj) {
        super(obj);
    }

    @Override
    public void loadConfig(Object data) {
        // Resetting the width first means non-JSON data leaves the dialog disabled.
        this.dialogWidth = 0;
        if (data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            this.dialogWidth = json.optInt(KEY_CONFIRM_WIDTH);
            this.dialogHeight = json.optInt(KEY_CONFIRM_HEIGHT);
            this.titleHeight = json.optInt(KEY_TITLE_HEIGHT);
            this.buttonWidth = json.optInt(KEY_BUTTON_WIDTH);
            this.buttonHeight = json.optInt(KEY_BUTTON_HEIGHT);
            this.buttonSpace = json.optInt(KEY_BUTTON_SPACE);
            this.buttonPosY = json.optInt(KEY_BUTTON_POS_Y);
            this.textTopSpace = json.optInt(KEY_TEXT_TOP_SPACE);
            this.radius = json.optInt(KEY_RADIUS);
            this.titleFontSize = json.optInt(KEY_TITLE_FONT_SIZE);
            this.textFontSize = json.optInt(KEY_TEXT_FONT_SIZE);
            this.buttonFontSize = json.optInt(KEY_BUTTON_FONT_SIZE);
            this.lineSpace = json.optInt(KEY_LINE_SPACE);
            this.title = json.optString(KEY_TITLE);
            this.content = json.optString(KEY_CONTENT);
            String info = json.optString(KEY_BUTTON_INFO);
            // For example, "OK||Cancel;;1||0" splits into labels [OK, Cancel] and flags [1, 0],
            // giving buttonCount 2. Without ";;" the flags array is empty, so any labels cause a
            // count mismatch.
            if (info != null && info.length() > 0) {
                String[] infos = info.split(";;");
                this.buttonLabels = infos[0].split("\\|\\|");
                this.buttonFlags = infos.length > 1 ? infos[1].split("\\|\\|") : new String[0];
                if (this.buttonLabels.length != this.buttonFlags.length) {
                    // A count mismatch disables the whole dialog rather than drawing buttons with
                    // missing styles.
                    this.dialogWidth = 0;
                } else {
                    this.buttonCount = this.buttonLabels.length;
                }
            } else {
                this.buttonCount = 0;
            }
            this.showClose = json.optBoolean(KEY_SHOW_CLOSE);
            this.showShadow = json.optBoolean(KEY_SHOW_SHADOW);
            this.needAdjustPortrait = json.optBoolean(KEY_NEED_ADJUST_PORTRAIT, true);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
        }
    }

    @Override
    public void create() {
        if (dialogWidth <= 0) {
            return;
        }

        if (showShadow) { // 阴影
            shadowSprite = new Sprite(Game.screenWidth, Game.screenHeight, new Color2(0, 0, 0, 128));
            shadowSprite.setLayer(baseLayer);
        }

        // 标题
        Bitmap bitmap = ImageUtils.createColorBitmap(dialogWidth, titleHeight, 0xffffac28);
        Canvas canvas = new Canvas(bitmap);
        paint.setTextSize(titleFontSize);
        paint.setColor(Color.WHITE);
        int width = (int) paint.measureText(title);
        int height = (int) paint.getFontSpacing();
        // The title is centred horizontally, and the baseline is placed at (titleHeight -
        // fontSpacing) / 2 + titleFontSize; for example, titleHeight 60, spacing 30 and size 26
        // put it at 41.
        canvas.drawText(title, (dialogWidth - width) / 2, (titleHeight - height) / 2 + titleFontSize, paint);

        // 对话框
        Bitmap dialogBitmap = ImageUtils.createColorBitmap(dialogWidth, dialogHeight, 0xffffffff);
        // The title strip is composited at the top of the white body and then recycled, because
        // only the composite is kept.
        new Canvas(dialogBitmap).drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();

        // Corners are rounded after compositing, so the title bar's top corners are rounded with
        // the body.
        dialogSprite = new Sprite(ImageUtils.roundCorners(dialogBitmap, radius));
        dialogSprite.x = (Game.screenWidth - dialogWidth) / 2;
        dialogSprite.y = (Game.screenHeight - dialogHeight) / 2;
        dialogSprite.setLayer(baseLayer+1);

        // 关闭按钮
        if (showClose) {
            // 绘制在标题右边
            Bitmap close = BitmapUtils.loadAsset("system/shop/closeWhite.png");
            // The icon's x is the width minus twice the icon width, which leaves one icon-width of
            // margin on the right; it is centred vertically in the title bar.
            dialogSprite.drawBitmap(close, dialogSprite.width - close.getWidth() * 2, (titleHeight - close.getHeight()) / 2);
            // 需要响应点击事件
            closeButton = new SpriteFrame(BitmapUtils.createEmpty(titleHeight, titleHeight), null, "", null, false, false, 0, null);
            // The hit area is positioned in screen coordinates, flush with the dialog's top-right
            // corner.
            closeButton.setX(dialogSprite.x + dialogSprite.width - closeButton.getBitmapWidth());
            closeButton.setY(dialogSprite.y);
            closeButton.setLayer(baseLayer+2);
        }

        // 正文
        paint.setTextSize(textFontSize);
        // The line height is taken at the configured size before parseText runs, because a size
        // marker can change textFontSize.
        int h = (int) paint.getFontSpacing(); // 单行基础高度
        TextLayout textLayout = parseText();
        int line = 0;
        // The first line starts centred; empty content yields no line widths, so x falls back to
        // 0.
        int x = textLayout.lineWidths.isEmpty() ? 0 : (dialogWidth - textLayout.lineWidths.get(line)) / 2;
        for (int k = 0; k < textLayout.runs.size(); ++k) {
            TextRun run = textLayout.runs.get(k);
            // Runs come in line order, so moving to a later run's line advances the counter by one
            // and re-centres x using that line's width.
            if (run.line > line) { // 重新对齐居中
                ++line;
                x = (dialogWidth - textLayout.lineWidths.get(line)) / 2;
            }
            if (run.type == 0) {
                // 文本
                dialogSprite.drawText(run.text, x, titleHeight + textTopSpace + run.line * (lineSpace + h), run.color,
                        run.fontSize, 0, null);
                // Measuring at the run's own size keeps the x advance equal to the width drawn.
                paint.setTextSize(run.fontSize);
                x += (int) paint.measureText(run.text);
            } else {
                // 图片
                x += run.indent;
                dialogSprite.drawBitmap(run.image, x, titleHeight + textTopSpace + run.line * (lineSpace + h)
                        + (h - run.image.getHeight()) / 2);
                x += run.image.getWidth() + run.indent;
            }
        }
        // refresh is called once, after all text and images are drawn into the dialog bitmap.
        dialogSprite.refresh();

        // 按钮
        paint.setTextSize(buttonFontSize);
        int buttonTextHeight = (int) paint.getFontSpacing();
        this.buttons = new SpriteFrame[this.buttonCount];
        for (int k = 0; k < this.buttonCount; ++k) {
            int textWidth = (int) paint.measureText(this.buttonLabels[k]);
            Bitmap img;
            Bitmap img2;
            // For the bordered style, a white bitmap 2 px smaller is drawn at (1,1) over the
            // coloured fill, leaving a 1 px ring, and the label takes the ring colour. img and
            // img2 differ only in that colour.
            if (this.buttonFlags[k].equals("1")) {
                // 带边框
                Bitmap bitmap2 = ImageUtils.roundCorners(ImageUtils.createColorBitmap(
                        this.buttonWidth - 2, this.buttonHeight - 2, 0xffffffff), radius);
                img = ImageUtils.roundCorners(ImageUtils.createColorBitmap(
                        this.buttonWidth, this.buttonHeight, 0xffffac28), radius);
                img2 = ImageUtils.roundCorners(ImageUtils.createColorBitmap(
                        this.buttonWidth, this.buttonHeight, 0xffff6600), radius);
                // 画边框
                Canvas c = new Canvas(img);
                c.drawBitmap(bitmap2, 1, 1, null);
                paint.setColor(0xffffac28);
                c.drawText(this.buttonLabels[k], (this.buttonWidth - textWidth) / 2,
                        (this.buttonHeight - buttonTextHeight) / 2 + this.buttonFontSize, paint);
                c = new Canvas(img2);
                c.drawBitmap(bitmap2, 1, 1, null);
                paint.setColor(0xffff6600);
                c.drawText(this.buttonLabels[k], (this.buttonWidth - textWidth) / 2,
                        (this.buttonHeight - buttonTextHeight) / 2 + this.buttonFontSize, paint);
                // 销毁
                bitmap2.recycle();
            } else {
                // 无边框
                img = ImageUtils.roundCorners(ImageUtils.createColorBitmap(
                        this.buttonWidth, this.buttonHeight, 0xffffac28), radius);
                img2 = ImageUtils.roundCorners(ImageUtils.createColorBitmap(
                        this.buttonWidth, this.buttonHeight, 0xffff6600), radius);
                // 字体颜色
                paint.setColor(Color.WHITE);
                Canvas c = new Canvas(img);
                c.drawText(this.buttonLabels[k], (this.buttonWidth - textWidth) / 2,
                    (this.buttonHeight - buttonTextHeight) / 2 + this.buttonFontSize, paint);
                c = new Canvas(img2);
                c.drawText(this.buttonLabels[k], (this.buttonWidth - textWidth) / 2,
                    (this.buttonHeight - buttonTextHeight) / 2 + this.buttonFontSize, paint);
            }
            // The two bitmaps become the frame's first and second images.
            this.buttons[k] = new SpriteFrame(img, img2, "", null, false, true, 0, null);
            this.buttons[k].setLayer(baseLayer+2);
        }

        if (this.buttonCount > 0) {
            // On a taller-than-wide screen the buttons form a column. The last button sits
            // buttonPosY above the dialog bottom, and each earlier one is buttonHeight +
            // buttonSpace higher, so button 0 ends on top.
            if (this.needAdjustPortrait && Game.screenWidth < Game.screenHeight) {
                // 竖屏，按钮上下
                this.buttons[this.buttonCount-1].setX(dialogSprite.x + (this.dialogWidth-this.buttonWidth)/2);
                this.buttons[this.buttonCount-1].setY(dialogSprite.y + this.dialogHeight - this.buttonPosY-this.buttonHeight);
                for (int k = this.buttonCount - 2; k >= 0; --k) {
                    this.buttons[k].setX(this.buttons[this.buttonCount-1].getX());
                    this.buttons[k].setY(this.buttons[k+1].getY() - this.buttonSpace - this.buttonHeight);
                }
            } else {
                // 横屏，按钮左右
                this.buttons[0].setX(dialogSprite.x + (this.dialogWidth - this.buttonSpace * (this.buttonCount - 1)
                        - this.buttonWidth * this.buttonCount) / 2);
                this.buttons[0].setY(dialogSprite.y + this.dialogHeight - this.buttonPosY - this.buttonHeight);
                // In the row layout, button 0 starts where a row of n * buttonWidth + (n - 1) *
                // buttonSpace would be centred; for example, (500 - 40 - 300) / 2 = 80 for two 150
                // px buttons. Each later button then steps right by buttonWidth + buttonSpace.
                for (int k = 1; k < this.buttonCount; ++k) {
                    this.buttons[k].setX(this.buttons[k-1].getX() + this.buttonSpace + this.buttonWidth);
                    this.buttons[k].setY(this.buttons[0].getY());
                }
            }
        }
        
        // Setting alpha on the close area and covering it with the cursor marks it as the current
        // target while the game is active.
        if (Game.active && closeButton != null) {
            closeButton.alpha = true;
            // 光标图像
            cursorSprite = new Sprite(BitmapUtils.loadAsset("system/select_b.png"));
            cursorSprite.setLayer(baseLayer+10);
            positionCursor(closeButton);
        }
    }

    @Override
    public void update() {
        // Keys take priority over the close area, and the close area over the buttons; within one
        // frame, only the first button found visible is reported.
        if (handleBackKey()) {
            // 按键已处理，优先响应
        } else if (closeButton != null && closeButton.checkVisible() && listener != null) {
            // 关闭按钮
            listener.onSelect(-1);
        } else if (buttons != null) {
            // 判断是否有选择
            for (int k = 0; k < buttonCount; ++k) {
                if (buttons[k] == null) {
                    continue;
                }
                // 刷新按钮状态
                buttons[k].updateFrame();
                if (buttons[k].checkVisible() && listener != null) {
                    listener.onSelect(k);
                    break;
                }
            }
        }
    }

    @Override
    public void release() {
        // Each field is nulled after disposal, so a second release call finds nothing to free.
        if (shadowSprite != null) {
            shadowSprite.dispose();
            shadowSprite = null;
        }
        if (dialogSprite != null) {
            dialogSprite.dispose();
            dialogSprite = null;
        }
        if (buttons != null) {
            for (int k = 0; k < buttonCount; ++k) {
                if (buttons[k] != null) {
                    buttons[k].release();
                    buttons[k] = null;
                }
            }
            buttons = null;
        }
        if (closeButton != null) {
            closeButton.release();
            closeButton = null;
        }
        if (cursorSprite != null) {
            cursorSprite.dispose();
            cursorSprite = null;
        }
        
    }
    

    /**
     * 处理返回、确定及取消键
     * @return 是否已处理
     */
    public boolean handleBackKey() {
        // While the game is inactive, keys are left for the caller and update falls through to the
        // touch checks.
        if (!Game.active) {
            // 非激活状态不处理事件
            return false;
        }

        // Clearing keys stops the same press from being seen on the next frame. The method returns
        // true even without a listener, so update skips the other checks.
        if (Input.backPressed) {
            // 返回键
            Input.clearKeys();
            GameState.gameProject.systemData.clickSound.play(1);
            if (listener != null) {
                listener.onSelect(-1);
            }
            return true;
        }

        // Cancel and OK both go through quit, which plays the click sound and reports the result.
        if (Input.backPressed) {
            // 取消
            quit(-1);
            return true;
        }
        // The confirm key reports 1 through quit, whatever the number of buttons.
        if (Input.confirmPressed) {
            // 确定
            quit(1);
            return true;
        }
        return false;
    }

    /**
     * 设置可选按钮监听器
     */
    public void setListener(SelectListener listener) {
        // Until a listener is set, update still refreshes the buttons but reports no choice.
        this.listener = listener;
    }

    // 自定义正文解析

    /**
     * 将颜色、换行、图片、字号标记分别替换为单个控制字符
     */
    private String replaceMarkup(String text) {
        // Only the opening marker is replaced; the closing "]" stays for parseText to find. For
        // example, "|S[30]Big|nNext" becomes 0xD1 "30]Big" 0xC8 "Next".
        return new String(text).replaceAll("\\|C\\[",String.valueOf((char)0xCA))
            .replaceAll("\\|n",String.valueOf((char)0xC8))
            .replaceAll("\\|I\\[",String.valueOf((char)0xD0))
            .replaceAll("\\|S\\[",String.valueOf((char)0xD1));
    }

    /** 一段文本 */
    class TextRun {
        /**
         * type is 0 for text and 1 for an image; indent is the gap in pixels on each side of an
         * image, and line is the zero-based line index.
         */
        String text;
        Color2 color;
        int line;
        Bitmap image;
        int indent;
        int type;
        int fontSize;

        public TextRun(String text, Bitmap image, int type, Color2 color, int fontSize, int indent, int line) {
            this.text = text;
            this.color = color;
            this.line = line;
            this.image = image;
            this.type = type;
            this.fontSize = fontSize;
            this.indent = indent;
        }
    }

    class TextLayout {
        List<TextRun> runs;
        /**
         * lineWidths holds one pixel width per completed line, and create uses it to centre that
         * line.
         */
        List<Integer> lineWidths;

        public TextLayout(List<TextRun> runs, List<Integer> lineWidths) {
            this.runs = runs;
            this.lineWidths = lineWidths;
        }
    }

    /**
     * Scans the marked-up content character by character, collecting plain characters in s. Before
     * a marker changes the colour, the size or inserts an image, s is flushed as a run in the
     * current style and its width is added to the line. A newline closes the line and records its
     * width.
     */
    private TextLayout parseText() {
        paint.setTextSize(textFontSize);
        Color2 textColor = new Color2(44, 44, 44);
        String t = replaceMarkup(content);
        List<TextRun> runs = new ArrayList<TextRun>();
        List<Integer> lineWidths = new ArrayList<Integer>();
        int line = 0;
        int lineWidth = 0;
        String s = "";
        for (int i = 0; i < t.length(); ++i) {
            char c = t.charAt(i);
            // A newline adds a run even when s is empty, so the line still has an entry.
            if (c == '\u00c8') {
                // 换行
                runs.add(new TextRun(s, null, 0, textColor, textFontSize, 0, line));
                lineWidths.add(lineWidth + (int) paint.measureText(s));
                line++;
                lineWidth = 0;
                s = "";
            } else if (c == '\u00ca') {
                // 更改颜色
                int j = t.indexOf(']', i);
                // A marker with no later "]" changes nothing and its control character is dropped.
                if (j != -1 && j > i) {
                    if (s.length() > 0) {
                        runs.add(new TextRun(s, null, 0, textColor, textFontSize, 0, line));
                        lineWidth += (int) paint.measureText(s);
                        s = "";
                    }
                    // The colour comes from the text between the marker and "]"; setting i to j
                    // resumes the scan after the bracket.
                    textColor = new Color2(t.substring(i + 1, j));
                    i = j;
                }
            } else if (c == '\u00d0') {
                // 插入图片
                int j = t.indexOf(']', i);
                if (j != -1 && j > i) {
                    if (s.length() > 0) {
                        runs.add(new TextRun(s, null, 0, textColor, textFontSize, 0, line));
                        lineWidth += (int) paint.measureText(s);
                        s = "";
                    }
                    // The first part is the asset path and an optional second part is the indent;
                    // an image that fails to load adds no run, but its markup is still consumed.
                    String[] p = t.substring(i+1, j).split(",");
                    Bitmap image = BitmapUtils.loadAsset(p[0]);
                    if (image != null) {
                        int indent = p.length > 1 ? Integer.parseInt(p[1]) : 0;
                        runs.add(new TextRun("", image, 1, textColor, textFontSize, indent, line));
                        lineWidth += image.getWidth() + indent * 2;
                    }
                    i = j;
                }
            } else if (c == '\u00d1') {
                // 改变字体大小
                int j = t.indexOf(']', i);
                if (j != -1 && j > i) {
                    if (s.length() > 0) {
                        runs.add(new TextRun(s, null, 0, textColor, textFontSize, 0, line));
                        lineWidth += (int) paint.measureText(s);
                        s = "";
                    }
                    // This writes the field, so the new size stays in effect after parsing.
                    textFontSize = Integer.parseInt(t.substring(i + 1, j));
                    // The paint follows the new size, so later measureText calls give widths at
                    // that size.
                    paint.setTextSize(textFontSize);
                    i = j;
                }
            } else {
                s += c;
            }
        }
        if (s.length() > 0) {
            runs.add(new TextRun(s, null, 0, textColor, textFontSize, 0, line));
            lineWidth += (int) paint.measureText(s);
        }
        // A final line whose width is 0 adds no entry to lineWidths.
        if (lineWidth != 0) {
            lineWidths.add(lineWidth);
        }
        return new TextLayout(runs, lineWidths);
    }

    /**
     * The keys are cleared before the click sound plays and the result is reported, so the press
     * is handled once.
     */
    private void quit(int result) {
        Input.clearKeys();
        GameState.gameProject.systemData.clickSound.play(1);
        if (listener != null) {
            listener.onSelect(result);
        }
    }
    
    private void positionCursor(SpriteFrame frame) {
        // 定位光标
        cursorSprite.x = frame.getX();
        cursorSprite.y = frame.getY();
        // The cursor is scaled to cover the frame's bitmap; for example, a 40 px cursor over a 60
        // px frame gives scaleX 1.5.
        cursorSprite.scaleX = 1.0f * frame.getBitmapWidth() / cursorSprite.width;
        cursorSprite.scaleY = 1.0f * frame.getBitmapHeight() / cursorSprite.height;
    }
}
