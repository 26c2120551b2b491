/*
 * Supplies the tag rows for a GeneralAdapter: it inflates one layout per row, lets Butter Knife
 * fill the holder's view fields, and on bind sizes the row to a 16:9 box, shows the name, count
 * and icon of the TagData at that position, and turns reflection on for odd rows only. The tag
 * list is held by reference, so the owner of the list can append to it and then notify the
 * adapter; getItemCount reads the current size on every call.
 */
package com.fenmedex.opalyer.weijing.homepager.guide.adatper;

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

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.image.ImageLoader2;
import com.fenmedex.opalyer.weijing.homepager.guide.data.TagData;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.open.androidtvwidget.view.ReflectItemView;

import java.util.ArrayList;
import java.util.List;

public class TagRecyclerViewPresenter extends OpenPresenter {

    private Context context;

    private int itemWidth = 0;
    private int itemHeight = 0;

    private GeneralAdapter adapter;


    // keeps the adapter this presenter is attached to
    @Override
    public void setAdapter(GeneralAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Starts empty so the count is 0 before setTags is called.
     */
    private List<TagData> tags = new ArrayList<>();


    public TagRecyclerViewPresenter(Context context,int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
        // Integer division runs first, so the width is rounded down to a multiple of 16: width 480
        // gives 30*9 = 270, but width 100 gives 6*9 = 54 rather than 56.
        itemHeight = (itemWidth/16)*9;

    }

    public void setTags(List<TagData> tags)
    {
        // Keeps the caller's list itself, so later changes to it show up on the next bind; a null
        // list would make getItemCount throw.
        this.tags = tags;
    }

    // number of items
    @Override
    public int getItemCount() {
        return tags.size();
    }

    // view type of an item
    @Override
    public int getItemViewType(int position) {
        // One view type, so every row is inflated from the same layout.
        return 0;
    }

    // creates the view holder
    @Override
    public ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // used to resolve the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_recyclerview_view, parent, false);
        return new MyViewHolder(view);
    }

    // binds the holder to the item at a position
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((MyViewHolder)holder).bind(position);
    }



    /**
     * Not static, so it reads the outer presenter's tags, size and context directly.
     */
    public class MyViewHolder extends ViewHolder {
        @BindView(R.id.tag_name_tv)
        TextView tagNameTv;
        @BindView(R.id.tag_connt_tv)
        TextView tagConntTv;
        @BindView(R.id.reflect_itemview)
        ReflectItemView reflectItemview;
        @BindView(R.id.item_layout)
        RelativeLayout itemLayout;
        @BindView(R.id.tag_icon_iv)
        ImageView tagIconIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the binder class; it must run before
            // bind(position) touches them.
            ButterKnife.bind(this, itemView);

        }

        public void bind(int position) {
            // An out-of-range position leaves the recycled row showing whatever it was last bound
            // to.
            if(position >= 0 && position < tags.size()) {

                if (position % 2 == 0) {
                    //偶数
                    reflectItemview.setReflection(false);
                } else {
                    //奇数
                    reflectItemview.setReflection(true);
                }
                // The size computed once in the constructor is reapplied on every bind, since
                // recycled rows arrive with whatever params they had.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,itemHeight);
                itemLayout.setLayoutParams(params);
                TagData data = tags.get(position);
                tagNameTv.setText(data.tname);
                // game_count is already a string, so a count of "9" shows as "共 9 款".
                tagConntTv.setText("共 "+data.game_count+" 款");
                 ImageLoader2.getInstance(context)
                         .load(data.tag_icon,tagIconIv,false);

            }
        }

    }
}
