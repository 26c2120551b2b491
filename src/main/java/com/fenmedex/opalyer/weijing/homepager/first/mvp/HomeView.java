/*
 * Marker interface that adds nothing to ViewMarker; HomeFirstPager implements it.
 */
package com.fenmedex.opalyer.weijing.homepager.first.mvp;

import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;

public interface HomeView extends ViewMarker {
}
