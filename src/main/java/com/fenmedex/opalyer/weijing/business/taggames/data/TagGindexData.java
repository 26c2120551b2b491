/*
 * Public holder for a list of game ID strings and a count.
 */
package com.fenmedex.opalyer.weijing.business.taggames.data;

import java.util.List;

/**
 标签对应的游戏ID数据
 */
public class TagGindexData {

    public List<String> games ;

    public int count;
}
