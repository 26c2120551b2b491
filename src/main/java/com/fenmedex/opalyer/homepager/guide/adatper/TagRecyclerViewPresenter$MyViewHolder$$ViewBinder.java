/*
 * Fills the view fields of a TagRecyclerViewPresenter.MyViewHolder from its item view and later
 * clears them. bind looks up each of the five ids in the source view, casts it to the field's type
 * and stores it on the holder. It then returns a ViewHolderUnbinder that holds the same holder.
 * Calling unbind on that object sets those five fields back to null.
 */
package com.fenmedex.opalyer.homepager.guide.adatper;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenmedex.opalyer.R;
import com.open.androidtvwidget.view.ReflectItemView;

public class TagRecyclerViewPresenter$MyViewHolder$$ViewBinder<T extends TagRecyclerViewPresenter.MyViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any lookup, so a subclass that overrides createUnbinder
        // gets the same target that is being filled.
        TagRecyclerViewPresenter$MyViewHolder$$ViewBinder.ViewHolderUnbinder<T> unbinder = this.createUnbinder(target);
        View view;
        // findRequiredView fails when the id is not under source. castView fails when the view is
        // not the field's type. The quoted field name is used in those error messages.
        view = finder.findRequiredView(source, R.id.tag_name_tv, "field \'tagNameTv\'");
        target.tagNameTv = finder.castView(view, R.id.tag_name_tv, "field \'tagNameTv\'");
        view = finder.findRequiredView(source, R.id.tag_connt_tv, "field \'tagConntTv\'");
        target.tagConntTv = finder.castView(view, R.id.tag_connt_tv, "field \'tagConntTv\'");
        view = finder.findRequiredView(source, R.id.reflect_itemview, "field \'reflectItemview\'");
        target.reflectItemview = finder.castView(view, R.id.reflect_itemview, "field \'reflectItemview\'");
        view = finder.findRequiredView(source, R.id.item_layout, "field \'itemLayout\'");
        target.itemLayout = finder.castView(view, R.id.item_layout, "field \'itemLayout\'");
        view = finder.findRequiredView(source, R.id.tag_icon_iv, "field \'tagIconIv\'");
        target.tagIconIv = finder.castView(view, R.id.tag_icon_iv, "field \'tagIconIv\'");
        return unbinder;
    }

    /**
     * A protected hook, so a subclass can return its own unbinder type that clears extra fields.
     */
    protected TagRecyclerViewPresenter$MyViewHolder$$ViewBinder.ViewHolderUnbinder<T> createUnbinder(T target) {
        return new TagRecyclerViewPresenter$MyViewHolder$$ViewBinder.ViewHolderUnbinder<>(target);
    }


    protected static class ViewHolderUnbinder<T extends TagRecyclerViewPresenter.MyViewHolder> implements Unbinder {
        /**
         * Set to null after the first unbind. That null is how a second call is detected.
         */
        private T target;

        protected ViewHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws instead of silently clearing the fields again.
            if(this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                this.clearViews(this.target);
                this.target = null;
            }
        }

        /**
         * Resets exactly the five fields that bind assigned, so the holder keeps no view
         * references.
         */
        protected void clearViews(T target) {
            target.tagNameTv = null;
            target.tagConntTv = null;
            target.reflectItemview = null;
            target.itemLayout = null;
            target.tagIconIv = null;
        }
    }
}
