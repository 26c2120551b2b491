/*
 * Holds one game's id, name and thumbnail string as public fields; the tag list reads gindex when
 * an item is clicked.
 */
package com.fenmedex.opalyer.weijing.business.taggames.data;

/**
 * gindex 游戏ID
 * gname 游戏名称
 * real_thumb 真实缩略图
 */

public class GamesData {
    public String gindex;
    public String gname;
    public String real_thumb;

    public GamesData(){}

    public GamesData(String gindex, String gname, String real_thumb) {
        this.gindex = gindex;
        this.gname = gname;
        this.real_thumb = real_thumb;
    }
}
