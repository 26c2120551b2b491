/*
 * Loads the game's glyph font from the engine resources. The constructor reads the font name and
 * size from Font/font.list, then parses a glyph table from the matching .xfi0 file into
 * glyphTable. From each glyph index it derives a page and a slot within that page. buildGlyphPages
 * then either loads the pre-rendered page PNGs or draws every glyph with a Paint into new pages
 * and saves them. Callers check loaded before use, and toFontTexture hands the table, pages and
 * cell size to a FontTexture. measureText and getLineHeight use their own default Paint, not the
 * glyph pages.
 */
package com.fenmedex.opalyer.engine.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.animation.DigitGlyph;

import es7xa.graphics.texture.FontTexture;

import java.util.Hashtable;
import java.util.Iterator;

/*
 * 位图字体管理类
 *
 * 用于从引擎资源包中加载和解析游戏字库，支持两种模式：
 * 1. 图集模式（useFontAtlas=true）：直接从PNG文件加载预渲染的字库页
 * 2. 运行时渲染模式：根据字库数据动态绘制每个字符到Bitmap
 *
 * 字库文件格式（.xfi0）：
 * - 网格参数与字符总数
 * - 逐个字符的序号、宽高和字符串
 */
public class BitmapFont {
    public boolean loaded = false;                  // 字库加载成功标志
    /** The font's size (from Font/font.list), the game's base text size. */
    public int fontSize;
    /**
     * In buildGlyphPages, this value is the number of cell rows down a page (page height =
     * cellHeight * glyphCols).
     */
    private int glyphCols;                          // 每页纵向格数
    /**
     * In buildGlyphPages, this value is the number of cells across one row (page width = cellWidth
     * * glyphRows and x = slot % glyphRows).
     */
    private int glyphRows;                          // 每页横向格数
    private int cellWidth;                          // 单个字符格宽
    private int cellHeight;                         // 单个字符格高
    private int glyphCount;                         // 字库总字符数
    private Bitmap[] glyphPages;                    // 字库图片页数组
    private Hashtable<String, DigitGlyph> glyphTable;  // 字符 -> 字形数据映射表
    private Paint paint = new Paint();              // 用于测量字符串宽度等的画笔

    /*
     * 构造函数
     * 逻辑：
     * 1. 从资源包读取字库列表文件（Font/font.list）获取字库名称和字号
     * 2. 构建字库文件路径并加载字库参数文件（.xfi0）
     * 3. 根据设置决定使用预渲染图片还是运行时渲染
     */
    public BitmapFont() {
        glyphTable = new Hashtable<>();

        // 从资源包读取字库列表文件，获取字库名和字号
        DataReader fontListReader = new DataReader(
                GameState.resourceLoader.readEntry("Font/font.list"));
        // The first integer is read and discarded; only the name and size that follow are used.
        fontListReader.readInt();           // 跳过首个字段
        String fontName = fontListReader.readString();   // 字库名称
        // The same number is used as the font size and as part of the .xfi0 and page file names.
        int fontVersion = fontListReader.readInt();      // 字库字号
        fontSize = fontVersion;
        fontListReader.release();

        // 构建字库参数文件路径：Font/字库名$字号.xfi0
        String fontFilePath = GameState.basePath
                + "Font/" + fontName + "$" + fontVersion + ".xfi0";
        DataReader fontReader = new DataReader(fontFilePath);

        // 读取字库文件，构建参数
        loaded = readFontFile(fontReader);

        // 加载或构建字库图片页
        if (loaded) {
            buildGlyphPages(fontName, fontVersion);
        }
        fontReader.release();
    }

