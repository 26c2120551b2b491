/*
 * Mutable holder for two integers, x and y.
 */
package com.fenmedex.opalyer.engine.data;

public class IntPair
{
    public int x;
    public int y;

    public IntPair(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
