/*
 * Shows a timed tip banner at the top of the screen: a background image stretched to a requested
 * width, scaled down on screens other than 1280 wide, with white text centred on it. onEnter
 * builds the sprite and records the start time. onUpdate releases the sprite once more than 3000
 * ms have passed, and isFinished reports true from then on. tick, isDone and close just forward to
 * those methods.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Sprite;
import app.scene.Scene;

import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

import java.util.List;

public class HpTipOverlay extends Scene {
    private String tipText;
    private int tipWidth;
    private Sprite tipSprite;

    private long startTime;
    final int displayTime = 9 * 1000;

    public HpTipOverlay(String text, int target) {
        super(new String[]{text, target + ""});
    }

    @Override
    public void setArgs(Object data) {
        // Expects the two-element array the constructor builds: the text, then the target width as
        // a decimal string that parseInt reads back.
        String[] strs = (String[]) data;
        tipText = strs[0];
        tipWidth = Integer.parseInt(strs[1]);
    }

    @Override
    public void onEnter() {
        Bitmap bg = BitmapUtils.loadAsset("system/shop/HP_tip_bg.png");
        int oldWidth = bg.getWidth();
        // Resizing happens before the 0.75 scale below, so on other screens the final width is
        // three quarters of tipWidth.
        if (oldWidth != tipWidth) {
            bg = resizeBitmap(bg, tipWidth);
        }

        int offsetY;
        int fontSize;
        if (Game.screenWidth == 1280){
            offsetY = 16;
            fontSize = 24;
        }else {
            bg = ImageUtils.scaleBitmapByFactor(bg, 0.75f, false);
            offsetY = 12;
            fontSize = 18;
        }

        tipSprite = new Sprite(bg);
        tipSprite.x = (Game.screenWidth - tipSprite.width) / 2;
        tipSprite.y = 10;
        tipSprite.setLayer(9050);

        int width = GameState.font.measureText(tipText, fontSize);
        // Centres the text inside the sprite; for example, a 400-pixel sprite and 160-pixel text
        // give textX 120.
        int textX = (tipSprite.width - width) / 2;
        tipSprite.drawText(tipText, textX, offsetY, new Color2(255, 255, 255), fontSize, 0, null);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        if (tipSprite != null){
            long current = System.currentTimeMillis();
            // Disposal nulls tipSprite, so the outer check stops the timer from firing again and
            // makes isFinished true.
            if (current - startTime > 3000){
                onDispose();
            }
        }
    }

    @Override
    public void onDispose() {
        if (tipSprite != null){
            tipSprite.release();
            tipSprite = null;
        }
        startTime = 0;
    }

    // stretches only the middle third so the rounded ends keep their shape
    private Bitmap resizeBitmap(Bitmap bitmap, int width){
        int oldWidth = bitmap.getWidth();
        int h = bitmap.getHeight();
        List<Bitmap> list = ImageUtils.splitBitmap(bitmap, 3, 1, oldWidth / 3, h, oldWidth / 3, h);
        if (list.size() >= 3){
            // The end pieces keep their width, so the middle fills the rest; for example, oldWidth
            // 300 and width 500 stretch a 100-pixel slice to 300 pixels.
            int midWidth = width - oldWidth * 2 / 3;
            Bitmap midBitmap = list.get(1);
            list.set(1, ImageUtils.scaleBitmapTo(midBitmap, midWidth, h, false));
        }

        int currentX = 0;

        Bitmap newBitmap = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // Pieces are laid left to right, each starting where the previous one ended, and each is
        // recycled right after drawing. The source bitmap is recycled too, so callers must use
        // only the returned bitmap.
        for (int i = 0; i < list.size(); i++){
            canvas.drawBitmap(list.get(i), currentX, 0, null);
            currentX += list.get(i).getWidth();

            Bitmap tempBitmap = list.get(i);
            if (tempBitmap != null && !tempBitmap.isRecycled()){
                tempBitmap.recycle();
            }
        }
        list.clear();

        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        return newBitmap;
    }

    public boolean isFinished(){
        return tipSprite == null;
    }

    public void tick() {
        onUpdate();
    }

    public boolean isDone() {
        return isFinished();
    }

    public void close() {
        onDispose();
    }
}
