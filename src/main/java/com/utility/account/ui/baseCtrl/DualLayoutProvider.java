/*
 * Holds the pixel sizes for two dual viewport layouts, plus an alpha limit, as static fields and
 * hands them out as ViewportLayoutInfo objects. convertSizes rewrites every size in place through
 * ScreenConverter.convertIn and recomputes alphaScale from the converted maxAlpha.
 * getFirstLayoutInfo and getSecondLayoutInfo copy whatever values the fields hold at call time.
 * Both take itemWidth and itemHeight from the shared layoutTopOffset and layoutBottomOffset, and
 * differ only in the first and second fields.
 */
package com.utility.account.ui.baseCtrl;

import com.utility.ui.ScreenConverter;

/**
 * Provides the layout information for the first and the second layout.
 */
public final class DualLayoutProvider {
    static int firstLeftOffset = 10;
    static int firstRightOffset = 69;
    static int firstTopOffset = 7;
    static int firstBottomOffset = 66;
    static int firstPrimaryWidth = 20;
    static int firstPrimaryHeight = 0;
    static int firstSecondaryWidth = 20;
    static int firstSecondaryHeight = 0;
    static int firstCornerRadius = 1080;
    static int firstShadowDepth = 91;
    /**
     * The only negative starting size; it passes through convertIn like the others and ends up as
     * the second layout's offset.
     */
    static int secondLeftOffset = -20;
    static int secondPrimaryWidth = 20;
    static int secondPrimaryHeight = 0;
    static int secondSecondaryWidth = 20;
    static int secondSecondaryHeight = 0;
    static int secondCornerRadius = 980;
    static int secondShadowDepth = 91;
    static int layoutTopOffset = 0;
    static int layoutBottomOffset = 91;
    static int layoutHeight = 237;
    static int iconSize = 32;
    static int iconInset = 28;
    static int iconSizeAlt = 32;
    static int iconInsetAlt = 28;
    static int buttonHeight = 30;
    static int buttonInset = 26;
    static int buttonHeightAlt = 30;
    static int buttonInsetAlt = 26;
    /**
     * Public and rewritten by convertSizes, so readers see the raw 50 before conversion and the
     * converted value after it.
     */
    public static int maxAlpha = 50;
    /**
     * Starts as 255.0 / 50 = 5.1, which matches the raw maxAlpha; convertSizes recomputes it so
     * the pair stays consistent.
     */
    public static double alphaScale = 5.1;

    // Runs every size above through ScreenConverter.convertIn
    static void convertSizes() {
        maxAlpha = ScreenConverter.convertIn(maxAlpha);
        // alphaScale maps maxAlpha onto 255
        alphaScale = 255.0 / maxAlpha;
        firstLeftOffset = ScreenConverter.convertIn(firstLeftOffset);
        firstRightOffset = ScreenConverter.convertIn(firstRightOffset);
        firstTopOffset = ScreenConverter.convertIn(firstTopOffset);
        firstBottomOffset = ScreenConverter.convertIn(firstBottomOffset);
        firstPrimaryWidth = ScreenConverter.convertIn(firstPrimaryWidth);
        firstPrimaryHeight = ScreenConverter.convertIn(firstPrimaryHeight);
        firstSecondaryWidth = ScreenConverter.convertIn(firstSecondaryWidth);
        firstSecondaryHeight = ScreenConverter.convertIn(firstSecondaryHeight);
        firstCornerRadius = ScreenConverter.convertIn(firstCornerRadius);
        firstShadowDepth = ScreenConverter.convertIn(firstShadowDepth);
        secondLeftOffset = ScreenConverter.convertIn(secondLeftOffset);
        secondPrimaryWidth = ScreenConverter.convertIn(secondPrimaryWidth);
        secondPrimaryHeight = ScreenConverter.convertIn(secondPrimaryHeight);
        secondSecondaryWidth = ScreenConverter.convertIn(secondSecondaryWidth);
        secondSecondaryHeight = ScreenConverter.convertIn(secondSecondaryHeight);
        secondCornerRadius = ScreenConverter.convertIn(secondCornerRadius);
        secondShadowDepth = ScreenConverter.convertIn(secondShadowDepth);
        layoutTopOffset = ScreenConverter.convertIn(layoutTopOffset);
        layoutBottomOffset = ScreenConverter.convertIn(layoutBottomOffset);
        layoutHeight = ScreenConverter.convertIn(layoutHeight);
        iconSize = ScreenConverter.convertIn(iconSize);
        iconInset = ScreenConverter.convertIn(iconInset);
        iconSizeAlt = ScreenConverter.convertIn(iconSizeAlt);
        iconInsetAlt = ScreenConverter.convertIn(iconInsetAlt);
        buttonHeight = ScreenConverter.convertIn(buttonHeight);
        buttonInset = ScreenConverter.convertIn(buttonInset);
        buttonHeightAlt = ScreenConverter.convertIn(buttonHeightAlt);
        buttonInsetAlt = ScreenConverter.convertIn(buttonInsetAlt);
    }

    /**
     * Returns a new object per call with dualLayout true, built from the first fields and the
     * shared layoutTopOffset and layoutBottomOffset.
     */
    public static ViewportLayoutInfo getFirstLayoutInfo() {
        ViewportLayoutInfo layoutInfoObj = new ViewportLayoutInfo();
        layoutInfoObj.dualLayout = true;
        layoutInfoObj.offset = firstLeftOffset;
        layoutInfoObj.itemWidth = layoutTopOffset;
        layoutInfoObj.itemHeight = layoutBottomOffset;
        layoutInfoObj.marginBottom = firstSecondaryHeight;
        layoutInfoObj.marginLeft = firstPrimaryWidth;
        layoutInfoObj.marginRight = firstSecondaryWidth;
        layoutInfoObj.marginTop = firstPrimaryHeight;
        layoutInfoObj.width = firstCornerRadius;
        layoutInfoObj.height = firstShadowDepth;
        return layoutInfoObj;
    }
    /**
     * Same shape as getFirstLayoutInfo but from the second fields; with the raw values the two
     * differ in offset (10 against -20) and width (1080 against 980).
     */
    public static ViewportLayoutInfo getSecondLayoutInfo() {
        ViewportLayoutInfo layoutInfoObj = new ViewportLayoutInfo();
        layoutInfoObj.dualLayout = true;
        layoutInfoObj.offset = secondLeftOffset;
        layoutInfoObj.itemWidth = layoutTopOffset;
        layoutInfoObj.itemHeight = layoutBottomOffset;
        layoutInfoObj.marginBottom = secondSecondaryHeight;
        layoutInfoObj.marginLeft = secondPrimaryWidth;
        layoutInfoObj.marginRight = secondSecondaryWidth;
        layoutInfoObj.marginTop = secondPrimaryHeight;
        layoutInfoObj.width = secondCornerRadius;
        layoutInfoObj.height = secondShadowDepth;
        return layoutInfoObj;
    }
}
