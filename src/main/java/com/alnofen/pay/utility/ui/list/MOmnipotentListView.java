/*
 * A key-driven list view that keeps one item focused and moves it with the D-pad, scrolling only
 * when the target item leaves the visible window. Items sit at absolute positions computed from
 * item size, gap and padding, in list units that Util.convertIn turns into the values given to
 * scrollTo and layout. A key press goes from dispatchKeyEvent to onKeyCode, which picks the next
 * index, updates the shared mPanelOffset and starts mScroller, while a separate global focus view
 * is slid by translation. computeScroll then advances the scroll, detaching views that left the
 * window and filling the entering edge through the recycler. A Builder gathers settings, and
 * apply() must run before the view is used, because setAdapter and layout read the list and item
 * attributes it installs.
 */
package com.alnofen.pay.utility.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.alnofen.pay.utility.ui.IView;
import com.alnofen.pay.utility.ui.Util;
import com.alnofen.pay.utils.PayDefine;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

public class MOmnipotentListView extends MAbsListView {
    /**
     * Last navigation direction. recycleView and addView use it to choose which edge to trim and
     * which to fill, and DEFAULT makes addView fill nothing.
     */
    enum KEYCODE {LEFT, UP, RIGHT, DOWN, DEFAULT};

    /**
     * Global highlight drawn over the focused item. It is laid out at item 0's focus rectangle and
     * moved only by translation, with mFocusOffsetX/Y as the translation.
     */
    private IView mFocusView;
    /**
     * Optional shadow that follows the focus view. It is hidden while the focus view animates and
     * shown again when the animation ends.
     */
    private IView mShadowView;

    /**
     * The view and its flag must both be set: every show, hide and animate path returns early
     * unless mUseGlobalFocus is true and mFocusView is non-null (shadow likewise).
     */
    private boolean mUseGlobalFocus;
    private boolean mUseGlobalShadow;

    private OnFocusChangedListener mMenuFocuseChanedListener;

    private OnItemChangedListener mOnItemChangedListener;

    /**
     * Translation of the focus view from item 0's slot, in list units, so it already has
     * mPanelOffset subtracted on the scrolling axis.
     */
    private int mFocusOffsetX;
    private int mFocusOffsetY;

    /**
     * Offset added to each item position to place the focus view in its parent. ListParams
     * supplies 305 and 130 when the builder does not set them.
     */
    private int mGlobalViewX;
    private int mGlobalViewY;

    /**
     * When true, LEFT moves from a row's first item onto the previous row's last item. When false,
     * LEFT stops at column 0.
     */
    private boolean mCursorLeftUp;
    private boolean mCursorRightDown;

    Builder mBuilder;

    /**
     * Chooses how translateOffset places a target row: true scrolls it to the top of the window,
     * false scrolls only enough to bring it to the bottom.
     */
    private boolean mTranslateTo;

    /**
     * Duration handed to mScroller for key-driven scrolls. Set per key press to
     * DEFAULT_SCROLL_TIME, or to LONG_PRESS_SCROLL_TIME while a key repeats.
     */
    private int mScrollTime;
    /**
     * Time of the last accepted key down. Presses arriving sooner than LONG_PRESS_SCROLL_TIME
     * after it are swallowed.
     */
    private long mTimeMillis;

    /**
     * In filter mode ENTER marks the focused item selected and reports a click. mSelectIndex holds
     * that selection, and mMinSelectedIndex with mCanSelected drive the multi-select marking in
     * setMFocus and onKeyCode.
     */
    private boolean mIsFilter;
    private int mSelectIndex;
    private int mMinSelectedIndex;
    private boolean mCanSelected;

    LinearInterpolator mInterpolator = new LinearInterpolator();

    private Scroller mScroller;

    /**
     * Null until setListAttr runs. setAdapter, layout and key handling all dereference it without
     * checking.
     */
    private ListAttrEx mListAttrEx;

    // Property
    private ItemAttr mItemAttr;
    private ItemAttr mFocusAttr;
    private ItemAttr mShadowAttr;


    /**
     * Posted rather than run directly, so the removeCallbacks before each post keeps at most one
     * pending refresh.
     */
    private Runnable mRefreshAction = new Runnable() {
        @Override
        public void run() {
            refreshItems();
        }
    };
    /**
     * Set when notifyDataSetChanged arrives during a scroll or long press. It is cleared once
     * computeScroll or key release posts the deferred refresh.
     */
    private boolean mNotifyDataChanged = false;
    private static final int DEFAULT_SCROLL_TIME = 200;
    /**
     * Also the minimum gap in milliseconds between two accepted key downs, pressed or repeating.
     */
    private static final int LONG_PRESS_SCROLL_TIME = 100;
    private boolean mLongPress = false;
    KEYCODE mKeyCode = KEYCODE.DEFAULT;

    public interface OnFocusChangedListener {
        void onViewClicked(int position);

        void onFocusChanged(int position);
    }

    public interface OnItemChangedListener {
        void onItemChangedListener(int position, int panelOffset);
    }

