/*
 * A panel that a ViewportView also tells about being attached, detached, focused or unfocused, and
 * to which it hands key events to consume or decline.
 */
package com.utility.account.ui.baseCtrl;

import android.view.KeyEvent;

public interface IShowListener extends IPanel{

	public void onAdded(ViewportView viewportView, boolean focused);

	public void onRemoved(ViewportView viewportView);

	public void onFocusChanged(ViewportView viewportView, boolean focused);
	
	public boolean onKeyEvent(ViewportView viewportView, KeyEvent keyEvent);
}
