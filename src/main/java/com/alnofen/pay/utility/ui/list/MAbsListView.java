package com.alnofen.pay.utility.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.alnofen.pay.utility.ui.IView;
import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.alnofen.pay.utility.ui.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the toolkit lists: holds the adapter, the focused index, the scroll offset and the
 * recycler of item views, and lays the children out itself (layoutChildren) on each layout pass.
 * Sizes (mRootWidth, mRootHeight, mPanelOffset) are in design pixels.
 */
public abstract class MAbsListView extends MAbsoluteLayout {

	protected IAdapter mAdapter;
	protected int mFocusedIndex;
	protected int mPanelOffset;
	protected int mRootWidth;
	protected int mRootHeight;
	protected boolean mBlockLayoutRequests;
	protected boolean mInLayout;
	protected boolean isFocused;
	protected Set<Integer> mSetSkip = new HashSet<Integer>();
	protected Recycler mRecycler = new Recycler();

	public MAbsListView(Context context) {
		super(context);
	}

	public MAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void setAdapter(IAdapter adapter) {
		mAdapter = adapter;
		mRecycler.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * Reads the list's size in design pixels: the laid-out size, or before the first layout the
	 * size its layout params ask for.
	 */
	protected void layoutChildren() {
		int width = getWidth();
		int height = getHeight();
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (width <= 0 && lp != null && lp.width > 0) {
			width = lp.width;
		}
		if (height <= 0 && lp != null && lp.height > 0) {
			height = lp.height;
		}
		mRootWidth = Util.convertOut(width);
		mRootHeight = Util.convertOut(height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mInLayout = true;
		try {
			layoutChildren();
		} finally {
			mInLayout = false;
		}
	}

	public void notifyDataSetChanged() {
		requestLayout();
	}

	/** Gives up the list's state and views. */
	public void onRelease() {
		onRevert();
	}

	/** Returns the list to its first item. */
	public void onRevert() {
		mFocusedIndex = 0;
		mPanelOffset = 0;
		mRecycler.clear();
		removeAllViewsInLayout();
		scrollTo(0, 0);
	}

	@Override
	public void setMFocus(boolean focus) {
		isFocused = focus;
		super.setMFocus(focus);
	}

	@Override
	public boolean hasMFocus() {
		return isFocused;
	}

	public int getFocusedIndex() {
		return mFocusedIndex;
	}

	public void setPanelOffset(int panelOffset) {
		mPanelOffset = panelOffset;
	}

	/**
	 * Item views by adapter position ("using") and views taken off screen that can be bound to
	 * another position ("free").
	 */
	protected static class Recycler {
		private final Map<Integer, IView> mUsing = new HashMap<Integer, IView>();
		private final List<IView> mFree = new ArrayList<IView>();

		public void clear() {
			mUsing.clear();
			mFree.clear();
		}

		/** A copy, so callers may free positions while they walk it. */
		public Set<Integer> getUsingKeySet() {
			return new HashSet<Integer>(mUsing.keySet());
		}

		public boolean isUsing(int position) {
			return mUsing.containsKey(position);
		}

		public void changeFree(int position) {
			IView view = mUsing.remove(position);
			if (view != null) {
				mFree.add(view);
			}
		}

		public IView getUsing(int position) {
			return mUsing.get(position);
		}

		/**
		 * Takes the view freed first out of the pool, or null when there is none; a re-layout that
		 * frees and refills positions in order gives each position its own view back.
		 */
		public IView getFree() {
			return mFree.isEmpty() ? null : mFree.remove(0);
		}

		public void putUsing(int position, IView view) {
			mUsing.put(position, view);
		}
	}
}