    /**
     * Attached only to the translationY animation, so the shadow is hidden once per move and shown
     * again only if the list still holds focus.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            showShadowView(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (hasMFocus()) {
                showShadowView(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    public MOmnipotentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public MOmnipotentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MOmnipotentListView(Context context) {
        super(context);
        initView();
    }

    /**
     * mBuilder is bound to this instance, so getBuilder().apply() configures this view. The
     * scroller uses a linear interpolator to match the focus view animation.
     */
    private void initView() {
        mBuilder = new Builder(this);
        if (mScroller == null) {
            mScroller = new Scroller(getContext(), mInterpolator);
        }
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    /**
     * Collects settings in ListParams without touching the view. Nothing takes effect until
     * apply() pushes them in a fixed order.
     */
    public class Builder {
        private final MOmnipotentListView mMOmnipotentListView;
        private final ListParams params;

        public Builder(MOmnipotentListView mOmniPotenTialListView) {
            this.mMOmnipotentListView = mOmniPotenTialListView;
            params = new ListParams();
        }

        public Builder setListAttr(ListAttr listViewAttr) {
            params.listViewAttr = listViewAttr;
            return this;
        }

        public Builder setFocusAttr(ItemAttr focusViewAttr) {
            params.focusViewAttr = focusViewAttr;
            return this;
        }

        public Builder setShadowAttr(ItemAttr shadowViewAttr) {
            params.shadowViewAttr = shadowViewAttr;
            return this;
        }

        public Builder setItemAttr(ItemAttr itemViewAttr) {
            params.itemViewAttr = itemViewAttr;
            return this;
        }

        public Builder setOnFocusChangedListener(OnFocusChangedListener listener) {
            params.listener = listener;
            return this;
        }

        public Builder setOnItemChangedListener(OnItemChangedListener changedListener) {
            params.changedListener = changedListener;
            return this;
        }

        /**
         * Supplying a focus view also turns global focus on. A later setUseGlobalFocus(false)
         * turns it off again and apply() then ignores the view.
         */
        public Builder setFocusView(IView focusView) {
            params.focusView = focusView;
            this.setUseGlobalFocus(true);
            return this;
        }

        public Builder setUseGlobalFocus(boolean isUseGlobalFocus) {
            params.isUseGlobalFocus = isUseGlobalFocus;
            return this;
        }

        public Builder setUseGlobalShadow(boolean isUseGlobalShadow) {
            params.isUseGlobalShadow = isUseGlobalShadow;
            return this;
        }

        /**
         * Also turns the global shadow on. apply() installs any non-null shadow view whatever the
         * flag, but drawing still needs the flag.
         */
        public Builder setShadowView(IView shadowView) {
            params.shadowView = shadowView;
            this.setUseGlobalShadow(true);
            return this;
        }

        public Builder setGlobalViewX(int globalViewX) {
            params.globalViewX = globalViewX;
            return this;
        }

        public Builder setGlobalViewY(int globalViewY) {
            params.globalViewY = globalViewY;
            return this;
        }

        /**
         * These three setters write into the current resumeData. setListData replaces that object,
         * so a later setListData discards what they set.
         */
        public Builder setSelectedIndex(int mSelectedIndex) {
            params.resumeData.mSelectedIndex = mSelectedIndex;
            return this;
        }

        public Builder setPanelOffset(int mPanelOffset) {
            params.resumeData.mPanelOffset = mPanelOffset;
            return this;
        }

        public Builder setFocusIndex(int mFocusIndex) {
            params.resumeData.mFocusIndex = mFocusIndex;
            return this;
        }

        public Builder setListData(ListData resumeData) {
            params.resumeData = resumeData;
            return this;
        }

        public Builder setAdapter(IAdapter adapter) {
            params.adapter = adapter;
            return this;
        }

        public Builder setCursorRightDown(boolean cursorRightDown) {
            params.cursorRightDown = cursorRightDown;
            return this;
        }

        public Builder setCursorLeftUp(boolean cursorLeftUp) {
            params.cursorLeftUp = cursorLeftUp;
            return this;
        }

        public Builder setMFocus(boolean isFocused) {
            params.isFocused = isFocused;
            return this;
        }

        public Builder setTraslate(boolean isTop) {
            params.isTop = isTop;
            return this;
        }

        public Builder setIsFilter(boolean isFilter) {
            params.isFilter = isFilter;
            return this;
        }

        public Builder setMinSelectedIndex(int minSelectIndex) {
            params.minSelectIndex = minSelectIndex;
            return this;
        }

        public Builder setCanSelected(boolean isCanSelected) {
            params.isCanSelected = isCanSelected;
            return this;
        }

        /**
         * Moves focus to index without scrolling the list or changing mPanelOffset. Only in filter
         * mode with selection enabled does it jump the focus view there at once (duration 0).
         * Example, vertical with item height 60, gap 10 and mPanelOffset 140: index 5 gives offset
         * Y 5*70-140=210 and X 0.
         */
        public void convertToIndex(int index) {
            mMOmnipotentListView.setFocusedIndex(index);
            if (mIsFilter && mCanSelected) {
                if (mListAttrEx.mOrientation == ListAttr.Orientation.VERTICAL) {
                    mFocusOffsetX = curLeft(mFocusedIndex);
                    mFocusOffsetY = nextTop(mFocusedIndex) - mPanelOffset;
                } else {
                    mFocusOffsetX = curLeft(mFocusedIndex) - mPanelOffset;
                    mFocusOffsetY = nextTop(mFocusedIndex);
                }
                animator(mFocusOffsetX, mFocusOffsetY, true);
            }
        }

        /**
         * Order matters: attributes come first because setAdapter reads mListAttrEx and layout
         * reads mItemAttr. Indices and offset must be set before setAdapter so layoutChildren
         * restores them, and setMFocus runs last so it finds the views just created.
         */
        public void apply() {
            mMOmnipotentListView.setListAttr(params.listViewAttr);
            mMOmnipotentListView.setShadowAttr(params.shadowViewAttr);
            mMOmnipotentListView.setFocusAttr(params.focusViewAttr);
            mMOmnipotentListView.setItemAttr(params.itemViewAttr);
            mMOmnipotentListView.setFocusedIndex(params.resumeData.mFocusIndex);
            mMOmnipotentListView.setPanelOffset(params.resumeData.mPanelOffset);
            mMOmnipotentListView.setSelectIndex(params.resumeData.mSelectedIndex);
            mMOmnipotentListView.setOnFocusChangedListener(params.listener);
            mMOmnipotentListView.setOnItemChangedListener(params.changedListener);
            mMOmnipotentListView.setUseGlobalFocus(params.isUseGlobalFocus);
            mMOmnipotentListView.setUserGlobalShadow(params.isUseGlobalShadow);
            mMOmnipotentListView.setGlobalViewX(params.globalViewX);
            mMOmnipotentListView.setGlobalViewY(params.globalViewY);
            mMOmnipotentListView.setCursorRightDown(params.cursorRightDown);
            mMOmnipotentListView.setCursorLeftUp(params.cursorLeftUp);
            mMOmnipotentListView.setTranslateTo(params.isTop);
            mMOmnipotentListView.setIsFilter(params.isFilter);
            mMOmnipotentListView.setMinSelectedIndex(params.minSelectIndex);
            mMOmnipotentListView.setCanSelected(params.isCanSelected);
            // The focus view is installed only when global focus is on. The shadow below is
            // installed whenever one was given.
            if (params.isUseGlobalFocus) {
                if (params.focusView != null) {
                    mMOmnipotentListView.setFocusView(params.focusView);
                }
            }

            if (params.shadowView != null) {
                mMOmnipotentListView.setShadowView(params.shadowView);
            }
            mMOmnipotentListView.setAdapter(params.adapter);

            if (params.isFocused) {
                mMOmnipotentListView.setMFocus(params.isFocused);
            }
        }

        /**
         * Defaults used when the builder leaves a value unset. resumeData starts at index 0 with
         * no offset.
         */
        class ListParams {
            public ListAttr listViewAttr;
            public ItemAttr focusViewAttr;
            public ItemAttr itemViewAttr;
            public ItemAttr shadowViewAttr;
            public OnFocusChangedListener listener;
            public OnItemChangedListener changedListener;

            public boolean isUseGlobalFocus = false;
            public boolean isUseGlobalShadow = false;

            public int focusIndex;

            public int globalViewX = 305;
            public int globalViewY = 130;

            public IView focusView;
            public IView shadowView;

            public boolean cursorRightDown = true;
            public boolean cursorLeftUp = false;

            public boolean isFocused = false;
            public boolean isTop = false;

            public IAdapter adapter;

            public ListData resumeData = new ListData();

            public boolean isFilter;
            public int minSelectIndex;
            public boolean isCanSelected;
        }
    }

    /**
     * Sets the item count on one axis while the other stays at ListAttrEx's default of 1. A
     * vertical list becomes a single column of count rows, and a horizontal list a single row of
     * count columns. Existing children and recycler entries are dropped and laid out again. A
     * positive mPanelOffset is then restored by jumping the scroll there with no animation.
     */
    @Override
    protected void setAdapter(IAdapter adapter) {

        if (mListAttrEx.mOrientation == ListAttr.Orientation.VERTICAL) {
            mListAttrEx.rows = adapter.getCount();
        } else {
            mListAttrEx.columns = adapter.getCount();
        }
        mAdapter = adapter;

        mRecycler.clear();
        removeAllViewsInLayout();

        isFocused = false;

        // mInLayout makes requestLayout a no-op while children are added.
        mInLayout = true;
        layoutChildren();
        mInLayout = false;
        if (mPanelOffset > 0) {
            switch (mListAttrEx.mOrientation) {
                case VERTICAL:
                    scrollTo(0, Util.convertIn(mPanelOffset));
                    break;
                case HORIZONTAL:
                    scrollTo(Util.convertIn(mPanelOffset), 0);
                    break;

                default:
                    break;
            }
            invalidate();
        }
    }

    @Override
    protected void layoutChildren() {

        // Remembers whether an outer call already blocked layout requests, so the finally block
        // clears the flag only if this call set it.
        boolean blockLayoutRequests = mBlockLayoutRequests;
        if (!blockLayoutRequests) {
            mBlockLayoutRequests = true;
        }

        try {
            super.layoutChildren();

            // With no adapter or no items only the super layout runs, and nothing is filled.
            if (mAdapter == null) {
                return;
            }

            if (mAdapter.getCount() <= 0) {
                return;
            }

            if (getChildCount() == 0) {//根视图第一次显示的时候走这里
                if (mFocusedIndex != 0) {//有段时间没有显示的时候，重新进入再走这里
                    // Restores a saved focus position. With no saved offset translateToItem picks
                    // one. Otherwise the focus translation is rebuilt from the saved offset, e.g.
                    // vertical, index 5, height 60, gap 10, offset 140 gives Y=350-140=210.
                    int index = mFocusedIndex;
                    if (mPanelOffset == 0) {
                        translateToItem(mFocusedIndex, false);
                    } else {
                        switch (mListAttrEx.mOrientation) {
                            case VERTICAL:
                                mFocusOffsetY = mFocusedIndex * (mItemAttr.height + mListAttrEx.gap) - mPanelOffset;
                                mFocusOffsetX = 0;
                                break;
                            case HORIZONTAL:
                                mFocusOffsetX = mFocusedIndex * (mItemAttr.width + mListAttrEx.gap) - mPanelOffset;
                                mFocusOffsetY = 0;
                                break;
                        }
                        animator(mFocusOffsetX, mFocusOffsetY);
                    }
                    fillChildView(index);
                } else {
                    switch (mListAttrEx.mOrientation) {
                        case VERTICAL:
                            fillDown(mFocusedIndex, nextTop(mFocusedIndex));
                            break;

                        case HORIZONTAL:
                            fillRight(mFocusedIndex);
                            break;
                    }
                }
            } else {//再次来到页面时候正常显示的时候走这里
                // Refills from the start of the focused row. With 4 columns and focus 10, 10%4=2,
                // so index is 8. All views are detached and marked free first, so makeAndAddView
                // reattaches them as recycled views instead of inflating new ones.
                int index;
                if (mFocusedIndex % mListAttrEx.columns == 0) {
                    index = mFocusedIndex;
                } else {
                    index = mFocusedIndex - mFocusedIndex % mListAttrEx.columns;
                }
                detachAllViewsFromParent();
                Set<Integer> set = mRecycler.getUsingKeySet();
                for (int sub : set) {
                    if (mRecycler.isUsing(sub)) {
                        mRecycler.changeFree(sub);
                    }
                }
                fillChildView(index);
                // Returns early, so the min-select marking below runs only after a first fill.
                return;
            }
            // On a first fill, when focus sits before the minimum selectable index and the view is
            // not focused, the minimum item is shown as selected.
            if (mFocusedIndex < mMinSelectedIndex && !hasFocus()) {
                setMinSelectItemMSelect(true);
            }
        } finally {
            if (!blockLayoutRequests) {
                mBlockLayoutRequests = false;
            }
        }

    }

    /**
     * Vertical: fills down from index and then up from the row above it. Horizontal: fillLeft
     * starts at index itself and fillRight at index+1, so the focused item is made once.
     */
    private void fillChildView(int index) {
        switch (mListAttrEx.mOrientation) {
            case VERTICAL:
                fillDown(index, nextTop(index));
                if (index - mListAttrEx.columns >= 0) {
                    fillUp(index - mListAttrEx.columns, nextBottom(index - mListAttrEx.columns));
                }
                break;
            case HORIZONTAL:
                fillLeft(index);
                fillRight(index + 1);
                break;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Positions are converted to list units before comparing. Recycling and filling run only
        // on frames where the scroll actually moved, and addView receives only the vertical
        // position.
        if (mScroller.computeScrollOffset()) {
            int y = Util.convertOut(mScroller.getCurrY());
            int scrollY = Util.convertOut(getScrollY());
            int x = Util.convertOut(mScroller.getCurrX());
            int scrollX = Util.convertOut(getScrollX());
            if (scrollY != y || x != scrollX) {
                scrollTo(Util.convertIn(x), Util.convertIn(y));
                recycleView(x, y);
                addView(y);
            }

            // Keeps frames coming until the scroller reports it has finished.
            postInvalidate();
        } else {
            // Once scrolling stops, a refresh deferred by notifyDataSetChanged is posted, unless a
            // key is still held.
            if (!mLongPress && mNotifyDataChanged) {
                mNotifyDataChanged = false;
                removeCallbacks(mRefreshAction);
                postDelayed(mRefreshAction, 20);
            }
            // After a scroll the focused item may be a newly bound view. Refocusing it with
            // isScrolling true also sends onFocusChanged to the listener.
            IView view = mRecycler.getUsing(mFocusedIndex);
            if (view != null && hasMFocus()) {
                if (!view.hasMFocus()) {
                    focusItem(view, true, true);
                }
            }

        }

    }

    /**
     * Detaches in-use views that lie beyond the edge the list is moving away from, and any view
     * whose index is no longer below the adapter count. scrollX and scrollY are in list units.
     * Example, UP with visible height 400 and scrollY 140: an item whose top is 560 (over 540) is
     * freed.
     */
    void recycleView(int scrollX, int scrollY) {
        int height = mItemAttr.height;
        int tvHeight = height + mListAttrEx.gap;
        Iterator<Integer> iter = mRecycler.getUsingKeySet().iterator();
        int viewRootHeight = mRootHeight - mListAttrEx.paddingTop - mListAttrEx.paddingBottom;
        int viewRootWidth = mRootWidth - mListAttrEx.paddingLeft - mListAttrEx.paddingRight;
        while (iter.hasNext()) {
            int i = iter.next();
            int top = nextTop(i);
            int left = curLeft(i);
            int right = curRight(i);
            if (((mKeyCode == KEYCODE.UP && top > viewRootHeight + scrollY) //掉下的时候处理
                    ||
                    (mKeyCode == KEYCODE.DOWN && top + tvHeight - scrollY < 0)//滚上的时候去掉的view
                    ||
                    (mKeyCode == KEYCODE.LEFT && left > viewRootWidth + scrollX + mItemAttr.width)
                    ||
                    (mKeyCode == KEYCODE.RIGHT && right - scrollX + mItemAttr.width <= 0)
                    ||
                    i >= mAdapter.getCount())
                    ) {

                if (mRecycler.isUsing(i)) {
                    detachViewFromParent((View) mRecycler.getUsing(i));
                    mRecycler.changeFree(i);
                }
            }
        }


    }

    void addView(int scrollY) {
        // Index of the first item in the top visible row. With one column, row height 60+10 and
        // scrollY 140, that is 1*(140/70)=2.
        int childCount = mListAttrEx.columns * (scrollY / (mItemAttr.height + mListAttrEx.gap));

        switch (mKeyCode) {
            case LEFT: {

                fillLeft(mFocusedIndex);

                break;
            }
            // Fills upward from the row above the first visible one, so the row entering at the
            // top gets views.
            case UP: {
                fillUp(childCount - mListAttrEx.columns, nextBottom(childCount - mListAttrEx.columns));
                break;
            }
            case RIGHT: {

                fillRight(mFocusedIndex);

                break;
            }
            // Fills downward from the first visible row. fillDown skips indices already in use and
            // continues past the bottom edge.
            case DOWN: {
                fillDown(childCount, nextTop(childCount));
                break;
            }
            default:
                break;
        }

    }

    /**
     * During a scroll or a long press the change is only flagged, and it is applied once the
     * scroll ends or the key is released. With the scroller idle, a refresh is posted.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mScroller.isFinished() && !mLongPress) {
            if (mAdapter != null) {
                mNotifyDataChanged = false;
                removeCallbacks(mRefreshAction);
                postDelayed(mRefreshAction, 20);
            }
        } else {
            mNotifyDataChanged = true;
        }
    }

    /**
     * Rebinds each in-use view in place through the adapter. Views whose index is now at or past
     * the item count are detached and freed.
     */
    void refreshItems() {
        Set<Integer> set = mRecycler.getUsingKeySet();
        for (int i : set) {
            if (mRecycler.isUsing(i) && i < mAdapter.getCount()) {
                mAdapter.getView(i, mRecycler.getUsing(i));
            } else {
                detachViewFromParent((View) mRecycler.getUsing(i));
                mRecycler.changeFree(i);
            }
        }
        invalidate();
    }

    /**
     * Serializable snapshot of focus, selection and scroll offset. getResumeData produces it and
     * Builder.setListData feeds it back to restore the list.
     */
    public static class ListData implements Serializable {
        private static final long serialVersionUID = 1L;

        public int mSelectedIndex;
        public int mPanelOffset;
        public int mFocusIndex;

        public void init() {
            mSelectedIndex = 0;
            mPanelOffset = 0;
            mFocusIndex = 0;
        }
    }

    public ListData getResumeData() {
        ListData listData = new ListData();
        listData.mFocusIndex = getFocusedIndex();
        listData.mPanelOffset = getPanelOffset();
        listData.mSelectedIndex = getSelectedIndex();
        return listData;
    }

    public int getSelectedIndex() {
        return mSelectIndex;
    }

    protected void setSelectIndex(int selectIndex) {
        mSelectIndex = selectIndex;
    }

    /**
     * Resets the list to its start and hides both global overlays.
     */
    @Override
    public void onRelease() {
        onRevert();
        showFocusView(false);
        showShadowView(false);
    }

    /**
     * Returns to the top with no views, and clears the recycler and the inherited skip set.
     * Overlays snap to zero translation with duration 0. setListener(null) on the focus view keeps
     * mAnimatorListener from firing and bringing the shadow back.
     */
    @Override
    public void onRevert() {
        mFocusOffsetX = mFocusOffsetY = 0;
        mFocusedIndex = 0;
        mRecycler.clear();
        mPanelOffset = 0;
        mSetSkip.clear();

        removeAllViewsInLayout();
        scrollTo(0, 0);
        if (mUseGlobalFocus && mFocusView != null) {
            ViewPropertyAnimator.animate((View) mFocusView).translationX(Util.convertIn(mFocusOffsetX)).setListener(null).setDuration(0).setInterpolator(mInterpolator).start();
            ViewPropertyAnimator.animate((View) mFocusView).translationY(Util.convertIn(mFocusOffsetY)).setListener(null).setDuration(0).setInterpolator(mInterpolator).start();
        }
        if (mUseGlobalShadow && mShadowView != null) {
            ViewPropertyAnimator.animate((View) mShadowView).translationX(Util.convertIn(mFocusOffsetX)).setDuration(0).setInterpolator(mInterpolator).start();
            ViewPropertyAnimator.animate((View) mShadowView).translationY(Util.convertIn(mFocusOffsetY)).setDuration(0).setInterpolator(mInterpolator).start();
        }
        invalidate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Keys are handled only while the list holds focus and has items. Otherwise false lets the
        // parent handle them.
        if (hasMFocus() && (mAdapter != null && mAdapter.getCount() > 0)) {
            boolean handled = false;

            int keycode = PayDefine.KeyCode.getKeyCode(event);

            // A key across the list's axis returns false, so focus can leave the list that way.
            switch (mListAttrEx.mOrientation) {
                case VERTICAL:
                    if (keycode == KeyEvent.KEYCODE_DPAD_LEFT || keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return false;
                    }
                    break;
                case HORIZONTAL:
                    if (keycode == KeyEvent.KEYCODE_DPAD_UP || keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return false;
                    }
                    break;
            }

            // Release of a direction key reports the final focus position once. Any release ends
            // a long press.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Release flushes a refresh deferred during the long press. If the scroller is
                // still running, notifyDataSetChanged only sets the flag again.
                mLongPress = false;
                if (mNotifyDataChanged) {
                    notifyDataSetChanged();
                }
                if (isMoveKey(keycode)) {
                    if (mMenuFocuseChanedListener != null) {
                        mMenuFocuseChanedListener.onFocusChanged(mFocusedIndex);
                    }
                    handled = true;
                } else if (mIsFilter && keycode == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }
            } else {
                // Throttles movement. Example: last accepted press at 1000 ms and the next down at
                // 1080 ms gives 80<100, so the event is consumed without moving. Repeats also
                // switch to the shorter scroll time.
                if (event.getRepeatCount() > 0) {
                    mLongPress = true;
                    if (System.currentTimeMillis() - mTimeMillis < LONG_PRESS_SCROLL_TIME) {
                        return true;
                    }
                    mScrollTime = LONG_PRESS_SCROLL_TIME;
                } else {
                    mLongPress = false;
                    if (System.currentTimeMillis() - mTimeMillis < LONG_PRESS_SCROLL_TIME) {
                        return true;
                    }
                    mScrollTime = DEFAULT_SCROLL_TIME;
                }
                // Only ACTION_DOWN updates mTimeMillis, so the throttle counts from the last
                // accepted press.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    mTimeMillis = System.currentTimeMillis();
                    handled = onKeyCode(event.getAction(), keycode);
                }
            }
            return handled;
        }

        return false;
    }