    /*
     * 从xfi0格式文件中读取字库参数和字符映射
     *
     * 参数：reader - 字库数据读取器
     * 返回：成功解析返回true
     *
     * 依次读取五个整数（两个网格参数、格宽、格高、字符总数），
     * 然后逐个读取字符数据
     */
    private boolean readFontFile(DataReader reader) {
        boolean success = false;
        // With no data, the method returns false without reading, and every header field keeps its
        // old value.
        if (reader.data != null) {
            // 读取字库图集基本参数
            this.glyphCols = reader.readInt();
            this.glyphRows = reader.readInt();
            this.cellWidth = reader.readInt();
            this.cellHeight = reader.readInt();
            this.glyphCount = reader.readInt();

            // 参数合法性校验
            if (this.glyphCols <= 0 || this.glyphRows <= 0
                    || this.cellWidth < 0 || this.cellHeight < 0
                    || this.glyphCount < 0
                    || (long) this.glyphCols * this.glyphRows > Integer.MAX_VALUE) {
                return success;
            }

            // 计算图集页数（每页最多容纳 glyphCols × glyphRows 个字符）
            this.glyphPages = new Bitmap[
                    glyphCount / (this.glyphCols * this.glyphRows) + 1];
            // 逐个字符读取字形信息
            for (int i = 0; i < this.glyphCount; i++) {
                readGlyph(reader);
            }
            success = true;
        }
        return success;
    }

    /*
     * 从字库文件中读取单个字符的字形数据
     *
     * 参数：reader - 数据读取器
     *
     * 每个字符记录包含：序号、宽度、高度（均为整数）和对应的字符串；
     * 所在页号和页内位置由序号计算得出
     */
    private void readGlyph(DataReader reader) {
        int codepoint = reader.readInt();    // 字符序号
        // Masking to a byte makes values from 128 to 255 negative in Java's signed byte; for
        // example, 200 is stored as -56.
        byte width = (byte) (reader.readInt() & 0xff);   // 字符宽度
        byte height = (byte) (reader.readInt() & 0xff);  // 字符高度
        // 计算所在页号和页内位置
        byte page = (byte) (codepoint / (this.glyphCols * this.glyphRows) & 0xff);
        short slot = (short) (codepoint % (this.glyphCols * this.glyphRows));
        DigitGlyph glyph = new DigitGlyph(slot, page, width, height);
        String character = reader.readUnicodeString();   // 对应的字符串
        // Keyed by the glyph's string, so a duplicate string replaces the earlier entry.
        this.glyphTable.put(character, glyph);
    }

    /*
     * 测量指定字符串在给定字号下的像素宽度
     *
     * 参数：text - 待测量字符串，fontSize - 字号
     * 返回：文本宽度（像素）
     */
    public int measureText(String text, int fontSize) {
        // Uses the default Paint typeface and truncates the float width to an int.
        this.paint.setTextSize(fontSize);
        return (int) this.paint.measureText(text);
    }

    /*
     * 获取指定字号字体的行高（上行+下行像素和）
     *
     * 参数：fontSize - 字号
     * 返回：行高（像素）
     */
    public int getLineHeight(int fontSize) {
        this.paint.setTextSize(fontSize);
        Paint.FontMetricsInt metrics = this.paint.getFontMetricsInt();
        // Ascent is negative, so for example ascent -19 and descent 5 give a line height of 24.
        return metrics.descent - metrics.ascent;
    }

    /*
     * 释放所有字库图片页的内存
     */
    public void releasePages() {
        if (this.glyphPages != null) {
            for (Bitmap page : this.glyphPages) {
                if (page != null && !page.isRecycled()) {
                    page.recycle();
                }
            }
            // Set to null so that a second call does nothing.
            this.glyphPages = null;
        }
    }

