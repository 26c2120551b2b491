package com.fenmedex.opalyer.weijing.business.taggames.mvp;

import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;

/**
 标签里面的游戏列表页面
 */

public interface TagGamesView extends ViewMarker {
}
