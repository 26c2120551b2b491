/*
 * Binds a SearchResAdapter.ViewHolder to its item layout: each field is looked up by id in the
 * source, cast to its declared type and assigned to the holder. The search_result card also gets a
 * click listener that calls the holder's onClick. bind returns an unbinder that keeps the holder
 * and the clickable view. Unbinding clears every field and the listener, and may happen only once.
 */
package com.fenmedex.opalyer.weijing.business.search.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenmedex.opalyer.weijing.R;

public class SearchResAdapter$ViewHolder$$ViewBinder<T extends SearchResAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // Created first so the clickable view can be stored on it as soon as it is found.
        ViewHolderUnbinder<T> unbinder = createUnbinder(target);
        // findRequiredView fails with a message naming the field when the id is missing, and
        // castView fails with one when the view has another type.
        target.hallGameItemImg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.hall_game_item_img, "field 'hallGameItemImg'"), R.id.hall_game_item_img, "field 'hallGameItemImg'");
        target.hallGameItemSignImg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.hall_game_item_sign_img, "field 'hallGameItemSignImg'"), R.id.hall_game_item_sign_img, "field 'hallGameItemSignImg'");
        target.hallGameItemWnTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.hall_game_item_wn_tv, "field 'hallGameItemWnTv'"), R.id.hall_game_item_wn_tv, "field 'hallGameItemWnTv'");
        target.hallGameItemFlTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.hall_game_item_fl_tv, "field 'hallGameItemFlTv'"), R.id.hall_game_item_fl_tv, "field 'hallGameItemFlTv'");
        target.hallGameItemLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.hall_game_item_ll, "field 'hallGameItemLl'"), R.id.hall_game_item_ll, "field 'hallGameItemLl'");
        target.hallGameItemGnameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.hall_game_item_gname_tv, "field 'hallGameItemGnameTv'"), R.id.hall_game_item_gname_tv, "field 'hallGameItemGnameTv'");
        target.hallGameItemAnameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.hall_game_item_aname_tv, "field 'hallGameItemAnameTv'"), R.id.hall_game_item_aname_tv, "field 'hallGameItemAnameTv'");
        target.gameItemLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.game_item_ll, "field 'gameItemLl'"), R.id.game_item_ll, "field 'gameItemLl'");
        View view;
        // One lookup serves both the field and the click binding, which is why the description
        // names both.
        view = (View) finder.findRequiredView(source, R.id.search_result, "field 'searchResult' and method 'onClick'");
        target.searchResult = (CardView) finder.castView(view, R.id.search_result, "field 'searchResult'");
        // Kept so releaseViews can remove the listener without going through the holder's field.
        unbinder.clickView = view;
        // The debouncing listener drops further clicks until the current one has been dispatched.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.desImg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.des_img, "field 'desImg'"), R.id.des_img, "field 'desImg'");
        target.gameDesTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.game_des_tv, "field 'gameDesTv'"), R.id.game_des_tv, "field 'gameDesTv'");
        return unbinder;
    }

    /**
     * Subclasses may return their own unbinder type here.
     */
    protected ViewHolderUnbinder<T> createUnbinder(T target){
        return new ViewHolderUnbinder<>(target);
    }

    protected static class ViewHolderUnbinder<T extends SearchResAdapter.ViewHolder> implements Unbinder {
        private T target;
        View clickView;

        protected ViewHolderUnbinder(T target){
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws instead of touching released fields.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            releaseViews(target);
            target = null;
        }

        protected void releaseViews(T target){
            target.hallGameItemImg = null;
            target.hallGameItemSignImg = null;
            target.hallGameItemWnTv = null;
            target.hallGameItemFlTv = null;
            target.hallGameItemLl = null;
            target.hallGameItemGnameTv = null;
            target.hallGameItemAnameTv = null;
            target.gameItemLl = null;
            // The listener is removed so a detached card can no longer call back into this holder.
            clickView.setOnClickListener(null);
            target.searchResult = null;
            target.desImg = null;
            target.gameDesTv = null;
        }
    }
}