    /*
     * 加载或构建字库图片页
     *
     * 参数：fontName - 字库名称，fontVersion - 字库字号
     *
     * 逻辑：
     * - 图集模式：直接从PNG文件加载预渲染的字库页（Font/字库名$字号$页号.png）
     * - 运行时渲染模式：
     *   1. 创建画笔，设置抗锯齿和字号
     *   2. 遍历所有字符测量最大宽度，计算字库图集尺寸
     *   3. 创建透明位图页
     *   4. 将每个字符按其在页面中的位置绘制到对应页的画布上
     *   5. 将所有字库页保存为PNG文件
     */
    private void buildGlyphPages(String fontName, int fontVersion) {
        if (GameState.useFontAtlas) {
            // 图集模式：从文件直接加载预渲染字库页
            for (int i = 0; i < this.glyphPages.length; i++) {
                // Page files are numbered from 1, so page index 0 loads "$1.png".
                this.glyphPages[i] = ImageUtils.loadBitmap(
                        "Font/" + fontName + "$" + fontVersion + "$"
                        + (i + 1) + ".png");
            }
        } else {
            // 运行时渲染模式：动态创建字体图片
            Paint p = new Paint();
            p.setAntiAlias(true);    // 开启抗锯齿
            // The text is drawn at the scaled size, while cellWidth below starts from the unscaled
            // size and grows to the widest measured glyph.
            p.setTextSize(fontVersion * GameState.fontScale);  // 设置字号
            Paint.FontMetricsInt metrics = p.getFontMetricsInt();
            cellWidth = fontVersion;
            cellHeight = metrics.descent - metrics.ascent;  // 行高

            // 遍历所有字符记录，计算最大宽度
            for (String character : this.glyphTable.keySet()) {
                DigitGlyph glyph = this.glyphTable.get(character);
                if (glyph != null) {
                    // The measured width is truncated to an int and then stored in a byte field,
                    // overriding the width read from the file.
                    glyph.width = (byte) ((int) p.measureText(character) & 0xff);
                    glyph.height = (byte) (cellHeight & 0xff);
                    if (cellWidth < glyph.width) {    // 更新最大宽度
                        cellWidth = glyph.width;
                    }
                }
            }

            // 计算最后一页的行数（向上取整）
            int remaining = glyphCount % (glyphCols * glyphRows);
            int atlasRowCount = remaining / glyphRows;
            if (remaining % glyphRows != 0 || atlasRowCount == 0) {
                atlasRowCount++;
            }

            // 创建字库页：最后一页行数特殊处理，其余页固定高度
            int pageWidth = cellWidth * glyphRows;
            int pageHeight = cellHeight * atlasRowCount;
            glyphPages[glyphPages.length - 1] = Bitmap.createBitmap(
                    pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            // Every page except the last gets a full glyphCols rows.
            pageHeight = cellHeight * glyphCols;
            for (int i = 0; i < glyphPages.length - 1; i++) {
                glyphPages[i] = Bitmap.createBitmap(
                        pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            }

            // 逐字符绘制到对应页面
            Iterator<String> charIterator = this.glyphTable.keySet().iterator();
            // One canvas is kept while consecutive glyphs share a page. Hashtable iteration order
            // is unspecified, so a new canvas may be made whenever the page changes.
            Canvas pageCanvas = new Canvas(this.glyphPages[0]);
            int currentPage = 0;
            while (charIterator.hasNext()) {
                String character = charIterator.next();
                DigitGlyph glyph = this.glyphTable.get(character);
                if (glyph != null) {
                    if (glyph.page != currentPage) {
                        pageCanvas = new Canvas(this.glyphPages[glyph.page]);
                        currentPage = glyph.page;
                    }
                    // 在页面画布上指定位置绘制字符
                    pageCanvas.drawText(character,
                            (glyph.position % glyphRows) * cellWidth,
                            (glyph.position / glyphRows) * cellHeight
                                    - metrics.ascent,
                            p);
                }
            }
            // 将字库页保存为PNG
            for (int i = 0; i < this.glyphPages.length; i++) {
                // Saved names are zero-based ("system_font_0", …), unlike the one-based atlas
                // files loaded above.
                ImageUtils.saveBitmap("system_font_" + i, this.glyphPages[i],
                        Bitmap.CompressFormat.PNG);
            }
        }
    }

    /*
     * 将当前字库数据转换为 FontTexture 渲染对象
     */
    public FontTexture toFontTexture() {
        // In render mode the cell size passed here is the measured one from buildGlyphPages, and
        // in atlas mode it is the one read from the .xfi0 header.
        FontTexture fontTex = new FontTexture(glyphTable);
        fontTex.setPages(glyphPages, cellWidth, cellHeight);
        return fontTex;
    }
}
