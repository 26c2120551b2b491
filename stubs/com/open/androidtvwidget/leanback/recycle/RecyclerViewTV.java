/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): a RecyclerView for the
 * remote control. It reports the item losing and the item gaining focus, keeps the focused item
 * clear of the edges by the selected-item offsets, reports item clicks (OK key or touch), asks for
 * more items when the last one shows, and can focus a given item once it is laid out.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewTV extends RecyclerView {

    /** Hears an item click. */
    public interface OnItemClickListener {
        void onItemClick(RecyclerViewTV parent, View itemView, int position);
    }

    /** Hears focus moving between items, and the end of the scroll that follows it. */
    public interface OnItemListener {
        void onItemPreSelected(RecyclerViewTV parent, View itemView, int position);

        void onItemSelected(RecyclerViewTV parent, View itemView, int position);

        void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position);
    }

    /** Asked for more items when the list's end shows. */
    public interface PagingableListener {
        void onLoadMoreItems();
    }

    private OnItemClickListener itemClickListener;
    private OnItemListener itemListener;
    private PagingableListener pagingableListener;
    private int offsetStart;
    private int offsetEnd;
    private boolean loadingMore;
    private View selectedItem;
    private int defaultSelect = -1;

    public RecyclerViewTV(Context context) {
        this(context, null);
    }

    public RecyclerViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setChildrenDrawingOrderEnabled(true);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && itemListener != null && selectedItem != null
                        && selectedItem.getParent() == RecyclerViewTV.this) {
                    itemListener.onReviseFocusFollow(RecyclerViewTV.this, selectedItem, getChildAdapterPosition(selectedItem));
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setOnItemListener(OnItemListener l) {
        itemListener = l;
    }

    public void setPagingableListener(PagingableListener l) {
        pagingableListener = l;
    }

    /** The room in pixels kept before and after the focused item when scrolling. */
    public void setSelectedItemOffset(int start, int end) {
        offsetStart = start;
        offsetEnd = end;
    }

    /** Ends a load that PagingableListener started, so the next end of list asks again. */
    public void setOnLoadMoreComplete() {
        loadingMore = false;
    }

    /** Scrolls to the item and gives it focus once it is laid out. */
    public void setDefaultSelect(int position) {
        defaultSelect = position;
        scrollToPosition(position);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (defaultSelect >= 0) {
            ViewHolder holder = findViewHolderForAdapterPosition(defaultSelect);
            if (holder != null) {
                defaultSelect = -1;
                holder.itemView.requestFocus();
            }
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getChildAdapterPosition(v);
                if (itemClickListener != null && position != NO_POSITION) {
                    itemClickListener.onItemClick(RecyclerViewTV.this, v, position);
                }
            }
        });
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        View old = selectedItem;
        selectedItem = child;
        super.requestChildFocus(child, focused);
        if (itemListener != null) {
            if (old != null && old != child) {
                itemListener.onItemPreSelected(this, old, getChildAdapterPosition(old));
            }
            itemListener.onItemSelected(this, child, getChildAdapterPosition(child));
        }
        keepClearOfEdges(child);
        invalidate();
    }

    /** Scrolls so the item stays offsetStart/offsetEnd pixels inside the list's edges. */
    private void keepClearOfEdges(View child) {
        boolean horizontal = getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
        int start = horizontal ? child.getLeft() : child.getTop();
        int end = horizontal ? child.getRight() : child.getBottom();
        int size = horizontal ? getWidth() : getHeight();
        int delta = 0;
        if (start < offsetStart) {
            delta = start - offsetStart;
        } else if (end > size - offsetEnd) {
            delta = end - (size - offsetEnd);
        }
        if (delta != 0) {
            if (horizontal) {
                smoothScrollBy(delta, 0);
            } else {
                smoothScrollBy(0, delta);
            }
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, android.graphics.Rect rect, boolean immediate) {
        // scrolling follows keepClearOfEdges
        return false;
    }

    /** The focused item draws last, so its scaled view lies over its neighbours. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int focused = selectedItem == null ? -1 : indexOfChild(selectedItem);
        if (focused < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return focused;
        }
        return i < focused ? i : i + 1;
    }

    private void checkLoadMore() {
        if (pagingableListener == null || loadingMore || getAdapter() == null || getChildCount() == 0) {
            return;
        }
        int last = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (last == getAdapter().getItemCount() - 1) {
            loadingMore = true;
            pagingableListener.onLoadMoreItems();
        }
    }
}
