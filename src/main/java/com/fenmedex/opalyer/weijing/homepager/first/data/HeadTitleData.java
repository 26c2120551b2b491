/*
 * Two int fields, both starting at zero.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

public class HeadTitleData {

    public int gameType = 0;
    public int X = 0;
}
