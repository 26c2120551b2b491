package com.alnofen.pay.utility.ui.list;

/**
 * Size and padding of a list item, or of the focus or shadow frame around it, in design pixels.
 * isSelfScale lets the item show its own focus look.
 */
public class ItemAttr {
	public int width;
	public int height;
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
	public int fontSize;
	public boolean isSelfScale = true;
}
