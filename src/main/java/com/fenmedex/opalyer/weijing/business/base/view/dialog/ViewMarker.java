package com.fenmedex.opalyer.weijing.business.base.view.dialog;

/**
 * 标记接口
 */

public interface ViewMarker {
}
