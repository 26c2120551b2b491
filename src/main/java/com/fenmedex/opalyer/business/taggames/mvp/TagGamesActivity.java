/*
 * Shows the games of one tag in a two-span horizontal RecyclerViewTV and opens a game's detail
 * screen when an item is clicked. onCreate reads the tag id, name and count from the intent and
 * hands the id and name to a TagGamesPresenter. It then inflates the layout, and loadData finds
 * the views, binds them and asks the presenter for games. The same request is repeated from the
 * list's paging callback. Focus callbacks pass item views to one shared e instance and remember
 * the latest in focusedView, while public methods let a caller refresh the list, toggle the
 * progress bar, show the empty tip or select the first item.
 */
package com.fenmedex.opalyer.business.taggames.mvp;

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

import com.fenmedex.opalyer.MyApplication;
import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.Root.DimenUtil;
import com.fenmedex.opalyer.Root.ToastUtil;
import com.fenmedex.opalyer.business.ActivityLauncher;
import com.fenmedex.opalyer.business.base.BaseBusinessActivity;
import com.fenmedex.opalyer.business.gamedetail.mvp.GameDetailActivity;
import com.fenmedex.opalyer.business.taggames.adapter.TagGamesAdapter;
import com.fenmedex.opalyer.business.taggames.data.GamesData;
import com.fenmedex.opalyer.common.util.ScreenUtil;
import com.open.androidtvwidget.b.e;
import com.open.androidtvwidget.leanback.a.a_2;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TagGamesActivity extends BaseBusinessActivity implements TagGamesView, RecyclerViewTV.c_2, RecyclerViewTV.d_2 {

    public RecyclerViewTV recyclerView;
    public TagGamesAdapter gameAdapter;
    /**
     * Created in onCreate on the calling thread's looper; selectFirstItem posts its delayed
     * selection here.
     */
    Handler handler;
    public MainUpView mainUpView;
    public LinearLayout contentLayout;
    private TagGamesPresenter presenter;
    /**
     * Last item view passed to b or c; null until one of them runs, and handed back to
     * effectBridge in a_.
     */
    private View focusedView;
    private e effectBridge;
    private a_2 leanbackAdapter;
    /**
     * tagId, tagName and gameCount come from the extras "tid", "tname" and "count", defaulting to
     * "" when a key is absent, and stay null when the intent has no extras at all.
     */
    private String tagId;
    private String tagName;
    private String gameCount;
    private TextView tipTv;
    private MaterialProgressBar loadMoreProgressBar;
    private TextView titleTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before anything can call selectFirstItem, so it is created first.
        handler = new Handler(Looper.myLooper());
        readIntentExtras();
        presenter = new TagGamesPresenter();
        presenter.attachView(this);
        // The tag info is read from the intent just above, so readIntentExtras must run before
        // this call.
        presenter.setTagInfo(tagId, tagName);
        // The argument is ignored; the layout must be inflated before loadData, whose initViews
        // looks up every view inside contentLayout.
        setLayout(null);
        loadData();
        // Without extras tagId is null, and the concatenation sends "tid:null".
        TCAgent.onEvent(this, "one tag", "tid:" + tagId);
    }

    private void readIntentExtras() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            tagId = data.getString("tid", "");
            tagName = data.getString("tname", "");
            gameCount = data.getString("count", "");
        }
    }


    @Override
    public void setLayout(View contentView) {
        LayoutInflater inflater = getLayoutInflater();
        // With a non-null root, inflate attaches the layout to the inherited container and returns
        // that container, so the lookup searches the newly attached views.
        contentLayout = (LinearLayout) inflater.inflate(R.layout.alone_tag_games, container)
                .findViewById(R.id.tag_game_main_ll);
    }

    @Override
    protected void loadData() {
        super.loadData();
        initViews();
        bindViews();
        // Views and the adapter are set up first, so the list already has an adapter bound to
        // presenter.getGames() when the load starts.
        presenter.loadGames(((MyApplication) getApplicationContext()).localGameManager, 4);
    }


    @Override
    protected void initViews() {
        super.initViews();
        mainUpView = ButterKnife.findById(contentLayout, R.id.mainUpView1);
        recyclerView = ButterKnife.findById(contentLayout, R.id.recyclerView);
        loadMoreProgressBar = ButterKnife.findById(contentLayout, R.id.load_more_pb);
        tipTv = ButterKnife.findById(contentLayout, R.id.tag_games_tip_tv);
        titleTv = ButterKnife.findById(contentLayout, R.id.tag_games_title_tv);

        // The tip starts hidden; only showEmptyTip makes it visible and hides the list.
        tipTv.setVisibility(View.GONE);

        // The e instance is read back through getEffectBridge, so effectBridge is the exact object
        // the MainUpView holds; it must be set here before bindViews and setupRecyclerView use it.
        mainUpView.setEffectBridge(new e());
        effectBridge = (e) mainUpView.getEffectBridge();
        effectBridge.a(R.drawable.xml_custom_cursor);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Uses full-width parentheses, so name "X" and count "12" give "X（12）"; null fields render
        // as "null".
        titleTv.setText(tagName + "（" + gameCount + "）");

        float density = getResources().getDisplayMetrics().density;
        // Each DimenUtil value is multiplied by the display density, so at density 1.5 a value of
        // 30 becomes 45; left and right both use w_45, top and bottom both use h_40.
        RectF rectF = new RectF(DimenUtil.getDimension(this, R.dimen.w_45) * density,
                DimenUtil.getDimension(this, R.dimen.h_40) * density,
                DimenUtil.getDimension(this, R.dimen.w_45) * density,
                DimenUtil.getDimension(this, R.dimen.h_40) * density);
        effectBridge.a(rectF);
        // This activity implements both listener interfaces, so focus events arrive in a_, b and
        // c, and clicks arrive in a.
        recyclerView.setOnItemListener(this);
        recyclerView.setOnItemClickListener(this);
        setupRecyclerView(GridLayoutManagerTV.HORIZONTAL);
        tipTv.setOnClickListener(this);
    }

    private void setupRecyclerView(int orientation) {
        GridLayoutManagerTV layoutManager = new GridLayoutManagerTV(this, 2);
        layoutManager.setOrientation(orientation);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);


        // Item width is a quarter of the screen width, truncated: 1920 gives 480 and 1366 gives
        // 341 (341.5 truncated).
        gameAdapter = new TagGamesAdapter(this, (int) (ScreenUtil.getScreenWidth(this) / 4.0f), effectBridge);
        // The adapter gets presenter.getGames() once; refreshGames later only notifies, so new
        // rows show only if the presenter fills that same list.
        gameAdapter.setGames(presenter.getGames());
        leanbackAdapter = new a_2(gameAdapter);
        recyclerView.setAdapter(leanbackAdapter);
        recyclerView.setSelectedItemOffset(111, 111);
        // Each paging callback repeats the loadData request with the same arguments.
        recyclerView.setPagingableListener(new RecyclerViewTV.e() {
            @Override
            public void a() {
                presenter.loadGames(((MyApplication) getApplicationContext()).localGameManager, 4);
            }
        });
    }


    @Override
    protected void onViewClick(int id) {
        super.onViewClick(id);
        if (id == tipTv.getId()) {

        }
    }

    @Override
    public void a_(RecyclerViewTV parent, View itemView, int position) {
        // Passes back the view remembered by b or c, which is null if neither has run yet.
        effectBridge.a(focusedView);
    }

    @Override
    public void b(RecyclerViewTV parent, View itemView, int position) {
        // b and c do the same work: pass the view with 1.1f to effectBridge.a and remember it for
        // a_.
        effectBridge.a(itemView, 1.1f);
        this.focusedView = itemView;
    }

    @Override
    public void c(RecyclerViewTV parent, View itemView, int position) {
        effectBridge.a(itemView, 1.1f);
        this.focusedView = itemView;
    }

    @Override
    public void a(RecyclerViewTV parent, View itemView, int position) {
        // The bounds check skips positions such as -1 or getGames().size(), which would otherwise
        // throw on get.
        if (position >= 0 && position < presenter.getGames().size()) {
            // The element is cast to GamesData, and String.valueOf turns gindex into the single
            // "gindex" launch parameter.
            String gindex = String.valueOf(((GamesData) presenter.getGames().get(position)).gindex);
            HashMap<String, String> params = new HashMap<>();
            params.put("gindex", gindex);
            ActivityLauncher.start(this, GameDetailActivity.class, params);
        }
    }

    public void refreshGames() {
        // leanbackAdapter is only created in setupRecyclerView, so a call before loadData is a
        // no-op.
        if (leanbackAdapter != null) {
            leanbackAdapter.notifyDataSetChanged();
        }
    }

    public void selectFirstItem() {
        // Selection of item 0 runs on handler's looper 500 ms after this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setDefaultSelect(0);
            }
        }, 500);
    }

    public void showToast(String message) {
        ToastUtil.show(this, message);
    }

    public void showEmptyTip() {
        tipTv.setText("暂时没有数据，尝试按 \"back\" 上一页或者 \"ok\" 重新加载");
        tipTv.setVisibility(View.VISIBLE);
        // The list is hidden so only the tip shows.
        recyclerView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        // loadMoreProgressBar is only set in initViews, so calls before that do nothing;
        // recyclerView is set alongside it and is told that the load-more pass has finished.
        if (loadMoreProgressBar != null) {
            loadMoreProgressBar.setVisibility(View.GONE);
            recyclerView.setOnLoadMoreComplete();
        }
    }

    public void showLoading() {
        if (loadMoreProgressBar != null) {
            loadMoreProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
