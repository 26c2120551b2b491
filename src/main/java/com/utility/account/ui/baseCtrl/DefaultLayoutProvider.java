/*
 * Holds the pixel sizes of a single, non-dual viewport layout as static ints and hands them out as
 * a ViewportLayoutInfo. convertSizes rewrites each field in place through
 * ScreenConverter.convertIn. getLayoutInfo copies whatever values the fields hold when it is
 * called, so the order of these two calls decides whether raw or converted sizes come back.
 */
package com.utility.account.ui.baseCtrl;

import com.utility.ui.ScreenConverter;

public final class DefaultLayoutProvider {
    static int leftOffset = 18;
    static int shadowDepth = 1137;
    static int topOffset = 0;
    static int rightOffset = 0;
    static int bottomOffset = 0;
    static int secondaryWidth = 18;
    static int primaryWidth = 1149;
    static int primaryHeight = 480;
    static int secondaryHeight = 1149;
    static int rowSpacing = 42;
    static int columnSpacing = 12;
    static int cornerRadius = 68;

    // Runs every size above through ScreenConverter.convertIn
    static void convertSizes() {
        leftOffset = ScreenConverter.convertIn(leftOffset);
        topOffset = ScreenConverter.convertIn(topOffset);
        rightOffset = ScreenConverter.convertIn(rightOffset);
        bottomOffset = ScreenConverter.convertIn(bottomOffset);
        secondaryWidth = ScreenConverter.convertIn(secondaryWidth);
        primaryWidth = ScreenConverter.convertIn(primaryWidth);
        primaryHeight = ScreenConverter.convertIn(primaryHeight);
        secondaryHeight = ScreenConverter.convertIn(secondaryHeight);
        rowSpacing = ScreenConverter.convertIn(rowSpacing);
        columnSpacing = ScreenConverter.convertIn(columnSpacing);
        cornerRadius = ScreenConverter.convertIn(cornerRadius);
        shadowDepth = ScreenConverter.convertIn(shadowDepth);
    }

    /**
     * Builds a fresh object on each call with dualLayout false; the ints are copied by value, so a
     * later convertSizes does not change objects already returned.
     */
    public static ViewportLayoutInfo getLayoutInfo() {
        ViewportLayoutInfo layoutInfo = new ViewportLayoutInfo();
        layoutInfo.dualLayout = false;
        layoutInfo.offset = leftOffset;
        layoutInfo.itemWidth = secondaryHeight;
        layoutInfo.itemHeight = rowSpacing;
        layoutInfo.marginBottom = secondaryWidth;
        layoutInfo.marginLeft = topOffset;
        layoutInfo.marginRight = bottomOffset;
        layoutInfo.marginTop = rightOffset;
        layoutInfo.width = primaryWidth;
        layoutInfo.height = primaryHeight;
        return layoutInfo;
    }
}
