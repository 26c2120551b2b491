/*
 * Stand-in for the layer manager of the es7xa engine library (GL overlay layers, not available):
 * it takes the z of the engine's own overlay layer; the Canvas renderer draws no such layer.
 */
package es7xa.base.display;

public class LayerManager {

    private static final LayerManager instance = new LayerManager();

    public static LayerManager getInstance() {
        return instance;
    }

    public void setZ(int z) {
    }
}
