/*
 * An absolute layout that hosts one IShowListener panel, forwards key events and focus changes to
 * it, and fades its edges while drawing. When the panel asks for alpha, dispatchDraw pushes
 * one-pixel alpha layers along the leading edge unless on the first page and along the trailing
 * edge unless on the last, then draws the children. With a title view set, setShowListener puts
 * the panel in a nested ViewportView below the title and shrinks the panel's viewport height.
 * setTitleLayout must come before setShowListener for the title to count.
 */
package com.utility.account.ui.baseCtrl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.utility.ui.ScreenAdapter;

public class ViewportView extends AbsoluteLayout {
	
	private IShowListener showListener;
	private ViewportView contentView;
	private View titleView;
	private boolean focused = false;
	/**
	 * Height of the title strip, 60 design pixels converted once and shared by every instance.
	 */
	private static final int titleHeight = ScreenAdapter.convertIn(60);

	public ViewportView(Context context) {
		super(context);
	}

	public ViewportView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (showListener == null || !showListener.needAlpha()) {
			super.dispatchDraw(canvas);
			return;
		}
		// 在未到首页/末页的一侧逐像素叠加渐变透明层
		int count = 0;
		// One restoreToCount to this value pops every layer pushed below, however many there are.
		int saveCount = canvas.getSaveCount();
		if (showListener.isHorizontal()) {
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			if (!showListener.isFirstPage()) {
				for (int i = 0; i < DualLayoutProvider.maxAlpha; i++) {
					// The layer i pixels from the edge gets alpha alphaScale * i, so the edge
					// column has alpha 0 and opacity rises inward.
					canvas.saveLayerAlpha(i, 0, i + 1, height, (int) (DualLayoutProvider.alphaScale * i), 1);
					count++;
				}
			}
			if (!showListener.isLastPage()) {
				for (int i = 0; i < DualLayoutProvider.maxAlpha; i++) {
					canvas.saveLayerAlpha(width - i - 1, 0, width - i, height, (int) (DualLayoutProvider.alphaScale * i), 1);
					count++;
				}
			}
		} else {
			// Vertical panels get the same layers on rows along the top and bottom edges.
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			if (!showListener.isFirstPage()) {
				for (int i = 0; i < DualLayoutProvider.maxAlpha; i++) {
					canvas.saveLayerAlpha(0, i, width, i + 1, (int) (DualLayoutProvider.alphaScale * i), 1);
					count++;
				}
			}
			if (!showListener.isLastPage()) {
				for (int i = 0; i < DualLayoutProvider.maxAlpha; i++) {
					canvas.saveLayerAlpha(0, height - i - 1, width, height - i, (int) (DualLayoutProvider.alphaScale * i), 1);
					count++;
				}
			}
		}
		super.dispatchDraw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// With a panel set, its onKeyEvent decides whether the key is consumed. Without one every
		// key is unhandled, and super is never called, so children never see keys.
		if (showListener != null)
			return showListener.onKeyEvent(this, event);
		return false;
	}

	public IShowListener getShowListener() {
		return showListener;
	}

	public boolean getState() {
		return focused;
	}

	public void setShowListener(IShowListener listener) {
		ViewportView contentView = this;
		// With a title, a new nested view sized to this view's layout params minus the title
		// height is added below it, so getLayoutParams must be non-null by then.
		if (titleView != null) {
			contentView = new ViewportView(getContext());
			addView(contentView, new AbsoluteLayout.LayoutParams(getLayoutParams().width, getLayoutParams().height - titleHeight, 0, titleHeight));
		}
		// The old panel hears onRemoved with its own content view before that view, if nested, is
		// removed.
		if (this.showListener != null)
			this.showListener.onRemoved(this.contentView);
		if (this.contentView != null && this.contentView != this)
			removeView(this.contentView);
		this.showListener = listener;
		this.contentView = contentView;
		if (this.showListener != null) {
			// The subtraction changes the panel's layout info object itself, so each call with a
			// title subtracts again.
			if (titleView != null) 
				this.showListener.getLayoutInfo().viewportHeight -= titleHeight;
			this.showListener.onAdded(this.contentView, focused);
		}
	}

	public void setState(boolean focused) {
		this.focused = focused;
		// Passes this view, not the nested content view, to onFocusChanged.
		if (this.showListener != null)
			this.showListener.onFocusChanged(this, this.focused);
	}
	
	public void setTitleLayout(View titleView) {
		// A new title replaces the old child, while null only forgets the current title and leaves
		// it in the layout.
		if (titleView != null) {
			if (this.titleView != null)
				removeView(this.titleView);
			addView(titleView);
			this.titleView = titleView;
		} else {
			this.titleView = null;
		}
	}

}
