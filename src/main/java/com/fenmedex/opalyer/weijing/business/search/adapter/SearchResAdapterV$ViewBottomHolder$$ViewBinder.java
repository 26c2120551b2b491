/*
 * Wires the footer holder of the search results list to its layout. bind looks up the progress
 * bar, text and container views by id and stores them in the holder's fields. It also attaches a
 * debounced click listener to the container that calls the holder's onClick. The returned unbinder
 * keeps the holder and the clicked view, so unbind has to come after bind and may run only once.
 */
package com.fenmedex.opalyer.weijing.business.search.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenmedex.opalyer.weijing.R;

public class SearchResAdapterV$ViewBottomHolder$$ViewBinder<T extends SearchResAdapterV.ViewBottomHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    BottomHolderUnbinder<T> unbinder = createUnbinder(target);
    target.rvBottomPro = finder.castView(finder.findRequiredView(source, R.id.rv_bottom_pro, "field 'rvBottomPro'"), R.id.rv_bottom_pro, "field 'rvBottomPro'");
    target.rvBottomTv = finder.castView(finder.findRequiredView(source, R.id.rv_bottom_tv, "field 'rvBottomTv'"), R.id.rv_bottom_tv, "field 'rvBottomTv'");
    View view;
    view = finder.findRequiredView(source, R.id.rv_bottom_ll, "field 'rvBottomLl' and method 'onClick'");
    target.rvBottomLl = finder.castView(view, R.id.rv_bottom_ll, "field 'rvBottomLl'");
    // Kept on the unbinder so releaseViews can remove the listener from this exact view.
    unbinder.clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    return unbinder;
  }

  protected BottomHolderUnbinder<T> createUnbinder(T target) {
    return new BottomHolderUnbinder<T>(target);
  }

  protected static class BottomHolderUnbinder<T extends SearchResAdapterV.ViewBottomHolder> implements Unbinder {
    private T target;

    View clickView;
    protected BottomHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target is nulled at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      this.target = null;
    }

    protected void releaseViews(T target) {
      target.rvBottomPro = null;
      target.rvBottomTv = null;
      clickView.setOnClickListener(null);
      target.rvBottomLl = null;
    }
  }
}
