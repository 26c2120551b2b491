/*
 * Shows a scaled indicator image that follows the pointer while it is held during a GameRunState
 * scene, and hides it otherwise. The constructor packs nine PNG assets into one byte array with
 * start,end offset strings, builds the Sprite from the first slice, and recycles the source
 * bitmaps. onStep then moves the sprite and shows or hides it on each step, and draw renders it.
 */
package com.fenmedex.opalyer.engine.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.engine.core.BitmapUtils;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.scene.Scene;

import com.fenmedex.opalyer.engine.menu.GameRunState;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.util.ImageUtils;

public class MovePicSprite extends Scene {
    private float targetSize = 200.f;
    private Bitmap[] frames = new Bitmap[9];
    private byte[] frameData;
    private String[] frameNames;
    private int[] frameDelays;

    public Sprite sprite;
    private int frameCounter = 0;
    private int width;
    private int height;

    public MovePicSprite(){

        // PNG sizes are summed in a first pass so frameData can be allocated once before the copy
        // pass.
        int total = 0;
        for (int i = 0;i < frames.length;i++){
            frames[i] = BitmapUtils.loadAsset("system/speedfast/fast" + i + ".png");
            byte[]bytes = ImageUtils.toPngBytes(frames[i]);
            total += bytes.length;
        }
        frameNames = new String[frames.length];
        frameData = new byte[total];

        int index = 0;
        for (int i = 0; i < frames.length; i++) {
            byte[] bytes = ImageUtils.toPngBytes(frames[i]);
            System.arraycopy(bytes, 0, frameData, index, bytes.length);
            // Each name holds the start and end offsets of that frame's bytes in frameData, e.g.
            // "0,1200" for a 1200-byte first frame.
            frameNames[i] = index + "," + (index + bytes.length);
            index += bytes.length;
        }
        frameDelays = new int[10];
        for (int i = 0; i < frameDelays.length; i++) {
            if (i == 0) {
                frameDelays[i] = 0;
            } else {
                frameDelays[i] = 3;
            }
        }

        // Sets a global Game field that onStep's timing reads.
        Game.speedFactor = 2;
        // The first frame starts at offset 0, so its end offset is also its length.
        int firstEnd = Integer.parseInt(frameNames[0].split(",")[1]);
        sprite = new Sprite(BitmapFactory.decodeByteArray(frameData, 0, firstEnd));
        sprite.x = -500;
        sprite.y = -500;
        sprite.setZ(9000);
        sprite.opacity = 1;
        sprite.visible = true;

        width = frames[0].getWidth();
        height = frames[0].getHeight();
        // The scale maps the image to targetSize, e.g. a 100x50 frame gets 2.0 by 4.0 and becomes
        // 200x200.
        float scaleX = targetSize / (1.0f * width);
        float scaleY = targetSize / (1.0f * height);
        sprite.setScale(scaleX, scaleY, 10);
        // Source bitmaps are recycled only after width and height are read; frameData keeps the
        // PNG copies.
        if (frames != null) {
            for (Bitmap bitmap : frames) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

    }
    @Override
    public void onInit() {

    }

    @Override
    public void onStep() {
        if (Input.pressed && !Input.released && Game.scene instanceof GameRunState) {
            // The sprite is shown, and the countdown reset, only when the counter equals half of
            // frameCount times speedFactor, e.g. 10 for frameCount 10 and speedFactor 2.
            if (frameCounter == Game.frameCount * Game.speedFactor * 0.5) {
                sprite.opacity = 1;
                sprite.visible = true;
                GameTimeStats.getInstance().resetCountdown(getClass().getName());
            }

            // Converts the pointer to a screen position, then shifts it left by half of targetSize
            // and up by 0.65 of it. For example, pointer 300,400 at scale 1 with the camera at 0
            // gives 200,270.
            int x = (int)(Input.pointerX * Game.scale - Game.cameraX * Game.scale);
            int y = (int)(Input.pointerY * Game.scale - Game.cameraY * Game.scale);

            x = (int)(x - targetSize * 0.5);
            y = (int)(y - targetSize * 0.65);

            sprite.x = x;
            sprite.y = y;

            // The counter climbs to one past frameCount times speedFactor, then wraps to 0.
            if (frameCounter <= Game.frameCount * Game.speedFactor) {
                frameCounter++;
            } else {
                frameCounter = 0;
            }
        } else {
            // On release the sprite still follows the pointer, but its visibility is left as it
            // was.
            if (Input.released && Game.scene instanceof GameRunState && Input.pressed) {
                int x = (int)(Input.pointerX * Game.scale - Game.cameraX * Game.scale);
                int y = (int)(Input.pointerY * Game.scale - Game.cameraY * Game.scale);

                x = (int)(x - targetSize * 0.5);
                y = (int)(y - targetSize * 0.65);

                sprite.x = x;
                sprite.y = y;

                frameCounter = 0;
            } else {
                // Hiding happens once; later steps only keep the counter at 0.
                if (sprite.visible) {
                    sprite.visible = false;
                    sprite.opacity = 0;
                }

                frameCounter = 0;
            }
        }

    }

    @Override
    public void draw() {
        if(sprite != null){
            sprite.drawFrame();
        }
    }
}
