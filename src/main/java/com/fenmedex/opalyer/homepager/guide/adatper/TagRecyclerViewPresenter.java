/*
 * Supplies the TV leanback adapter with one kind of tag card per TagData entry. The adapter
 * registers itself through a(adapter), asks a() for the count and a(pos) for the view type, and
 * calls a(parent, viewType) to inflate a card. It then calls a(holder, position) to fill each
 * card. Cards read the shared tags list and the fixed card size held by this presenter.
 */
package com.fenmedex.opalyer.homepager.guide.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.ResLoad.LoadImage;
import com.fenmedex.opalyer.homepager.guide.data.TagData;
import com.open.androidtvwidget.leanback.b.a_2;
import com.open.androidtvwidget.view.ReflectItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The a(...) overloads are the callbacks of the library presenter base class and are told apart
 * only by their parameters.
 */
public class TagRecyclerViewPresenter extends a_2 {
    /**
     * Starts as an empty list, so a() returns 0 until setTags is called.
     */
    private List<TagData> tags = new ArrayList<>();
    private com.open.androidtvwidget.leanback.a.a_2 adapter;
    private Context context;

    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * itemHeight is derived as (width / 16) * 9 in integer math. A width of 480 gives 30 * 9 =
     * 270, and 490 also gives 270 because the division truncates first.
     */
    public TagRecyclerViewPresenter(Context context, int width) {
        this.context = context;
        itemWidth = width;
        // 16:9 item
        itemHeight = (itemWidth / 16) * 9;
    }

    @Override
    public void a(com.open.androidtvwidget.leanback.a.a_2 adapter) {
        this.adapter = adapter;
    }

    /**
     * Keeps the caller's list object itself, so later changes to it show up on the next bind.
     * Passing null would make a() throw.
     */
    public void setTags(List<TagData> tags) {
        this.tags = tags;
    }

    @Override
    public int a() {
        return tags.size();
    }

    /**
     * Every position reports view type 0, so there is a single card layout.
     */
    @Override
    public int a(int pos) {
        return 0;
    }

    @Override
    public a_3 a(ViewGroup parent, int viewType) {
        // The false argument keeps the inflated card out of parent, because the recycler view
        // attaches it later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_recyclerview_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void a(a_3 holder, int position) {
        // The cast holds because a(parent, viewType) is the only place that creates holders, and
        // it always creates a MyViewHolder.
        MyViewHolder vh = (MyViewHolder) holder;
        vh.bindData(position);
    }

    /**
     * A non-static inner class, so each holder reads the outer tags, itemWidth, itemHeight and
     * context.
     */
    public class MyViewHolder extends a_3 {
        @BindView(R.id.tag_icon_iv)
        ImageView tagIconIv;
        @BindView(R.id.reflect_itemview)
        ReflectItemView reflectItemview;
        @BindView(R.id.tag_name_tv)
        TextView tagNameTv;
        @BindView(R.id.tag_connt_tv)
        TextView tagConntTv;
        @BindView(R.id.item_layout)
        RelativeLayout itemLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the matching ViewBinder, so they are usable right
            // after construction.
            ButterKnife.bind(this, itemView);
        }

        public void bindData(int pos) {
            // Out-of-range positions leave the card unchanged rather than throwing from tags.get.
            if (pos < 0 || pos >= tags.size()) {
                return;
            }

            // Reflection alternates by position: position 0 has none, 1 has it, 2 has none, and so
            // on.
            if (pos % 2 == 0) {
                reflectItemview.setReflection(false);
            } else {
                reflectItemview.setReflection(true);
            }

            // Every card gets the same fixed size, for example 480 by 270.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            itemLayout.setLayoutParams(layoutParams);
            TagData data = tags.get(pos);
            tagNameTv.setText(data.tname);
            // game_count is a String and is placed inside a fixed label as it is.
            tagConntTv.setText("共 " + data.game_count + " 款");
            LoadImage.getInstance(context).LoadImage(data.tag_icon, tagIconIv, false);
        }

    }
}
