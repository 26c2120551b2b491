package com.fenmedex.opalyer.weijing.business.taggames.mvp;

/**
 标签里面的游戏列表页面
 */

public class TagGamesModelImpl implements TagGamesModel {
}
