/*
 * Marker view interface for the splash screen, adding nothing to ViewMarker.
 */
package com.fenmedex.opalyer.weijing.Splash;

import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;

public interface SplashView extends ViewMarker {
}
