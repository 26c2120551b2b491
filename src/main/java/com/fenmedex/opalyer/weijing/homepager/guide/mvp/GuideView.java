package com.fenmedex.opalyer.weijing.homepager.guide.mvp;

import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;

/**
 * Declares nothing beyond ViewMarker and serves as the guide screen's view type.
 */
public interface GuideView extends ViewMarker {

}
