/*
 * Extends ViewMarker and declares nothing more; LocalGameActivity implements it.
 */
package com.fenmedex.opalyer.weijing.business.localgame.mvp;

import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;

public interface LocalGameView extends ViewMarker {

}
