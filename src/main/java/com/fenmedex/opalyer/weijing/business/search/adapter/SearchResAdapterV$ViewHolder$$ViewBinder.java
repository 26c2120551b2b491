/*
 * Wires each search result row holder to its layout. bind looks up the image, the sign icon, five
 * text views and the row container by id, and casts each into the matching holder field. It gives
 * the container a debounced click listener that calls the holder's onclick. ButterKnife.bind in
 * the holder's constructor drives this binding. The returned unbinder undoes it: unbind clears all
 * eight fields, detaches the listener from the stored container view and refuses to run twice.
 */
package com.fenmedex.opalyer.weijing.business.search.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenmedex.opalyer.weijing.R;

public class SearchResAdapterV$ViewHolder$$ViewBinder<T extends SearchResAdapterV.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails with the quoted field description when the id is absent from the row
    // layout, so every id here must exist in that layout.
    target.searchImg = finder.castView(finder.findRequiredView(source, R.id.search_img, "field 'searchImg'"), R.id.search_img, "field 'searchImg'");
    target.searchGameSign = finder.castView(finder.findRequiredView(source, R.id.search_game_sign, "field 'searchGameSign'"), R.id.search_game_sign, "field 'searchGameSign'");
    target.searchGameNameTv = finder.castView(finder.findRequiredView(source, R.id.search_game_name_tv, "field 'searchGameNameTv'"), R.id.search_game_name_tv, "field 'searchGameNameTv'");
    target.searchAuthorNameTv = finder.castView(finder.findRequiredView(source, R.id.search_author_name_tv, "field 'searchAuthorNameTv'"), R.id.search_author_name_tv, "field 'searchAuthorNameTv'");
    target.searchGemeRenqiTv = finder.castView(finder.findRequiredView(source, R.id.search_geme_renqi_tv, "field 'searchGemeRenqiTv'"), R.id.search_geme_renqi_tv, "field 'searchGemeRenqiTv'");
    target.searchGemeWordNumTv = finder.castView(finder.findRequiredView(source, R.id.search_geme_word_num_tv, "field 'searchGemeWordNumTv'"), R.id.search_geme_word_num_tv, "field 'searchGemeWordNumTv'");
    target.searchGemeFlowerNumTv = finder.castView(finder.findRequiredView(source, R.id.search_geme_flower_num_tv, "field 'searchGemeFlowerNumTv'"), R.id.search_geme_flower_num_tv, "field 'searchGemeFlowerNumTv'");
    View view;
    view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl' and method 'onclick'");
    target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");
    unbinder.clickView = view;
    // The debouncing listener drops a click that follows another too quickly, so rapid taps reach
    // onclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick();
      }
    });
    return unbinder;
  }

  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<T>(target);
  }

  protected static class ViewHolderUnbinder<T extends SearchResAdapterV.ViewHolder> implements Unbinder {
    private T target;

    View clickView;
    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      // Nulling target marks the bindings cleared, and the check above then rejects any later
      // unbind.
      this.target = null;
    }

    protected void releaseViews(T target) {
      target.searchImg = null;
      target.searchGameSign = null;
      target.searchGameNameTv = null;
      target.searchAuthorNameTv = null;
      target.searchGemeRenqiTv = null;
      target.searchGemeWordNumTv = null;
      target.searchGemeFlowerNumTv = null;
      // Removes the listener through the stored view, since the holder's field for that view is
      // cleared on the next line.
      clickView.setOnClickListener(null);
      target.searchLl = null;
    }
  }
}
