package com.alnofen.pay.utility.ui;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen scaler. Layout sizes are given on a 1920 px wide design canvas; convertIn turns a design
 * size into screen pixels and convertOut turns screen pixels back into design units.
 */
public class Util {

	private static final float DESIGN_WIDTH = 1920f;

	/** Screen pixels per design pixel; 1 until init is called. */
	private static float sScale = 1f;

	private Util() {
	}

	public static void init(Context context) {
		if (context == null) {
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = Math.max(dm.widthPixels, dm.heightPixels);
		if (width > 0) {
			sScale = width / DESIGN_WIDTH;
		}
	}

	public static int convertIn(int designPx) {
		return Math.round(designPx * sScale);
	}

	public static int convertOut(int screenPx) {
		return Math.round(screenPx / sScale);
	}
}
