/*
 * Pairs an int gameType with an int X, both starting at zero.
 */
package com.fenmedex.opalyer.homepager.first.data;

public class HeadTitleData {
    public int gameType = 0;
    public int X = 0;
}
