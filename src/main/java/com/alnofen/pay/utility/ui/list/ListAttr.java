package com.alnofen.pay.utility.ui.list;

/**
 * Padding, gap between items and orientation of a list, in design pixels.
 */
public class ListAttr {

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
	public int gap;
	public Orientation mOrientation;
}
