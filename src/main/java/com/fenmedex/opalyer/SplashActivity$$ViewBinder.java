/*
 * ButterKnife view binder for SplashActivity. bind finds the required R.id.start_vp view in
 * source, casts it to CustViewPager and assigns it to startVp, then returns an ActivityUnbinder
 * that later sets startVp back to null.
 */
package com.fenmedex.opalyer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenmedex.opalyer.CustomControl.CustViewPager;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails with an exception naming "field 'startVp'" if the layout has no view
    // with that id.
    target.startVp = (CustViewPager) finder.castView((View) finder.findRequiredView(source, R.id.start_vp, "field 'startVp'"), R.id.start_vp, "field 'startVp'");
    return unbinder;
  }

  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<>(target);
  }

  protected static class ActivityUnbinder<T extends SplashActivity> implements Unbinder {
    private T target;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Clearing target after the first unbind makes any second unbind throw
      // IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    protected void unbindViews(T target) {
      target.startVp = null;
    }
  }
}
