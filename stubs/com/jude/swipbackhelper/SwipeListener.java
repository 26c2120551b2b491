/*
 * Stand-in for SwipeBackHelper (com.jude.swipbackhelper, not served): hears a swipe-back.
 */
package com.jude.swipbackhelper;

public interface SwipeListener {
    void onScroll(float percent, int px);

    void onEdgeTouch();

    void onScrollToClose();
}
