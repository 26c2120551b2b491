/*
 * Binds SearchResAdapter.ViewHolder fields to the views of one row layout. bind looks up each id
 * in source as a required view, casts it to the field's type and assigns it, wires a debounced
 * click on search_result to the holder's onClick, and returns an unbinder. Calling unbind on that
 * unbinder nulls every bound field and removes the click listener, and a second unbind throws.
 */
package com.fenmedex.opalyer.business.search.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenmedex.opalyer.R;

public class SearchResAdapter$ViewHolder$$ViewBinder<T extends SearchResAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Created first so the clickable view can be recorded on it while binding.
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails when the id is missing from the row, and the quoted text names the
    // field in that error.
    target.hallGameItemImg = (ImageView) finder.castView(finder.findRequiredView(source, R.id.hall_game_item_img, "field 'hallGameItemImg'"), R.id.hall_game_item_img, "field 'hallGameItemImg'");
    target.hallGameItemSignImg = (ImageView) finder.castView(finder.findRequiredView(source, R.id.hall_game_item_sign_img, "field 'hallGameItemSignImg'"), R.id.hall_game_item_sign_img, "field 'hallGameItemSignImg'");
    target.hallGameItemWnTv = (TextView) finder.castView(finder.findRequiredView(source, R.id.hall_game_item_wn_tv, "field 'hallGameItemWnTv'"), R.id.hall_game_item_wn_tv, "field 'hallGameItemWnTv'");
    target.hallGameItemFlTv = (TextView) finder.castView(finder.findRequiredView(source, R.id.hall_game_item_fl_tv, "field 'hallGameItemFlTv'"), R.id.hall_game_item_fl_tv, "field 'hallGameItemFlTv'");
    target.hallGameItemLl = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.hall_game_item_ll, "field 'hallGameItemLl'"), R.id.hall_game_item_ll, "field 'hallGameItemLl'");
    target.hallGameItemGnameTv = (TextView) finder.castView(finder.findRequiredView(source, R.id.hall_game_item_gname_tv, "field 'hallGameItemGnameTv'"), R.id.hall_game_item_gname_tv, "field 'hallGameItemGnameTv'");
    target.hallGameItemAnameTv = (TextView) finder.castView(finder.findRequiredView(source, R.id.hall_game_item_aname_tv, "field 'hallGameItemAnameTv'"), R.id.hall_game_item_aname_tv, "field 'hallGameItemAnameTv'");
    target.gameItemLl = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.game_item_ll, "field 'gameItemLl'"), R.id.game_item_ll, "field 'gameItemLl'");
    View view;
    view = finder.findRequiredView(source, R.id.search_result, "field 'searchResult' and method 'onClick'");
    target.searchResult = (CardView) finder.castView(view, R.id.search_result, "field 'searchResult'");
    // rootView holds the search_result view, the only view given a listener here, so releaseViews
    // can clear it later.
    unbinder.rootView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handed on, so quick repeat taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.desImg = (ImageView) finder.castView(finder.findRequiredView(source, R.id.des_img, "field 'desImg'"), R.id.des_img, "field 'desImg'");
    target.gameDesTv = (TextView) finder.castView(finder.findRequiredView(source, R.id.game_des_tv, "field 'gameDesTv'"), R.id.game_des_tv, "field 'gameDesTv'");
    return unbinder;
  }

  /**
   * Protected factory so a subclass binder can supply its own unbinder type.
   */
  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<T>(target);
  }

  protected static class ViewHolderUnbinder<T extends SearchResAdapter.ViewHolder> implements Unbinder {
    private T target;

    View rootView;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks the bindings as cleared, so a second unbind throws instead of
      // releasing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    protected void releaseViews(T target) {
      target.hallGameItemImg = null;
      target.hallGameItemSignImg = null;
      target.hallGameItemWnTv = null;
      target.hallGameItemFlTv = null;
      target.hallGameItemLl = null;
      target.hallGameItemGnameTv = null;
      target.hallGameItemAnameTv = null;
      target.gameItemLl = null;
      // The listener is removed before searchResult is cleared; the anonymous listener holds the
      // holder and would otherwise stay reachable from the view.
      rootView.setOnClickListener(null);
      target.searchResult = null;
      target.desImg = null;
      target.gameDesTv = null;
    }
  }
}
