/*
 * Binds a HomeSelf's title TextView and sends its clicks to startLogin. It returns an unbinder
 * that later detaches the listener and clears the field. unbind must follow bind and works once
 * per binding.
 */
package com.fenmedex.opalyer.weijing.homepager.self;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenmedex.opalyer.weijing.R;

public class HomeSelf$$ViewBinder<T extends HomeSelf> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        ViewUnbinder unbinder = this.createUnbinder(target);
        // If the layout lacks R.id.title, the lookup throws with this description, which names
        // both the field and the method that depend on the view.
        View view = (View) finder.findRequiredView(source, R.id.title, "field \'title\' and method \'startLogin\'");
        target.title = (TextView)finder.castView(view, R.id.title, "field \'title\'");
        // The view is kept so that unbindViews can remove the click listener from this same view.
        unbinder.rootView = view;
        // The debouncing listener collapses quick repeated taps into a single startLogin call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.startLogin();
            }
        });
        return unbinder;
    }

    protected HomeSelf$$ViewBinder.ViewUnbinder<T> createUnbinder(T target) {
        return new HomeSelf$$ViewBinder.ViewUnbinder(target);
    }


    protected static class ViewUnbinder<T extends HomeSelf> implements Unbinder {
        View rootView;
        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        public final void unbind() {
            // A null target means unbind has already run, so a second call throws instead of
            // touching cleared views.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                this.unbindViews(this.target);
                this.target = null;
            }
        }

        protected void unbindViews(T target) {
            rootView.setOnClickListener(null);
            target.title = null;
        }
    }
}