    private boolean isMoveKey(int keycode) {
        return keycode == KeyEvent.KEYCODE_DPAD_UP || keycode == KeyEvent.KEYCODE_DPAD_DOWN
                || keycode == KeyEvent.KEYCODE_DPAD_LEFT || keycode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    /**
     * Picks the target index for the key, stepping over indices in the inherited skip set, where
     * -1 means stay. If the target leaves the window, mPanelOffset is moved and a scroll started.
     * Then the focus view is animated, mFocusedIndex updated and the new item focused.
     */
    private boolean onKeyCode(int keyAction, int keycode) {

        boolean handled = false;
        int index = -1;
        mKeyCode = KEYCODE.DEFAULT;

        switch (keycode) {

            case KeyEvent.KEYCODE_DPAD_UP: {
                mKeyCode = KEYCODE.UP;
                // Steps back one row, and further back past skipped indices. A result below 0
                // cancels the move.
                if (mFocusedIndex - mListAttrEx.columns >= 0) {
                    index = mFocusedIndex - mListAttrEx.columns;
                    while (mSetSkip.contains(index)) {
                        index -= 1;
                    }
                    if (index < 0) {
                        index = -1;
                    }
                }
                if (-1 != index) {
                    // In multi-select mode, leaving the minimum selectable item upward shows it as
                    // selected.
                    if (mCanSelected && !mIsFilter && mFocusedIndex == mMinSelectedIndex) {
                        setMinSelectItemMSelect(true);
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                mKeyCode = KEYCODE.DOWN;
                // Steps one row down when a full step stays in range. Otherwise, if the last row
                // is partial and focus is not already in it, focus jumps to the last item. Example
                // with 4 columns and 10 items: from 7, 10-11<0, and 10%4=2 with 7+2=9<10 gives
                // index 9.
                if (mAdapter.getCount() - (mFocusedIndex + mListAttrEx.columns) > 0) {
                    index = mFocusedIndex + mListAttrEx.columns;
                    while (mSetSkip.contains(index)) {
                        index += 1;
                    }
                    if (index >= mAdapter.getCount()) {
                        index = -1;
                    }
                } else if (mAdapter.getCount() % mListAttrEx.columns > 0 && mFocusedIndex + mAdapter.getCount() % mListAttrEx.columns < mAdapter.getCount()) {
                    index = mAdapter.getCount() - 1;
                    while (mSetSkip.contains(index)) {
                        index += 1;
                    }
                    if (index >= mAdapter.getCount()) {
                        index = -1;
                    }
                } else {
                    index = -1;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                mKeyCode = KEYCODE.LEFT;
                // With wrapping, LEFT moves to the previous index, skipping set entries. Without
                // it, LEFT stops at column 0; in a single row that is only index 0.
                if (mCursorLeftUp)
                {
                    index = mFocusedIndex - 1;
                    while (mSetSkip.contains(index)) {
                        index -= 1;
                    }
                    index = index >= 0 ? index : -1;
                } else {
                    index = mFocusedIndex % (mListAttrEx.columns) != 0 ? mFocusedIndex - 1 : -1;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                mKeyCode = KEYCODE.RIGHT;
                // Wrapping RIGHT moves to the next index, skipping set entries. Otherwise it moves
                // only when not in the last column, and past the end it gives -1.
                if (mCursorRightDown)
                {
                    index = mFocusedIndex + 1;
                    while (mSetSkip.contains(index)) {
                        index += 1;
                    }
                    index = index < mAdapter.getCount() ? index : -1;
                } else if (mListAttrEx.columns - 1 != mFocusedIndex % mListAttrEx.columns) {
                    index = mFocusedIndex + 1;
                    while (mSetSkip.contains(index)) {
                        index += 1;
                    }
                    index = index < mAdapter.getCount() ? index : -1;
                } else {
                    index = -1;
                }
                break;
            }
            case KeyEvent.KEYCODE_ENTER: {
                // In filter mode the focused item becomes the single selection, the previous one
                // is cleared and a click is reported. Outside filter mode ENTER falls through to
                // default and does nothing.
                if (mIsFilter) {
                    IView view = mRecycler.getUsing(mFocusedIndex);
                    view.setMSelected(true);

                    if (mSelectIndex != mFocusedIndex) {
                        view = mRecycler.getUsing(mSelectIndex);
                        if (view != null) {
                            view.setMSelected(false);
                        }
                        mSelectIndex = mFocusedIndex;
                    }

                    if (mMenuFocuseChanedListener != null) {
                        mMenuFocuseChanedListener.onViewClicked(mFocusedIndex);
                    }
                    return true;
                }
            }
            default: {
                break;
            }
        }

        if (-1 != index) {
            // The old item is unfocused before the offset changes. mFocusedIndex still holds the
            // old index here.
            IView view = mRecycler.getUsing(mFocusedIndex);
            if (view != null) {
                focusItem(view, false, false);
            }

            int scrollY = Util.convertOut(getScrollY());
            int viewRootHeight = mRootHeight - mListAttrEx.paddingTop - mListAttrEx.paddingBottom;
            int scrollX = Util.convertOut(getScrollX());
            int viewRootWidth = mRootWidth - mListAttrEx.paddingLeft - mListAttrEx.paddingRight;
            // Scrolls only as far as needed to show the new item. Example: height 60, gap 10,
            // visible 400, offset 0, index 5 gives top 350 and bottom 420. Since 350<400, the
            // offset grows by 70-(400-350)=20.
            if (mKeyCode == KEYCODE.DOWN && index < mAdapter.getCount() && nextBottom(index) >= (mPanelOffset + viewRootHeight)) {

                if (nextTop(index) >= (mPanelOffset + viewRootHeight)) {
                    mPanelOffset += mItemAttr.height + mListAttrEx.gap;
                } else {
                    mPanelOffset += mItemAttr.height + mListAttrEx.gap - (viewRootHeight + mPanelOffset - nextTop(index));
                }
                int dy = mPanelOffset - scrollY;
                mScroller.startScroll(0, Util.convertIn(scrollY), 0, Util.convertIn(dy), mScrollTime);
                invalidate();
            } else if (mKeyCode == KEYCODE.UP && index >= 0 && nextTop(index) - mPanelOffset <= 0) {
                if (nextBottom(index) - mPanelOffset >= 0) {
                    mPanelOffset -= mPanelOffset - nextTop(index);
                } else {
                    mPanelOffset -= mItemAttr.height + mListAttrEx.gap;
                }

                int dy = scrollY - mPanelOffset;
                mScroller.startScroll(0, Util.convertIn(scrollY), 0, Util.convertIn(-(dy)), mScrollTime);
                invalidate();
            } else if (mKeyCode == KEYCODE.LEFT && curLeft(index) <= mPanelOffset) {
                mPanelOffset = curLeft(index);
                int dx = mPanelOffset - scrollX;
                mScroller.startScroll(getScrollX(), 0, Util.convertIn(dx), 0, mScrollTime);
                invalidate();
            } else if (mKeyCode == KEYCODE.RIGHT && curRight(index) >= (mPanelOffset + viewRootWidth)) {
                mPanelOffset = curRight(index) - viewRootWidth;
                int dx = mPanelOffset - scrollX;
                mScroller.startScroll(getScrollX(), 0, Util.convertIn(dx), 0, mScrollTime);
                invalidate();
            }
            // Must run after mPanelOffset is updated and before mFocusedIndex changes, because it
            // reads the new offset and the old index.
            animFocusView(mFocusedIndex, index, mKeyCode);

            mFocusedIndex = index;

            view = mRecycler.getUsing(index);
            if (view != null) {
                focusItem(view, true, true);
            }

            if (mOnItemChangedListener != null) {
                // The listener receives the offset negated.
                mOnItemChangedListener.onItemChangedListener(index, -mPanelOffset);
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Applies only when selection is enabled and the minimum item has a bound view. That view is
     * also unfocused.
     */
    private void setMinSelectItemMSelect(boolean bSelected) {
        IView minSelectView;
        if (mCanSelected) {
            minSelectView = mRecycler.getUsing(mMinSelectedIndex);
            if (minSelectView != null) {
                minSelectView.setMSelected(bSelected);
                minSelectView.setMFocus(false);
            }
        }
    }

    /**
     * Fills the list from pos down to the end of the view, starting at the top.
     * 
     * @param pos
     *            The adapter position to start filling from
     * @param nextTop
     *            Location where the top of the first item should be drawn
     */
    private void fillDown(int pos, int nextTop) {
        // Adds one item per row, stepping by columns, while the row's top stays within the padded
        // visible height below mPanelOffset. Indices already in use are skipped by makeAndAddView.
        while ((nextTop - mPanelOffset <= (mRootHeight - mListAttrEx.paddingBottom - mListAttrEx.paddingTop)) && (pos < mAdapter.getCount())) {
            makeAndAddView(pos, false, -1);
            pos += mListAttrEx.columns;
            nextTop = nextTop(pos);
        }

    }

    /**
     * Fills the list from pos up to the top of the view, starting at the
     * bottom.
     * 
     * @param pos
     *            The adapter position to start filling from
     * @param nextBottom
     *            Location where the bottom of the item associated with the
     *            starting position should be drawn
     * 
     */

    private void fillUp(int pos, int nextBottom) {
        // Walks up a row at a time while the row's bottom is still at or below the window top and
        // the index stays at or above 0.
        while (nextBottom >= (mItemAttr.height + mListAttrEx.gap) && (nextBottom - mPanelOffset) >= 0 && pos >= 0) {
            makeAndAddView(pos, false, -1);
            pos -= mListAttrEx.columns;
            nextBottom = nextBottom(pos);
        }
    }

    private void fillRight(int pos) {
        int curRight = curLeft(pos);

        // Steps by rows across columns. curRight here holds the next column's left edge, compared
        // against the unpadded root width.
        while (curRight - mPanelOffset <= mRootWidth && pos < mAdapter.getCount()) {
            makeAndAddView(pos, true, -1);
            pos += mListAttrEx.rows;
            curRight = curLeft(pos);
        }
    }

    private void fillLeft(int pos) {
        int curLeft = curLeft(pos);
        // Keeps going while the item's right edge plus gap is at or right of the window's left
        // edge.
        while ((curLeft + mItemAttr.width + mListAttrEx.gap) - mPanelOffset >= 0 && pos >= 0) {
            makeAndAddView(pos, true, -1);
            pos -= mListAttrEx.rows;
            curLeft = curLeft(pos);
        }
    }

    /**
     * Top of pos's row in list units, without list padding. Example: one column, height 60, gap
     * 10, pos 3 gives 210.
     */
    private int nextTop(int pos) {
        int tvHeight = mItemAttr.height;
        int row = pos / mListAttrEx.columns;
        return row * (tvHeight + mListAttrEx.gap);
    }

    /**
     * Top of the following row, so it includes one gap. Example: pos 3 gives 280.
     */
    private int nextBottom(int pos) {
        int tvHeight = mItemAttr.height;
        int row = pos / mListAttrEx.columns + 1;
        return row * (tvHeight + mListAttrEx.gap);
    }

    /**
     * Left of pos's column, counting columns by rows. In a single-row horizontal list, pos 3 with
     * width 100 and gap 20 gives 360.
     */
    private int curLeft(int pos) {

        int tvWidth = mItemAttr.width;
        int column = pos / mListAttrEx.rows;

        return column * (tvWidth + mListAttrEx.gap);
    }

    private int curRight(int pos) {
        int curLeft = curLeft(pos);
        return curLeft + mItemAttr.width;
    }

    /**
     * Obtain a view, either by pulling an existing view from the recycler or by
     * getting a new one from the adapter, and add it as a child.
     * 
     * @param pos
     *            Position in the list
     * @param left
     *            The child index the view is added at
     */
    private void makeAndAddView(int pos, boolean isVSort, int left) {
        // A position already in use is left as is. Otherwise a free view is reused if one exists,
        // the adapter binds it, and it is registered before setupChild lays it out. The -1 index
        // passed by callers appends it to the child list.
        IView child;
        if (!mRecycler.isUsing(pos)) {
            child = mRecycler.getFree();
            boolean isRecycled = null != child;
            child = mAdapter.getView(pos, child);
            mRecycler.putUsing(pos, child);
            setupChild(child, pos, isRecycled, left);
        }

    }

    /**
     * Add a view as a child and measure and layout it. The position specifies
     * where the view should be placed in the list.
     * 
     * @param child
     *            View to add
     * @param pos
     *            Position of this child
     * @param isRecycled
     *            Whether this is a new view or a recycled one
     * @param left
     *            The child index the view is added at
     */
    private void setupChild(IView child, int pos, boolean isRecycled, int left) {

        AbsoluteLayout.LayoutParams position = getItemViewLayoutParams(pos);
        int l = position.x;
        int t = position.y;
        int r = position.x + position.width;
        int b = position.y + position.height;

        // A child that already has layout params keeps them. New params use converted sizes, with
        // the gap added to the height.
        ViewGroup.LayoutParams lp = child.getMLayoutParams();
        if (lp == null) {
            lp = new AbsoluteLayout.LayoutParams(Util.convertIn(position.width), Util.convertIn(position.height + mListAttrEx.gap),
                Util.convertIn(position.x), Util.convertIn(position.y));
        }

        ((View) child).measure(Util.convertIn(position.width) | View.MeasureSpec.EXACTLY, Util.convertIn(position.height) | View.MeasureSpec.EXACTLY);

        // Recycled views were only detached, so they are reattached. New views are added without
        // requesting layout.
        if (isRecycled) {
            attachViewToParent((View) child, left, lp);
        } else {
            addViewInLayout((View) child, left, lp, true);
        }
        ((View) child).layout(Util.convertIn(l), Util.convertIn(t),Util.convertIn(r), Util.convertIn(b + mListAttrEx.gap));
    }

    /**
     * Item rectangle in list units: width and height include item padding, and horizontal lists
     * add fontSize to the height. Example: list padding 20, width 100, gap 20, item padding 5,
     * column 2 gives x=20+2*120-5=255. It splits pos by columns only, so a vertical list steps y
     * and a horizontal one steps x.
     */
    public AbsoluteLayout.LayoutParams getItemViewLayoutParams(int pos) {
        int tvWidth = mItemAttr.width;
        int width = tvWidth + mItemAttr.paddingLeft + mItemAttr.paddingRight;
        int tvHeight = mItemAttr.height;
        int height = tvHeight + mItemAttr.paddingTop + mItemAttr.paddingBottom;
        if (mListAttrEx.mOrientation == ListAttr.Orientation.HORIZONTAL) {
            height += mItemAttr.fontSize;
        }

        int row = pos / mListAttrEx.columns;
        int column = pos % mListAttrEx.columns;

        int x = mListAttrEx.paddingLeft + (column * (width - mItemAttr.paddingLeft - mItemAttr.paddingRight + mListAttrEx.gap)) - mItemAttr.paddingLeft;
        int y = mListAttrEx.paddingTop + (row * (height - mItemAttr.paddingTop - mItemAttr.paddingBottom + mListAttrEx.gap)) - mItemAttr.paddingTop;


        return new AbsoluteLayout.LayoutParams(width, height, x, y);
    }

    /**
     * Expands the item rectangle by the focus padding and undoes the horizontal fontSize. It
     * shifts by the global view offset and writes into the same params object it got.
     */
    private AbsoluteLayout.LayoutParams getFocusViewLayoutParams(int pos) {
        AbsoluteLayout.LayoutParams position = getItemViewLayoutParams(pos);
        int focusWidth = position.width + mFocusAttr.paddingLeft + mFocusAttr.paddingRight;
        int focusHeight = position.height + mFocusAttr.paddingTop + mFocusAttr.paddingBottom;
        if (mListAttrEx.mOrientation == ListAttr.Orientation.HORIZONTAL) {
            focusHeight -= mItemAttr.fontSize;
        }
        int focusX = position.x + mGlobalViewX - mFocusAttr.paddingLeft;
        int focusY = position.y + mGlobalViewY - mFocusAttr.paddingTop;
        position.width = focusWidth;
        position.height = focusHeight;
        position.x = focusX;
        position.y = focusY;
        return position;
    }

    /**
     * Grows the focus rectangle again by the shadow padding on every side.
     */
    private AbsoluteLayout.LayoutParams getShadowViewLayoutParams(int pos) {
        AbsoluteLayout.LayoutParams position = getFocusViewLayoutParams(pos);

        int shadowWidth = position.width + mShadowAttr.paddingLeft + mShadowAttr.paddingRight;
        int shadowHeight = position.height + mShadowAttr.paddingTop + mShadowAttr.paddingBottom;
        int shadowX = position.x - mShadowAttr.paddingLeft;
        int shadowY = position.y - mShadowAttr.paddingTop;

        position.width = shadowWidth;
        position.height = shadowHeight;
        position.x = shadowX;
        position.y = shadowY;
        return position;

    }

    public void translateToItem(int pos) {
        translateToItem(pos, true);
    }
    /**
     * Does nothing with no items or a negative pos. It scrolls only vertically, and mKeyCode is
     * set so computeScroll fills from the correct edge. The listener is told of the new position
     * like a key move.
     */
    private void translateToItem(int pos, boolean bSmooth) {

        if (mAdapter.getCount() == 0 || pos < 0) {
            return;
        }

        if (mFocusedIndex >= 0) {
            IView view = mRecycler.getUsing(mFocusedIndex);
            if (view != null) {
                view.setMFocus(false);
            }
        }

        int row = pos / mListAttrEx.columns;
        int column = pos % mListAttrEx.columns;

        mPanelOffset = translateOffset(mTranslateTo, pos);
        mKeyCode = Util.convertIn(mPanelOffset) > (getScrollY()) ? KEYCODE.DOWN : KEYCODE.UP;
        if (bSmooth) {
            mScroller.startScroll(0, getScrollY(), 0, Util.convertIn(mPanelOffset) - getScrollY(), 200);
            invalidate();
        } else {
            scrollTo(0, Util.convertIn(mPanelOffset));
        }
        mFocusedIndex = pos;
        mFocusOffsetY = row * (mItemAttr.height + mListAttrEx.gap) - mPanelOffset;
        mFocusOffsetX = column * (mItemAttr.width + mListAttrEx.gap);
        animator(mFocusOffsetX, mFocusOffsetY);

        if (mOnItemChangedListener != null) {
            mOnItemChangedListener.onItemChangedListener(pos, -mPanelOffset);
        }

    }

    /**
     * rows is the index of the last fully visible row and totalRow the index of the last row; the
     * list scrolls only when content exceeds the window. Example: visible height 400, row 70, 20
     * items in one column gives rows 4 and totalRow 19. For pos 17, top mode gives (19-4)*70=1050,
     * and bottom mode gives (17-4)*70=910.
     */
    private int translateOffset(boolean translateTo, int pos) {
        final int row = pos / mListAttrEx.columns;
        final int rows = (mRootHeight - mListAttrEx.paddingTop - mListAttrEx.paddingBottom) / (mItemAttr.height + mListAttrEx.gap) - 1;
        int totalRow = 0;
        int panelOffset = 0;
        if (mAdapter.getCount() % mListAttrEx.columns == 0) {
            totalRow = mAdapter.getCount() / mListAttrEx.columns - 1;
        } else {
            totalRow = mAdapter.getCount() / mListAttrEx.columns;
        }
        if (totalRow > rows) {
            if (translateTo) {
                if (totalRow - row >= rows) {
                    panelOffset = row * (mItemAttr.height + mListAttrEx.gap);
                } else {
                    panelOffset = (totalRow - rows) * (mItemAttr.height + mListAttrEx.gap);
                }
            } else if (row >= rows) {
                panelOffset = (row - rows) * (mItemAttr.height + mListAttrEx.gap);
            }
        }
        return panelOffset;
    }

    public final IView getItemViewByIndex(int pos) {
        return mRecycler.getUsing(pos);
    }

    /**
     * index equal to the adapter count counts as removing the last position. Focus moves to
     * index-1, and when both are 0 the list is emptied and the overlays hidden.
     */
    public void removeItem(int index) {

        if (index > mAdapter.getCount() || index < 0) {
            return;
        }
        boolean isLast = false;

        if (index == mAdapter.getCount()) {
            if (index == 0) {
                removeAllViewsInLayout();
                mRecycler.clear();
                mFocusedIndex = 0;
                showFocusView(false);
                showShadowView(false);
                return;
            }
            mFocusedIndex = index - 1;
            isLast = true;
        }

        IView view = mRecycler.getUsing(index);
        if (view != null) {
            focusItem(view, false, false);
        }

        int scrollY = Util.convertOut(getScrollY());
        int top = nextTop(mFocusedIndex);
        int bottom = nextBottom(mFocusedIndex);
        int viewRootHeight = mRootHeight - mListAttrEx.paddingTop - mListAttrEx.paddingBottom;
        int row = index / mListAttrEx.columns;
        int indexRow = viewRootHeight / (mItemAttr.height + mListAttrEx.gap);
        // Checks whether the focused row overlaps the visible window; if not, the list scrolls to
        // it instead.
        if (((scrollY + viewRootHeight) > top && top >= scrollY) || (bottom > scrollY && top < scrollY)) {
            if (isLast) { // add for boundary condition of item removal
                if (index % mListAttrEx.columns == 0) { // Focus moves to the last row (up).
                    // indexRow is the number of rows that fit. When the removed row lay beyond
                    // them, the list scrolls up one row and returns before relayout.
                    if ((row + 1) > indexRow) {
                        mPanelOffset -= (mItemAttr.height + mListAttrEx.gap);
                        int dy = scrollY - mPanelOffset;
                        mScroller.startScroll(0, Util.convertIn(scrollY), 0, Util.convertIn(-(dy)), 200);
                        invalidate();
                        return;
                    } else if (row != mFocusedIndex / mListAttrEx.columns) { // Editing on last page
                        mFocusOffsetY -= (mItemAttr.height + mListAttrEx.gap);
                    }
                    layoutChildren();

                    if (mFocusedIndex % mListAttrEx.columns != 0) {
                        // After relayout the focus X is recomputed from the column of the new
                        // focus, while Y keeps any one-row shift applied above.
                        mFocusOffsetX = (mFocusedIndex % mListAttrEx.columns) * (mItemAttr.width + mListAttrEx.gap);
                    }
                    if (mAdapter.getCount() != 0) {
                        animator(mFocusOffsetX, mFocusOffsetY);
                    } else {
                        showFocusView(false);
                        showShadowView(false);
                    }
                } else {
                    animFocusView(index, mFocusedIndex, KEYCODE.LEFT);
                    layoutChildren();
                }
            } else {
                // A middle item was removed, so the visible views are rebound through the deferred
                // refresh.
                notifyDataSetChanged();
            }
            view = mRecycler.getUsing(mFocusedIndex);
            if (view != null) {
                focusItem(view, true, true);
            }
        } else {
            // Focus is above the window: the offset is set so the removed index's row is the last
            // fully visible one, or to 0 when it fits in the first page. The scroll delta is
            // computed from the converted scroll position.
            if (bottom < scrollY) {
                int dy = 0;
                if (row <= indexRow) {
                    mPanelOffset = 0;
                    dy = 0;
                } else {
                    mPanelOffset = (row - indexRow) * (mItemAttr.height + mListAttrEx.gap);
                    dy = scrollY - mPanelOffset;
                }
                mScroller.startScroll(0, Util.convertIn(scrollY), 0, Util.convertIn(-(dy)), 200);
            } else if (top > scrollY) {
                mPanelOffset = (row - indexRow) * (mItemAttr.height + mListAttrEx.gap);
                int dy = mPanelOffset - scrollY;
                mScroller.startScroll(0, Util.convertIn(scrollY), 0, Util.convertIn(dy), 200);
            }
            invalidate();
        }
    }

    public void setMenuFocusChanedListener(OnFocusChangedListener l) {
        mMenuFocuseChanedListener = l;
    }

    @Override
    public void setMFocus(boolean focused) {

        // Toggles both overlays and the focused item. focusItem is called with isScrolling false,
        // so no onFocusChanged is sent here.
        super.setMFocus(focused);

        showFocusView(focused);
        showShadowView(focused);

        IView view = mRecycler.getUsing(mFocusedIndex);
        focusItem(view, focused, false);
        // Multi-select mode: on gaining focus the focused item shows focus rather than selection.
        // On losing it the focused item, or the minimum item when focus is before it, is left
        // marked selected.
        if (mCanSelected && !mIsFilter) {// 可以多选
            if (hasMFocus()) {
                if (mFocusedIndex < mMinSelectedIndex) {
                    view = mRecycler.getUsing(mMinSelectedIndex);
                    if (view != null) {
                        view.setMSelected(true);
                    }
                }
                if (mFocusedIndex >= mMinSelectedIndex) {
                    view = mRecycler.getUsing(mFocusedIndex);
                    if (view != null && view.isMSelected())
                        view.setMSelected(false);
                }
            } else {
                if (mFocusedIndex >= mMinSelectedIndex) {
                    view = mRecycler.getUsing(mFocusedIndex);
                } else {
                    view = mRecycler.getUsing(mMinSelectedIndex);
                }
                if (view != null) {
                    view.setMSelected(true);
                }
            }
        }
    }

    public int getPanelOffset() {
        return mPanelOffset;
    }

    /**
     * The listener is told mFocusedIndex rather than the view's index, so callers set
     * mFocusedIndex first. The item's own focus state changes only when the item attributes enable
     * self scaling.
     */
    void focusItem(IView view, boolean isFocused, boolean isScrolling) {
        if (view != null) {
            // Dispatch a focused event when scrolling.
            if (isScrolling && isFocused && mMenuFocuseChanedListener != null)
                mMenuFocuseChanedListener.onFocusChanged(mFocusedIndex);

            if (mItemAttr.isSelfScale)
                view.setMFocus(isFocused);
        }
    }

    /**
     * Places the focus view at item 0's focus rectangle and applies the current translation at
     * once, which keeps mFocusOffsetX/Y relative to item 0.
     */
    void showFocusView(boolean isFocus) {
        if (!mUseGlobalFocus || mFocusView == null)
            return;

        if (isFocus) {
            AbsoluteLayout.LayoutParams position = getFocusViewLayoutParams(0);
            mFocusView.setMLayoutParams(position);
            mFocusView.setVisibility(VISIBLE);
            ViewPropertyAnimator.animate((View) mFocusView).translationX(Util.convertIn(mFocusOffsetX)).setDuration(0).setInterpolator(mInterpolator).start();
            ViewPropertyAnimator.animate((View) mFocusView).translationY(Util.convertIn(mFocusOffsetY)).setDuration(0).setInterpolator(mInterpolator).start();
        } else {
            mFocusView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Same placement as the focus view but with the shadow rectangle, which is derived from item
     * 0's focus rectangle.
     */
    void showShadowView(boolean isFocus) {
        if (!mUseGlobalShadow || mShadowView == null)
            return;

        if (isFocus) {
            AbsoluteLayout.LayoutParams shadow = getShadowViewLayoutParams(0);
            mShadowView.setMLayoutParams(shadow);
            mShadowView.setVisibility(VISIBLE);
            ViewPropertyAnimator.animate((View) mShadowView).translationX(Util.convertIn(mFocusOffsetX)).setDuration(0).setInterpolator(mInterpolator).start();
            ViewPropertyAnimator.animate((View) mShadowView).translationY(Util.convertIn(mFocusOffsetY)).setDuration(0).setInterpolator(mInterpolator).start();
        } else {
            mShadowView.setVisibility(INVISIBLE);
        }
    }

    protected void setFocusOffsetX(int focusOffsetX) {
        mFocusOffsetX = focusOffsetX;
    }

    protected int getFocusOffsetX() {
        return mFocusOffsetX;
    }

    protected void setFocusOffsetY(int focusOffsetY) {
        mFocusOffsetY = focusOffsetY;
    }

    protected int getFocusOffsetY() {
        return mFocusOffsetY;
    }

    /**
     * Computes the new focus translation. LEFT and RIGHT set X from the target column minus
     * mPanelOffset and keep Y. UP and DOWN set Y to one row's step times the target row minus the
     * offset. Example: height 60, gap 10, offset 20, moving down to index 5 gives Y=70*5-20=330.
     */
    void animFocusView(int oldPos, int newPos, KEYCODE keycode) {
        if (!mUseGlobalFocus || mFocusView == null)
            return;

        AbsoluteLayout.LayoutParams oldPosition = getFocusViewLayoutParams(oldPos);
        AbsoluteLayout.LayoutParams position = getFocusViewLayoutParams(newPos);

        int column = newPos % mListAttrEx.columns;
        int row = newPos / mListAttrEx.columns;
        int dx = position.x - oldPosition.x;
        int dy = position.y - oldPosition.y;

        switch (keycode) {
            case LEFT:
                mFocusOffsetX = curLeft(newPos) - mPanelOffset;
                dx = mFocusOffsetX;
                dy = mFocusOffsetY;
                break;
            case RIGHT:
                mFocusOffsetX = curLeft(newPos) - mPanelOffset;
                dx = mFocusOffsetX;
                dy = mFocusOffsetY;
                break;
            case UP:
                if (mFocusOffsetX == 0 && column != 0) {
                    mFocusOffsetX = dx;
                } else {
                    dx = mFocusOffsetX;
                }
                mFocusOffsetY = Math.abs(dy) * row - mPanelOffset;
                dy = mFocusOffsetY;
                break;
            case DOWN:
                if (mFocusOffsetX == 0 || column != 0) {
                    dx += mFocusOffsetX;
                    mFocusOffsetX = dx;
                } else {
                	if ((column == 0) && (mFocusOffsetX != 0)) {
                		dx = 0;
                		mFocusOffsetX = dx;
	                }
                }
                mFocusOffsetY = Math.abs(dy) * row - mPanelOffset;
                dy = mFocusOffsetY;
                break;
            case DEFAULT:
                dx = 0;
                dy = 0;
                break;
        }

        animator(dx, dy);

    }

    /**
     * Duration 0 when immediately is true, else 200 ms. Unlike the two-argument form it does not
     * cancel a running animation first.
     */
    private void animator(int viewX, int viewY, boolean immediately) {
        if (mUseGlobalFocus && mFocusView != null) {

            final int duration = immediately ? 0 : 200;
            ViewPropertyAnimator.animate((View) mFocusView).translationX(Util.convertIn(viewX)).setDuration(duration).setInterpolator(mInterpolator).start();
            ViewPropertyAnimator.animate((View) mFocusView).translationY(Util.convertIn(viewY)).setListener(mAnimatorListener).setDuration(duration).setInterpolator(mInterpolator).start();
        }
    }

    /**
     * Cancels any running focus animation, so a new move starts from the current position instead
     * of queuing.
     */
    private void animator(int viewX, int viewY) {
        if (mUseGlobalFocus && mFocusView != null) {
            ViewPropertyAnimator.animate((View) mFocusView).cancel();
            ViewPropertyAnimator.animate((View) mFocusView).translationX(Util.convertIn(viewX)).setDuration(200).setInterpolator(mInterpolator).start();
            ViewPropertyAnimator.animate((View) mFocusView).translationY(Util.convertIn(viewY)).setListener(mAnimatorListener).setDuration(200).setInterpolator(mInterpolator).start();
        }
    }

    @Override
    public void requestLayout() {
        // Requests raised while this view is filling or laying out its own children are dropped.
        if (!mBlockLayoutRequests && !mInLayout) {
            super.requestLayout();
        }
    }

    /**
     * Compares the content length with the root size. Example: 6 items, height 60, gap 10, padding
     * 20 top and bottom gives 420-10+40=450, which is over 400, so true.
     */
    public boolean isFullScreen() {
        boolean fullScreen = true;
        int count = mAdapter.getCount();
        switch (mListAttrEx.mOrientation) {
        case VERTICAL:
            fullScreen = count * (mItemAttr.height + mListAttrEx.gap) + mListAttrEx.paddingTop - mListAttrEx.gap
                    + mListAttrEx.paddingBottom > mRootHeight;
            break;
        case HORIZONTAL:
            fullScreen = count * (mItemAttr.width + mListAttrEx.gap) + mListAttrEx.paddingLeft - mListAttrEx.gap
            + mListAttrEx.paddingRight > mRootWidth;
        default:
            break;
        }
        return fullScreen;
    }

    /**
     * Vertical only: rows scrolled past, dividing the offset by item height plus item padding,
     * without the gap. Example: offset 210, height 60, padding 5+5 gives 3. Horizontal lists give
     * 0.
     */
    public int getOutOffScreenItems() {
        int items = 0;
        switch (mListAttrEx.mOrientation) {
        case VERTICAL:
            int height = mItemAttr.height + mItemAttr.paddingTop + mItemAttr.paddingBottom;
            items = mPanelOffset / height;
            break;
        default:
            break;
        }
        return items;
    }

    protected void setFocusView(IView focusView) {
        mFocusView = focusView;
    }

    protected void setShadowView(IView shadowView) {
        mShadowView = shadowView;
    }

    /**
     * Builds a fresh ListAttrEx with columns and rows reset to 1, so setAdapter has to run
     * afterwards to set the item count.
     */
    protected void setListAttr(ListAttr attr) {
        mListAttrEx = new ListAttrEx(attr);
    }

    protected void setItemAttr(ItemAttr itemAttr) {
        mItemAttr = itemAttr;
    }

    protected void setFocusAttr(ItemAttr focusAttr) {
        mFocusAttr = focusAttr;
    }

    protected void setShadowAttr(ItemAttr shadowAttr) {
        mShadowAttr = shadowAttr;
    }

    protected void setCursorRightDown(boolean cursorDown) {
        mCursorRightDown = cursorDown;
    }

    protected void setCursorLeftUp(boolean cursorUp) {
        mCursorLeftUp = cursorUp;
    }

    protected void setUseGlobalFocus(boolean useprivate) {
        mUseGlobalFocus = useprivate;
    }

    protected void setUserGlobalShadow(boolean useGlobalShadow) {
        mUseGlobalShadow = useGlobalShadow;
    }

    /**
     * Only stores the index. Nothing scrolls or refocuses until layout or a key press uses it.
     */
    protected void setFocusedIndex(int focusedIndex) {
        mFocusedIndex = focusedIndex;
    }

    /**
     * Adds the grid size to the list attributes. Within this class only setAdapter changes columns
     * or rows.
     */
    class ListAttrEx extends ListAttr {
        public int columns = 1;
        public int rows = 1;

        public ListAttrEx() {
            mOrientation = ListAttr.Orientation.VERTICAL;
        }

        public ListAttrEx(ListAttr la) {
            this.gap = la.gap;
            this.mOrientation = la.mOrientation;
            this.paddingBottom = la.paddingBottom;
            this.paddingLeft = la.paddingLeft;
            this.paddingRight = la.paddingRight;
            this.paddingTop = la.paddingTop;
        }
    }

    protected void setGlobalViewX(int globalViewX) {
        mGlobalViewX = globalViewX;
    }

    protected void setGlobalViewY(int globalViewY) {
        mGlobalViewY = globalViewY;
    }

    /**
     * Read by translateToItem via translateOffset.
     */
    protected void setTranslateTo(boolean isTop) {
        mTranslateTo = isTop;
    }

    /**
     * Same field as setMenuFocusChanedListener, so whichever is called last wins.
     */
    protected void setOnFocusChangedListener(OnFocusChangedListener listener) {
        mMenuFocuseChanedListener = listener;
    }

    protected void setOnItemChangedListener(OnItemChangedListener listener) {
        mOnItemChangedListener = listener;
    }

    protected void setIsFilter(boolean isFilter) {
        mIsFilter = isFilter;
    }

    protected void setMinSelectedIndex(int minSelectedIndex) {
        mMinSelectedIndex = minSelectedIndex;
    }

    protected void setCanSelected(boolean canSelected) {
        mCanSelected = canSelected;
    }

}
