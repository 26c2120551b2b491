/*
 * Shows the guide page as a recycler of tag cards, with a focus highlight, and opens a tag's game
 * list when a card is clicked. onCreate builds a GuidePresenter and attaches this fragment as its
 * view. initContent then sets up views, the highlight and the recycler, and asks the presenter to
 * load data. The presenter reports back through refresh, showProgress and hideProgress. The card
 * presenter shares the list returned by guidePresenter.getTags(), and click handling reads that
 * same source, so a position means the same tag in both places.
 */
package com.fenmedex.opalyer.homepager.guide.mvp;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.Root.DimenUtil;
import com.fenmedex.opalyer.business.ActivityLauncher;
import com.fenmedex.opalyer.business.base.view.BaseV4Fragment;
import com.fenmedex.opalyer.business.taggames.mvp.TagGamesActivity;
import com.fenmedex.opalyer.common.screen.ScreenUtil;
import com.fenmedex.opalyer.homepager.guide.adatper.TagRecyclerViewPresenter;
import com.fenmedex.opalyer.homepager.guide.data.TagData;
import com.open.androidtvwidget.b.e;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * As RecyclerViewTV.d_2 it gets the item callbacks a_, b and c registered in initListeners.
 */
public class HomeGuide extends BaseV4Fragment implements GuideView, RecyclerViewTV.d_2 {
    private MaterialProgressBar progressBar;
    private RecyclerViewTV mChildrenRecyclerView;
    private GuidePresenter guidePresenter;
    private TagRecyclerViewPresenter presenter;
    private com.open.androidtvwidget.leanback.a.a_2 adapter;
    /**
     * The last view passed to b or c. It stays null until one of them runs.
     */
    private android.view.View focusView = null;
    private MainUpView mainUpView;
    private e effectBridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guidePresenter = new GuidePresenter();
        // Attached in onCreate, before initContent calls loadData, so results can reach this view.
        guidePresenter.attachView(this);

        TCAgent.onEvent(getContext(), "guide page");

    }

    @Override
    protected void createView(LayoutInflater layoutInflater) {
        // Inflated without a parent. The base class is assumed to read rootView afterwards.
        rootView = layoutInflater.inflate(R.layout.first_recyclerview_h_2, null);
    }

    @Override
    protected void initContent() {
        // Order matters: initListeners uses effectBridge and mChildrenRecyclerView from initViews,
        // and loadData runs last so refresh finds an adapter.
        initViews();
        initListeners();
        guidePresenter.loadData();
    }

    private void initViews() {
        progressBar = (MaterialProgressBar) rootView.findViewById(R.id.load_more_pb);
        mChildrenRecyclerView = (RecyclerViewTV) rootView.findViewById(R.id.recyclerView);
        mainUpView = (MainUpView) rootView.findViewById(R.id.mainUpView1);
        effectBridge = new e();
        mainUpView.setEffectBridge(effectBridge);
        // Reads the bridge back from mainUpView, so later calls use whatever instance the view
        // holds.
        effectBridge = (e) mainUpView.getEffectBridge();
        e mEffectBridge = effectBridge;
        mEffectBridge.a(R.drawable.xml_custom_cursor);
    }

    private void initListeners() {
        // Both factors are the same display density. With density 2 and a w_45 value of 45, left
        // and right become 90.
        float scale_w = this.getResources().getDisplayMetrics().density;
        float scale_h = this.getResources().getDisplayMetrics().density;
        float bord_w = DimenUtil.getDimen(getContext(), R.dimen.w_45);
        float bord_h = DimenUtil.getDimen(getContext(), R.dimen.h_40);
        // Left equals right and top equals bottom, so the same margin pair is set on both sides.
        RectF rectF = new RectF(bord_w * scale_w, bord_h * scale_h, bord_w * scale_w, bord_h * scale_h);
        effectBridge.a(rectF);

        mChildrenRecyclerView.setOnItemListener(this);
        setupRecycler(0);
        mChildrenRecyclerView.setOnItemClickListener(new RecyclerViewTV.c_2() {
            @Override
            public void a(RecyclerViewTV parent, android.view.View itemView, int position) {
                // Ignores clicks outside the current tag list, such as one arriving while the list
                // is empty.
                if (position < 0 || position >= guidePresenter.getTags().size()) {
                    return;
                }

                TagData data = guidePresenter.getTags().get(position);

                // Passes tid, tname and count to TagGamesActivity as string extras under these
                // keys.
                HashMap<String, String> params = new HashMap<>();
                params.put("tid",data.tid);
                params.put("tname",data.tname);
                params.put("count",data.game_count);

                ActivityLauncher.launch(getContext(), TagGamesActivity.class, params);
            }

        });
    }

    private void setupRecycler(int scrollMode) {
        // One span, so the grid behaves as a single line of cards.
        GridLayoutManagerTV gridLayoutManager = new GridLayoutManagerTV(getContext(), 1);
        gridLayoutManager.setOrientation(scrollMode);
        mChildrenRecyclerView.setLayoutManager(gridLayoutManager);
        mChildrenRecyclerView.setFocusable(false);
        // Cards are a quarter of the screen width. A 1920 pixel screen gives 480 wide and, through
        // the presenter, 270 high.
        int itemWidth = (int) (ScreenUtil.getScreenWidth(getContext()) / 4.0F);
        presenter = new TagRecyclerViewPresenter(getContext(), itemWidth);
        // Shares the presenter's list, so refresh only needs notifyDataSetChanged to show new
        // tags.
        presenter.setTags(guidePresenter.getTags());

        adapter = new com.open.androidtvwidget.leanback.a.a_2(presenter);
        mChildrenRecyclerView.setAdapter(adapter);
        mChildrenRecyclerView.setSelectedItemOffset(111, 111);
        mChildrenRecyclerView.setPagingableListener(new RecyclerViewTV.e() {
            @Override
            public void a() {


            }
        });
    }

    @Override
    public void refresh() {
        // adapter is only set in setupRecycler, so this check covers a refresh that arrives before
        // setup.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(android.view.View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(android.view.View.VISIBLE);
    }


    @Override
    public void a_(RecyclerViewTV parent, android.view.View itemView, int position) {
        // Sends the last focused view to the bridge. It is null if b or c has not run yet.
        this.effectBridge.a(focusView);
    }

    @Override
    public void b(RecyclerViewTV parent, android.view.View itemView, int position) {
        // Applies a 1.1 factor to the item and records it for a_.
        effectBridge.a(itemView, 1.1f);
        this.focusView = itemView;
    }

    @Override
    public void c(RecyclerViewTV parent, android.view.View itemView, int position) {
        // Does the same as b, with the same 1.1 factor, and also records the item.
        effectBridge.a(itemView, 1.1f);
        this.focusView = itemView;
    }


}
