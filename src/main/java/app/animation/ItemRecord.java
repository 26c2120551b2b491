package app.animation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One texture placed in a frame: values are {unused, x, y, scaleX %, scaleY %, angle, alpha 0-255,
 * mirror 0-3} (mirror 1 flips vertically, 2 horizontally, 3 both).
 */
public class ItemRecord {

    public String textureName;
    public int x;
    public int y;
    public float scaleX;
    public float scaleY;
    public int angle;
    public int alpha;
    public int mirror;
    public FloatBuffer texCoords;

    public ItemRecord(String textureName, int[] values) {
        this.textureName = textureName;
        this.x = values[1];
        this.y = values[2];
        this.scaleX = values[3] / 100f;
        this.scaleY = values[4] / 100f;
        this.angle = values[5];
        this.alpha = values[6];
        this.mirror = values[7];
        // corners in the order top-left, top-right, bottom-right, bottom-left
        float[] uv;
        if (mirror == 1) {
            uv = new float[]{0, 1, 1, 1, 1, 0, 0, 0};
        } else if (mirror == 2) {
            uv = new float[]{1, 0, 0, 0, 0, 1, 1, 1};
        } else if (mirror == 3) {
            uv = new float[]{1, 1, 0, 1, 0, 0, 1, 0};
        } else {
            uv = new float[]{0, 0, 1, 0, 1, 1, 0, 1};
        }
        texCoords = ByteBuffer.allocateDirect(uv.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(uv);
        texCoords.position(0);
    }
}
