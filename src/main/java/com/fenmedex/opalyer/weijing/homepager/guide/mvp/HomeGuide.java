/*
 * Fragment that shows the tags as a focus-driven TV list and opens a tag's games on click.
 * onCreate builds the GuidePresenter and attaches itself to it; loadData then finds the views,
 * sets up the focus frame and the list, and only then asks the presenter for tags, which calls
 * back showLoading, hideLoading and refreshList. The list and the click handler share the
 * presenter's tag list, so new tags appear once refreshList notifies the adapter. Focus callbacks
 * move the highlight frame from the last focused row to the newly selected one.
 */
package com.fenmedex.opalyer.weijing.homepager.guide.mvp;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.business.ActivityLauncher;
import com.fenmedex.opalyer.weijing.business.base.view.BaseV4Fragment;
import com.fenmedex.opalyer.weijing.business.taggames.mvp.TagGamesActivity;
import com.fenmedex.opalyer.weijing.util.screen.ScreenUtil;
import com.fenmedex.opalyer.weijing.homepager.guide.adatper.TagRecyclerViewPresenter;
import com.fenmedex.opalyer.weijing.homepager.guide.data.TagData;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HomeGuide extends BaseV4Fragment implements GuideView, RecyclerViewTV.OnItemListener {

    private MaterialProgressBar progressBar;
    private GuidePresenter guidePresenter;

    private MainUpView mainUpView;
    private RecyclerViewBridge effectBridge;
    private View focusedView;

    private GeneralAdapter adapter;

    private TagRecyclerViewPresenter tagPresenter;

    private RecyclerViewTV recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guidePresenter = new GuidePresenter();
        guidePresenter.attachView(this);
        // Records a page-view event with the analytics agent each time the fragment is created.
        TCAgent.onEvent(getContext(),"guide page");
    }

    @Override
    protected void inflateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.first_recyclerview_h_2, null);
    }

    @Override
    protected void loadData() {
        // Order matters: initListeners uses effectBridge and recyclerView from initViews, and
        // loadTags calls showLoading, which needs progressBar.
        initViews();
        initListeners();

        guidePresenter.loadTags();
    }

    private void initViews() {
        //加载动画
        progressBar = (MaterialProgressBar) rootView.findViewById(R.id.load_more_pb);

        recyclerView = (RecyclerViewTV) rootView.findViewById(R.id.recyclerView);
        mainUpView = (MainUpView) rootView.findViewById(R.id.mainUpView1);

        // The bridge is set and then read back through the getter, so effectBridge is the same
        // object that mainUpView draws with.
        mainUpView.setEffectBridge(new RecyclerViewBridge());

        effectBridge = (RecyclerViewBridge) mainUpView.getEffectBridge();

        effectBridge.setUpRectResource(R.drawable.xml_custom_cursor);   // 1、首先获得边框资

    }

    private void initListeners() {
        final float density = getResources().getDisplayMetrics().density;
        // The same two values, multiplied by screen density, pad the frame on left and right and
        // on top and bottom.
        RectF boundsf = new RectF(
                AppUtil.getDimenRes(getContext(), R.dimen.w_45) * density,
                AppUtil.getDimenRes(getContext(), R.dimen.h_40) * density,
                AppUtil.getDimenRes(getContext(), R.dimen.w_45) * density,
                AppUtil.getDimenRes(getContext(), R.dimen.h_40) * density);
        effectBridge.setDrawUpRectPadding(boundsf);

        recyclerView.setOnItemListener(this);

        // 0 is the horizontal orientation constant of RecyclerView layout managers, so with one
        // span the tags form a single row.
        initRecyclerView(0);

        recyclerView.setOnItemClickListener(new RecyclerViewTV.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
                // Guards against a position that no longer matches the shared tag list.
                if(position>=0&&position<guidePresenter.getTags().size())
                {
                    TagData data = guidePresenter.getTags().get(position);
                    // The tag's id, name and count go to the launched screen under the keys tid,
                    // tname and count.
                    HashMap<String,String> m = new HashMap<>();
                    m.put("tid",data.tid);
                    m.put("tname",data.tname);
                    m.put("count",data.game_count);

                    ActivityLauncher.launch(
                            getContext()
                            , TagGamesActivity.class
                            ,m);

                }
            }
        });
    }

    private void initRecyclerView(int orientation) {
        GridLayoutManagerTV gridLayoutManagerTV = new GridLayoutManagerTV(getContext(), 1);
        gridLayoutManagerTV.setOrientation(orientation);
        recyclerView.setLayoutManager(gridLayoutManagerTV);
        recyclerView.setFocusable(false);

        // Each row is a quarter of the screen width: on a 1920-pixel-wide screen that is 480,
        // giving rows 270 high.
        tagPresenter = new TagRecyclerViewPresenter(getContext(),(int)(ScreenUtil.getScreenWidth(getContext())/4.0F));
        // Passes the presenter's own list, not a copy, so the tags added later are the ones
        // rendered.
        tagPresenter.setTags(guidePresenter.getTags());

        adapter = new GeneralAdapter(tagPresenter);


        recyclerView.setAdapter(adapter);

        recyclerView.setSelectedItemOffset(111,111);

        //加载更多
        recyclerView.setPagingableListener(new RecyclerViewTV.PagingableListener()
        {
            @Override
            public void onLoadMoreItems() {
            }
        });

    }

    public void refreshList() {
        // Does nothing if the callback arrives before initRecyclerView has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    public void hideLoading() {
        // progressBar is set in initViews, so this and showLoading must not run before loadData.
        progressBar.setVisibility(View.GONE);
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    // resets the effect on the last focused item
    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        // focusedView is the row stored by the last onItemSelected or onReviseFocusFollow.
        effectBridge.setUnFocusView(focusedView);

    }

    // enlarges the item and remembers it
    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        // Scales the row to 1.1 times its size and draws the frame around it; focusedView keeps it
        // so the next pre-selection can undo both.
        effectBridge.setFocusView(itemView, 1.1f);
        focusedView = itemView;
    }

    // enlarges the item and remembers it
    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
        // Does the same as onItemSelected, so the frame also follows focus when the list corrects
        // it.
        effectBridge.setFocusView(itemView, 1.1f);
        focusedView = itemView;
    }
}
