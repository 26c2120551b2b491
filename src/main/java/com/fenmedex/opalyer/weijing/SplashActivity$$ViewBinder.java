/*
 * ButterKnife binding for SplashActivity: bind finds R.id.start_vp in the given source, casts it
 * into target.startVp, and returns an unbinder that later sets that field back to null; the quoted
 * field name is the description used when the view is missing.
 */
package com.fenmedex.opalyer.weijing;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenmedex.opalyer.weijing.CustomControl.CustViewPager;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ViewBinderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.start_vp, "field 'startVp'");
    target.startVp = finder.castView(view, R.id.start_vp, "field 'startVp'");
    return unbinder;
  }

  protected ViewBinderUnbinder<T> createUnbinder(T target) {
    return new ViewBinderUnbinder<T>(target);
  }

  protected static class ViewBinderUnbinder<T extends SplashActivity> implements Unbinder {
    private T target;

    protected ViewBinderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws, because target is cleared after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.startVp = null;
    }
  }
}
