/*
 * Screen that shows the games of one tag in a two-span TV grid and opens a game's detail page when
 * an item is clicked. onCreate reads the tag id, name and count from the intent extras, creates
 * and attaches a TagGamesPresenter, and inflates the layout. loadData then binds the views, builds
 * the grid and asks the presenter for the first load. The presenter fills its games list and calls
 * back showLoading, hideLoading, initToolbar, selectFirstItem, showEmptyTip and showToast. Focus
 * moves are mirrored by a RecyclerViewBridge cursor that scales the focused item and keeps it in
 * selectedView so the next move can unfocus it.
 */
package com.fenmedex.opalyer.weijing.business.taggames.mvp;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.Root.ToastUtil;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.business.ActivityLauncher;
import com.fenmedex.opalyer.weijing.business.base.BaseBusinessActivity;
import com.fenmedex.opalyer.weijing.business.gamedetail.mvp.GameDetailActivity;
import com.fenmedex.opalyer.weijing.business.taggames.adapter.TagGamesAdapter;
import com.fenmedex.opalyer.weijing.util.screen.ScreenUtil;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TagGamesActivity extends BaseBusinessActivity
                                implements TagGamesView ,
                                            RecyclerViewTV.OnItemClickListener ,
                                            RecyclerViewTV.OnItemListener{

    /**
     * Root of the inflated content; initView looks up every child view under it, so setLayout must
     * run first.
     */
    public LinearLayout rootLayout;

    private TagGamesPresenter presenter ;

    // TV适配器.
    private GeneralAdapter leanbackAdapter;

    /**
     * 内容recycler
     */
    public RecyclerViewTV recyclerView;

    public MainUpView mainUpView;

    /**
     * Last item given focus; it is null until the first selection and is passed to setUnFocusView
     * on the next pre-select.
     */
    private View selectedView;
    /**
     * Read back from mainUpView in initView, so initListeners and the focus callbacks need
     * initView to have run.
     */
    private RecyclerViewBridge effectBridge;
    private MaterialProgressBar loadMorePb ;

    public TagGamesAdapter gridAdapter ;

    private TextView tipTv ;

    /**
     * Set from the "tid", "tname" and "count" extras; they stay null when the intent has no
     * extras.
     */
    private String tagId ;
    private String tagName ;
    private String gameCount ;

    private TextView titleTv ;

    /**
     * Bound to the looper of the thread running onCreate; used only to post the delayed first
     * selection.
     */
    Handler handler;

    private void initArguments(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys fall back to an empty string.
            tagId = bundle.getString("tid", "");
            tagName = bundle.getString("tname", "");
            gameCount = bundle.getString("count", "");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info("DSDS" ,"TagGamesActivity onCreate");
        handler = new Handler(Looper.myLooper());
        initArguments();
        presenter = new TagGamesPresenter();
        presenter.attachView(this);

        // Tag info must reach the presenter before loadData calls loadGames, which looks up the
        // cache by the tag id.
        presenter.setTagInfo(tagId , tagName);

        // The argument is ignored; the layout goes into the inherited container.
        setLayout(null);

        loadData();

        // Reports an analytics event labelled with the tag id.
        TCAgent.onEvent(this,"one tag" , "tid:"+tagId);
    }

    @Override
    public void setLayout(View v) {
        LayoutInflater inflater = getLayoutInflater();
        // With a non-null root, inflate attaches the layout to container and returns container, in
        // which the main LinearLayout is then found.
        View contentView = inflater.inflate(R.layout.alone_tag_games, container);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.tag_game_main_ll);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Order matters: views are bound, then the grid and listeners are built, and only then is
        // the first load requested, because the presenter's callbacks touch these views.
        initView();

        initListeners();

        presenter.loadGames(((MyApplication)getApplicationContext()).localGameManager , 4 );
    }

    @Override
    protected void initView() {
        super.initView();
        mainUpView = ButterKnife.findById(rootLayout, R.id.mainUpView1);
        recyclerView = ButterKnife.findById(rootLayout, R.id.recyclerView);
        loadMorePb = ButterKnife.findById(rootLayout, R.id.load_more_pb);
        tipTv = ButterKnife.findById(rootLayout, R.id.tag_games_tip_tv);
        titleTv = (TextView) ButterKnife.findById(rootLayout, R.id.tag_games_title_tv);
        tipTv.setVisibility(View.GONE);
        // Installs a new bridge and reads it back as RecyclerViewBridge, so every later focus call
        // goes through this instance.
        mainUpView.setEffectBridge(new RecyclerViewBridge());
        effectBridge = (RecyclerViewBridge) mainUpView.getEffectBridge();
        effectBridge.setUpRectResource(R.drawable.xml_custom_cursor);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Shows the name with the count from the extras in full-width brackets, e.g. "name（12）";
        // the number does not come from the loaded list.
        titleTv.setText(tagName+"（"+gameCount+"）");
        float density = getResources().getDisplayMetrics().density;

        // RectF takes left, top, right, bottom: w_45 pads left and right, h_40 pads top and
        // bottom, each multiplied by the display density.
        RectF rectF =new RectF(AppUtil.getDimenRes(this,R.dimen.w_45)* density,
                AppUtil.getDimenRes(this,R.dimen.h_40)* density,
                AppUtil.getDimenRes(this,R.dimen.w_45)* density,
                AppUtil.getDimenRes(this,R.dimen.h_40)* density
        );
        effectBridge.setDrawUpRectPadding(rectF);

        recyclerView.setOnItemListener(this);
        recyclerView.setOnItemClickListener(this);
        // Builds the grid with orientation 0; it creates the adapter from effectBridge, so it must
        // follow initView.
        isLightColor(0);
        tipTv.setOnClickListener(this);
    }
    private void isLightColor(int orientation) {
        // Two spans; the caller passes 0, which is RecyclerView's HORIZONTAL value.
        final GridLayoutManagerTV managerTV = new GridLayoutManagerTV(this, 2);
        managerTV.setOrientation(orientation); // 设置方向.
        recyclerView.setLayoutManager(managerTV);
        // The list itself takes no focus, so focus goes to its items.
        recyclerView.setFocusable(false);

        // A quarter of the screen width truncated to int, e.g. 1920 px gives 480.
        int dimens = (int) (ScreenUtil.getScreenWidth(this) / 4f);
        gridAdapter = new TagGamesAdapter(this, dimens, effectBridge);
        // Passes in the presenter's games list; the presenter later appends to that list and calls
        // initToolbar to refresh the grid.
        gridAdapter.setGames(presenter.getGames());

        // 设置适配器.
        leanbackAdapter = new GeneralAdapter(gridAdapter);
        recyclerView.setAdapter(leanbackAdapter);

        recyclerView.setSelectedItemOffset(111,111);

        // Every load-more request goes back to the presenter, whose loading flag and end-of-data
        // check decide whether it runs or only shows a toast.
        recyclerView.setPagingableListener(new RecyclerViewTV.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
                presenter.loadGames(((MyApplication)getApplicationContext()).localGameManager , 4 );
            }
        });
    }
    @Override
    protected void onClickView(int viewID) {
        super.onClickView(viewID);
        if(viewID == tipTv.getId()){

        }
    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        // Passes back the view stored by onItemSelected or onReviseFocusFollow.
        effectBridge.setUnFocusView(selectedView);
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        // Moves the cursor onto the item at a scale of 1.1 and records it so the next pre-select
        // can release it.
        effectBridge.setFocusView(itemView,1.1f);
        selectedView = itemView;
    }

    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
        effectBridge.setFocusView(itemView,1.1f);
        // Same as onItemSelected: the item is recorded as selectedView.
        selectedView = itemView;
    }

    @Override
    public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
        Logger2.info("DSDS" ,"TagGamesActivity onItemClick");

        // Bounds are checked against the presenter's list, which also holds any null padding slots
        // added on the first load.
        if(position >= 0 && position < presenter.getGames().size()){
            String gindex = String.valueOf(presenter.getGames().get(position).gindex);

            HashMap<String, String> extraBundle = new HashMap<>();
            Logger2.info("DSDS" ,"GameDetailUtily.GINDEX : gindex gindex : "+gindex);
            // The detail screen receives the game id under the key "gindex".
            extraBundle.put("gindex", gindex);
            ActivityLauncher.launch(this, GameDetailActivity.class, extraBundle);
        }
    }

    /**
     * Refreshes the whole grid after the presenter appends games; it does nothing before
     * isLightColor has built the adapter.
     */
    public void initToolbar() {
        if (leanbackAdapter != null) {
            leanbackAdapter.notifyDataSetChanged();
        }
    }

    public void selectFirstItem(){
        // Waits 500 ms on the onCreate handler, then selects position 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setDefaultSelect(0);
            }
        }, 500);
    }
    public void showToast(String data) {
        ToastUtil.showToast(this, data);
    }

    public void showEmptyTip(){
        tipTv.setText("暂时没有数据，尝试按 \"back\" 上一页或者 \"ok\" 重新加载");
        // Replaces the grid with the tip; the presenter calls this when the first load finds no
        // games.
        tipTv.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        // Guarded by loadMorePb, so before initView it skips both hiding the bar and telling the
        // list that load-more has finished.
        if (loadMorePb != null) {
            loadMorePb.setVisibility(View.GONE);
            recyclerView.setOnLoadMoreComplete();
        }
    }

    public void showLoading() {
        // Same guard as hideLoading: nothing is shown before initView has bound the bar.
        if (loadMorePb != null) {
            loadMorePb.setVisibility(View.VISIBLE);
        }
    }
}
