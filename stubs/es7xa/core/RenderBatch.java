/*
 * Stand-in for the weather layer of the es7xa engine library (a GL particle renderer, not
 * available). It keeps the weather type the script sets, so saves record it and loads restore it;
 * no particles are drawn.
 */
package es7xa.core;

public class RenderBatch {

    private int weatherType;

    public void setDepth(int depth) {
    }

    public void setWeatherType(int type) {
        weatherType = type;
    }

    public void setType(int type) {
        setWeatherType(type);
    }

    public int getWeatherType() {
        return weatherType;
    }

    public void release() {
        weatherType = 0;
    }
}
