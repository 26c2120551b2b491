package com.fenmedex.opalyer.weijing.business.taggames.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称 类型 描述
 count int 总个数
 game array[GamesData] 游戏列表

 */

public class TeGameDataRes {

    public int count;

    /**
     * Starts as an empty list, so it is null only if reassigned.
     */
    public List<GamesData> game = new ArrayList<>();

}
