/*
 * Turns a list of DGameTvData into fixed-size game tiles for a RecyclerViewTV. HomeFirstPager
 * wraps an instance in a GeneralAdapter and supplies the list through setGames. The wrapper then
 * calls getItemCount, onCreateViewHolder and onBindViewHolder. Tile height comes from the width
 * given to the constructor. Binding hides the tile for a null entry, otherwise loads the thumbnail
 * and name, and alternates the reflection effect by position.
 */
package com.fenmedex.opalyer.weijing.homepager.first.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.image.ImageLoader2;
import com.fenmedex.opalyer.weijing.homepager.first.data.DGameTvData;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.open.androidtvwidget.view.ReflectItemView;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends OpenPresenter {
    private GeneralAdapter wrapperAdapter;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private List<DGameTvData> games = new ArrayList<>();
    private Context context;
    private int layoutMode;

    public GameListAdapter(Context context, int itemWidth) {
        super();
        this.context = context;
        this.itemWidth = itemWidth;
        // Integer division runs before the multiply, so the 16:9 height is truncated: a width of
        // 468 gives 468/16 = 29, then 29*9 = 261 instead of 263.
        itemHeight = itemWidth/16*9;
    }

    /**
     * HomeFirstPager.refreshMainList passes its current focused position here.
     */
    public void setLayoutMode(int layoutMode){
        this.layoutMode = layoutMode;
    }

    @Override
    public void setAdapter(GeneralAdapter wrapperAdapter) {
        this.wrapperAdapter = wrapperAdapter;
    }

    /**
     * Stores the caller's list reference, so entries the caller appends later show up once the
     * wrapper is notified; null must not be passed, since getItemCount calls size on it.
     */
    public void setGames(List<DGameTvData> games) {
        this.games = games;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public int getItemViewType(int normalPosition) {
        // Every position shares one view type, so every holder comes from the single layout
        // inflated in onCreateViewHolder.
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recyclerview_view, viewGroup, false);

        return new GameViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder baseViewHolder, int position) {
        ((GameViewHolder) baseViewHolder).bind(position);
    }

    /**
     * Inner rather than static, so bind reads the adapter's games, itemWidth, itemHeight and
     * context directly.
     */
    public class GameViewHolder extends ViewHolder {
        public View itemView;
        public ImageView gameImage;
        public TextView gameName;
        public RelativeLayout itemLayout;
        public ReflectItemView reflectView;
        public ImageView borderImage;
        public GameViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            gameImage = ButterKnife.findById(itemView, R.id.game_img);
            gameName = ButterKnife.findById(itemView, R.id.game_name_tv);
            itemLayout = ButterKnife.findById(itemView, R.id.item_layout);
            reflectView = ButterKnife.findById(itemView, R.id.reflect_itemview);
            borderImage = ButterKnife.findById(itemView, R.id.border_iv);
        }

        public void bind(final int position) {
            // Positions outside the current list are ignored, which leaves a recycled view exactly
            // as it was last bound.
            if(position >= 0 && position < GameListAdapter.this.getItemCount()) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth ,itemHeight);

                DGameTvData game = games.get(position);
                // Null entries are gaps, such as those HallPresenter inserts at odd indexes;
                // holders are recycled, so VISIBLE must be restored in the other branch.
                if (game == null) {
                    itemLayout.setVisibility(View.GONE);
                } else {
                    itemLayout.setVisibility(View.VISIBLE);
                    //加载图片
                    Logger2.info("DSDS", "RecyclerViewPresenter -> loadImage() 1");
                    ImageLoader2.getInstance(context).load(game.real_thumb,gameImage,true);
                    //设置名字
                    gameName.setText(game.gname);
                }

                // Parity picks the reflection: position 0 none, 1 reflected, 2 none, 3 reflected.
                if (position % 2 == 0) {
                    reflectView.setReflection(false);
                } else {
                    reflectView.setReflection(true);
                }
                // Set for hidden and shown tiles alike, so every bound tile gets itemWidth by
                // itemHeight.
                itemLayout.setLayoutParams(layoutParams);

            }
        }
    }
}
