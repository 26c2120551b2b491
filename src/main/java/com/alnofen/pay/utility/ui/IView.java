package com.alnofen.pay.utility.ui;

import android.view.ViewGroup;

/**
 * A view that the pay toolkit moves focus and selection through by hand (TV remote), instead of
 * the framework's own focus. Implementers are Views.
 */
public interface IView {

	void setMFocus(boolean focus);

	boolean hasMFocus();

	void setMSelected(boolean selected);

	boolean isMSelected();

	ViewGroup.LayoutParams getMLayoutParams();

	void setMLayoutParams(ViewGroup.LayoutParams params);

	void setVisibility(int visibility);
}
