/*
 * Finds each of the five views a MyViewHolder needs by resource id, casts it to the field's type
 * and stores it on the holder, then returns an unbinder that clears those same five fields.
 */
package com.fenmedex.opalyer.weijing.homepager.guide.adatper;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenmedex.opalyer.weijing.R;

public class TagRecyclerViewPresenter$MyViewHolder$$ViewBinder<T extends TagRecyclerViewPresenter.MyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first and keeps the holder, so the caller gets back the object that
    // later clears what bind sets.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from source,
    // instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.tag_name_tv, "field 'tagNameTv'");
    target.tagNameTv = finder.castView(view, R.id.tag_name_tv, "field 'tagNameTv'");
    view = finder.findRequiredView(source, R.id.tag_connt_tv, "field 'tagConntTv'");
    target.tagConntTv = finder.castView(view, R.id.tag_connt_tv, "field 'tagConntTv'");
    view = finder.findRequiredView(source, R.id.reflect_itemview, "field 'reflectItemview'");
    target.reflectItemview = finder.castView(view, R.id.reflect_itemview, "field 'reflectItemview'");
    view = finder.findRequiredView(source, R.id.item_layout, "field 'itemLayout'");
    target.itemLayout = finder.castView(view, R.id.item_layout, "field 'itemLayout'");
    view = finder.findRequiredView(source, R.id.tag_icon_iv, "field 'tagIconIv'");
    target.tagIconIv = finder.castView(view, R.id.tag_icon_iv, "field 'tagIconIv'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends TagRecyclerViewPresenter.MyViewHolder> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first unbind nulls target, so a second call fails here instead of clearing fields on a
      // holder it no longer owns.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Clears the same five fields that bind sets; a subclass overriding it should keep both lists
     * in step.
     */
    protected void unbindViews(T target) {
      target.tagNameTv = null;
      target.tagConntTv = null;
      target.reflectItemview = null;
      target.itemLayout = null;
      target.tagIconIv = null;
    }
  }
}
