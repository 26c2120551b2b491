/*
 * Feeds a RecyclerView of search results: the list of GameSearchItem rows grows through addItems
 * and is followed by one extra footer row. getItemViewType picks the footer type for the last
 * position, and onCreateViewHolder inflates the matching layout. onBindViewHolder hands the
 * position to the holder, which reads the outer adapter's items list, context and flags. The
 * footer shows a spinner or an end message according to noMoreData, and a tap on it calls the
 * registered LoadMoreListener.
 */
package com.fenmedex.opalyer.weijing.business.search.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SearchResAdapterV extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String tag = "SearchResAdapter";
    private Context context;
    private List<GameSearchItem> items;
    public final int TYPE_BOTTOM = 1;
    public final int TYPE_ITEM = 0;


    public SearchResAdapterV(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter the rows the adapter
     * reads.
     */
    public List<GameSearchItem> getItems() {
        return items;
    }

    /**
     * Appends in order; a null argument adds nothing, and no notify method is called here.
     */
    public void addItems(List<GameSearchItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            this.items.addAll(items);
        }
    }


    // One extra item at the end for the load-more footer.
    @Override
    public int getItemCount() {
        // With 3 items the count is 4 and position 3 is the footer; the 0 branch applies only if
        // items were null.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares against items.size(), so the footer type goes to exactly the position one past
        // the last item.
        return (position == items.size()) ? TYPE_BOTTOM : TYPE_ITEM;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        // getItemCount() - 1 is the footer position, so only the footer rebinds to show the new
        // state.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindItem(position);
        } else if (holder instanceof ViewBottomHolder) {
            ((ViewBottomHolder) holder).bindBottom(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than TYPE_ITEM gets the footer layout.
        if (viewType == TYPE_ITEM) {
            View listItem2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_res_item_v, parent, false);
            viewHolder = new ViewHolder(listItem2);
        } else {
            View viewBottom = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_bottom, parent, false);
            viewHolder = new ViewBottomHolder(viewBottom);
        }
        return viewHolder;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.search_img)
        public ImageView searchImg;
        @BindView(R.id.search_game_sign)
        public ImageView searchGameSign;
        @BindView(R.id.search_game_name_tv)
        public TextView searchGameNameTv;
        @BindView(R.id.search_author_name_tv)
        public TextView searchAuthorNameTv;
        @BindView(R.id.search_geme_renqi_tv)
        public TextView searchGemeRenqiTv;
        @BindView(R.id.search_geme_word_num_tv)
        public TextView searchGemeWordNumTv;
        @BindView(R.id.search_geme_flower_num_tv)
        public TextView searchGemeFlowerNumTv;
        @BindView(R.id.search_ll)
        public LinearLayout searchLl;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(int position) {
            // Guards against positions outside the item list, such as the footer index.
            if (position < 0 || position >= items.size()) {
                return;
            }


            GameSearchItem data = items.get(position);

            ImageLoader2.getInstance(context)
                    .loadWithRadius(data.imageUrl, searchImg, AppUtil.dpToPx(2.0F, context), false);

            // The sign icon is hidden for every row.
            searchGameSign.setVisibility(View.GONE);

            // Each label pairs a placeholder token with a formatted count. The same token is
            // passed to imageSpanText together with an icon resource sized d by d pixels.
            String shut = "[flower] " + AppUtil.formatCount(data.winCount);
            String fav = "[word_num] " + AppUtil.formatCount(data.position);
            String divide_flag = "[popu] " + AppUtil.formatCount(data.flag);
            // 10dp converted to pixels for the icon width and height.
            int d = AppUtil.dpToPx(10.0F, context);

            searchGemeFlowerNumTv.setText(AppUtil.imageSpanText(shut, context, "[flower]", R.mipmap.rank_top_hua, d, d));
            searchGemeWordNumTv.setText(AppUtil.imageSpanText(fav, context, "[word_num]", R.mipmap.rank_top_zi, d, d));
            searchGemeRenqiTv.setText(AppUtil.imageSpanText(divide_flag, context, "[popu]", R.mipmap.rank_top_renqi, d, d));
            searchGameNameTv.setText(data.gameName);
            searchAuthorNameTv.setText(data.authorName);
        }


        @OnClick(R.id.search_ll)
        void onclick() {
            // A row tap only logs; it does not open anything.
            Logger2.debug(tag, "CLICK");
        }
    }

    public class ViewBottomHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rv_bottom_pro)
        public MaterialProgressBar rvBottomPro;
        @BindView(R.id.rv_bottom_tv)
        public TextView rvBottomTv;
        @BindView(R.id.rv_bottom_ll)
        public LinearLayout rvBottomLl;

        public ViewBottomHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindBottom(int position) {
            // With no more data the spinner is hidden and the end text is shown; otherwise the
            // spinner shows with the loading text.
            if (noMoreData) {
                rvBottomPro.setVisibility(View.GONE);
                rvBottomTv.setText(AppUtil.getStringRes(context, R.string.bottom));
            } else {
                rvBottomPro.setVisibility(View.VISIBLE);
                rvBottomTv.setText(AppUtil.getStringRes(context, R.string.loading));
            }
        }


        @OnClick(R.id.rv_bottom_ll)
        void onClick() {
            // A tap with no listener registered does nothing.
            if (loadMoreListener != null)
                loadMoreListener.onLoadMore();
        }

    }



    /**
     * Read by bindBottom; change it through setNoMoreData so the footer is rebound.
     */
    private boolean noMoreData;
    private LoadMoreListener loadMoreListener;

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
