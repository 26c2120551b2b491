/*
 * Shows game tiles for a TV-style grid: setGames supplies the list, and each GameViewHolder looks
 * up its views once. On binding, a holder sizes the tile to itemWidth by itemHeight, loads the
 * thumbnail and name, and turns the reflection on for odd positions only. A null entry in the list
 * hides the tile. A holder whose position equals focusPosition also takes focus when bound.
 */
package com.fenmedex.opalyer.weijing.business.taggames.adapter;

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
import com.fenmedex.opalyer.weijing.business.taggames.data.GamesData;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.open.androidtvwidget.view.ReflectItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for tag game tiles. The overridden presenter methods supply the count, view type, holder
 * creation and binding.
 */
public class TagGamesAdapter extends OpenPresenter {

    private Context context;

    /**
     * Tile size in pixels, fixed at construction and applied to every bound tile.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private RecyclerViewBridge reflectionConfig;

    private List<GamesData> games = new ArrayList<>();

    public TagGamesAdapter(Context context, int itemWith, RecyclerViewBridge reflectionConfig){
        this.context = context;
        this.itemWidth = itemWith;
        // Integer division runs first, so the width is cut to a multiple of 16 before scaling: 320
        // gives 180, and 330 also gives 180.
        this.itemHeight = itemWith/16*9;
        this.reflectionConfig = reflectionConfig;
    }

    private com.open.androidtvwidget.leanback.adapter.GeneralAdapter focusListener;
    @Override
    public void setAdapter(com.open.androidtvwidget.leanback.adapter.GeneralAdapter listener) {
        this.focusListener = listener;
    }

    /**
     * Keeps the given list itself; null is allowed and makes getItemCount return 0.
     */
    public void setGames(List<GamesData> games){
        this.games = games;
    }

    @Override
    public int getItemCount() {
        return games != null ? games.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every tile uses the same view type.
        return 0;
    }

    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_recyclerview_view,viewGroup,false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder holder, int position) {
        ((GameViewHolder) holder).bindData(position);
    }

    public class GameViewHolder extends OpenPresenter.ViewHolder {

        public View rootView;
        public ImageView gameImg;
        public TextView gameNameTv;
        public RelativeLayout itemLayout;
        public ReflectItemView reflectItemView;
        public ImageView borderIv;

        public GameViewHolder(View itemView) {
            super(itemView);
            rootView   = itemView;
            gameImg      = ButterKnife.findById(itemView,R.id.game_img);
            gameNameTv     = ButterKnife.findById(itemView,R.id.game_name_tv);
            itemLayout     = ButterKnife.findById(itemView,R.id.item_layout);
            reflectItemView = ButterKnife.findById(itemView,R.id.reflect_itemview);
            borderIv   = ButterKnife.findById(itemView,R.id.border_iv);
        }

        public void bindData(final int position){

            // Checking against getItemCount also covers a null games list, since the count is 0
            // then.
            if (position < 0 || position >= TagGamesAdapter.this.getItemCount()) {
                return;
            }

            GamesData data = games.get(position);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,itemHeight);

            // A null entry hides the tile; the layout params below are set in both cases.
            if (data == null){
                itemLayout.setVisibility(View.GONE);
            }else {
                itemLayout.setVisibility(View.VISIBLE);
                Logger2.info("DSDS","TagGamesPresenter -> loadimage() 1");
                ImageLoader2.getInstance(context).load(data.real_thumb, gameImg,true);
                gameNameTv.setText(data.gname);
                // Even positions have no reflection and odd ones do, so position 3 gets a
                // reflection and position 4 does not.
                if (position % 2 == 0){
                    reflectItemView.setReflection(false);
                }else {
                    reflectItemView.setReflection(true);
                }
            }

            itemLayout.setLayoutParams(params);

            // Only a non-negative position can reach here, so the initial focusPosition of -1
            // never matches.
            if (position == focusPosition) {
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
            }
        }

    }

    /**
     * Position whose tile asks for focus when bound; -1 stands for none.
     */
    private int focusPosition = -1;

}
