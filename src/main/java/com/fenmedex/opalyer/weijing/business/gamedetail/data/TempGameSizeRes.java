/*
 * Holds quality, size and version fields, each kept as a raw String.
 */
package com.fenmedex.opalyer.weijing.business.gamedetail.data;

/**
 * 游戏大小 数据
 */

public class TempGameSizeRes {

    public String quality_oph;
    public String low_size;
    public String high_size;
    public String quality_opl;
    public String version;
}
