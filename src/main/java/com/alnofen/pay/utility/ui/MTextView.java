/*
 * Sets the text size in design pixels, scaled to screen pixels by Util.
 */
package com.alnofen.pay.utility.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose size is set in design pixels (see Util).
 */
public class MTextView extends TextView {

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMTextSize(int size) {
		// The raw pixel unit adds no density scaling; e.g. 30 on a 1280-wide screen gives 20 px.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.convertIn(size));
	}
}
