/*
 * Stand-in for the texture record of the es7xa engine library (GL renderer, not available):
 * a texture id from TextureManager and the size of its bitmap.
 */
package es7xa.render.gl;

public class TextureInfo {

    public int textureId;
    public int width;
    public int height;

    public TextureInfo(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }
}
