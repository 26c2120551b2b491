/*
 * Shows search hits as cards from the search_res_item layout. The adapter keeps the list reference
 * it is given rather than a copy, and a null list counts as empty. Each ViewHolder binds its views
 * with ButterKnife and fills them from the item at its position.
 */
package com.fenmedex.opalyer.weijing.business.search.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.image.ImageLoader2;
import com.fenmedex.opalyer.weijing.business.search.model.GameSearchItem;

import java.util.List;

public class SearchResAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String tag = "SearchResAdapter";
    private List<GameSearchItem> items;
    private Context context;

    public SearchResAdapter(Context context, List<GameSearchItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Inner rather than static, so bind can read the adapter's items and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.hall_game_item_img)
        public ImageView hallGameItemImg;
        @BindView(R.id.hall_game_item_sign_img)
        public ImageView hallGameItemSignImg;
        @BindView(R.id.hall_game_item_wn_tv)
        public TextView hallGameItemWnTv;
        @BindView(R.id.hall_game_item_fl_tv)
        public TextView hallGameItemFlTv;
        @BindView(R.id.hall_game_item_ll)
        public LinearLayout hallGameItemLl;
        @BindView(R.id.hall_game_item_gname_tv)
        public TextView hallGameItemGnameTv;
        @BindView(R.id.hall_game_item_aname_tv)
        public TextView hallGameItemAnameTv;
        @BindView(R.id.game_item_ll)
        public LinearLayout gameItemLl;
        @BindView(R.id.search_result)
        public CardView searchResult;
        @BindView(R.id.des_img)
        public ImageView desImg;
        @BindView(R.id.game_des_tv)
        public TextView gameDesTv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills every @BindView field and hooks onClick to the search_result card.
            ButterKnife.bind(this, itemView);
        }

        public void bind(int i) {
            // An index outside the list leaves the views as they were, including content left from
            // a recycled item.
            if (i >= 0 && i < items.size()) {
                // Below API 21 the card's corner radius and elevation are set to zero.
                if (Build.VERSION.SDK_INT < 21) {
                    searchResult.setRadius(0);
                    searchResult.setCardElevation(0f);
                }
                GameSearchItem item = items.get(i);
                ImageLoader2.getInstance(context).load(item.imageUrl, hallGameItemImg, false);
                // The sign icon is always hidden and the description icon is always the same
                // resource, whatever the item holds.
                hallGameItemSignImg.setVisibility(View.GONE);
                desImg.setImageResource(R.mipmap.rank_top_renqi);
                // winCount and flag are both shown through AppUtil.formatCount.
                hallGameItemWnTv.setText(AppUtil.formatCount(item.winCount));
                hallGameItemFlTv.setText(AppUtil.formatCount(item.flag));
                hallGameItemGnameTv.setText(item.gameName);
                hallGameItemAnameTv.setText(item.authorName);
                gameDesTv.setText(item.description);
            }
        }

        @OnClick(R.id.search_result)
        void onClick() {
            Logger2.debug(tag,"CLICK");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the RecyclerView adds it itself with
        // the parent's layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_res_item, viewGroup, false);
        return new ViewHolder(itemView);
    }
}
