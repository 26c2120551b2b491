/*
 * RecyclerView adapter that shows a list of SearchResultItem rows. The list and context are kept
 * as passed; onCreateViewHolder inflates search_res_item, the ViewHolder constructor binds its
 * views with ButterKnife, and onBindViewHolder asks the holder to fill them from the item at that
 * position.
 */
package com.fenmedex.opalyer.business.search.adapter;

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

import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.ResLoad.LoadImage;
import com.fenmedex.opalyer.Root.DimenUtil;
import com.fenmedex.opalyer.Root.log.AppLog;
import com.fenmedex.opalyer.business.search.data.SearchResultItem;

import java.util.List;

public class SearchResAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SearchResultItem> items;
    private String tag = "SearchResAdapter";

    public SearchResAdapter(Context context, List<SearchResultItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders of any other type are left unchanged.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindData(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View createdView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_res_item
                        , parent, false);
        return new ViewHolder(createdView);
    }


    /**
     * Non-static inner class, so bindData reads the adapter's items, context and tag directly.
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
            ButterKnife.bind(this, itemView);
        }

        public void bindData(int pos) {
            // A position outside the list leaves the row as it was, for example position 5 with 5
            // items.
            if (pos < 0 || pos >= items.size()) {
                return;
            }

            //判断版本
            if (Build.VERSION.SDK_INT < 21) {
                searchResult.setRadius(0);
                searchResult.setCardElevation(0);
            }
            //赋值操作
            SearchResultItem item = items.get(pos);
            // The cover image is loaded from the item's URL into hallGameItemImg.
            LoadImage.getInstance(context).LoadImage(item.imageUrl, hallGameItemImg, false);
            // The sign image is hidden and the description icon set to the same resource for every
            // row, whatever the item.
            hallGameItemSignImg.setVisibility(View.GONE);
            desImg.setImageResource(R.mipmap.rank_top_renqi);
            // Word and flower counts go through DimenUtil.formatCount before display.
            hallGameItemWnTv.setText(DimenUtil.formatCount(item.wordNum));
            hallGameItemFlTv.setText(DimenUtil.formatCount(item.flowerNum));
            hallGameItemGnameTv.setText(item.gameName);
            hallGameItemAnameTv.setText(item.authorName);
            gameDesTv.setText(item.description);
        }


        /**
         * Tapping the card only writes a log line.
         */
        @OnClick(R.id.search_result)
        void onClick() {
            AppLog.log(tag, "CLICK");
        }
    }
}
