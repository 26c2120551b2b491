/*
 * Marker interface for game detail views; it adds nothing to ViewMarker.
 */
package com.fenmedex.opalyer.weijing.business.gamedetail.mvp;

import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;

public interface GameDetailView extends ViewMarker {
}
