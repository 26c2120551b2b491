package com.utility.account.ui.baseCtrl;

/**
 * Sizes of a panel in screen pixels: the viewport that shows part of the content, the content, and
 * the items laid out in it along one axis.
 */
public class ViewportLayoutInfo {
	public boolean dualLayout;
	public boolean horizontal;
	/** Current position of the content inside the viewport, along the panel's axis. */
	public int offset;
	public int itemWidth;
	public int itemHeight;
	public int itemSpacing;
	public int marginTop;
	public int marginLeft;
	public int marginRight;
	public int marginBottom;
	public int width;
	public int height;
	public int contentWidth;
	public int contentHeight;
	public int viewportWidth;
	public int viewportHeight;
}
