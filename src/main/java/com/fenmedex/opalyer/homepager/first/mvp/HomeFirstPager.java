/*
 * Builds a home page fragment with two horizontal RecyclerViewTV lists. gameRecyclerView shows the
 * application's localGameManager games, and recommendRecyclerView shows presenter.getGames().
 * onCreate creates and attaches a HomeFirstPresenter. loadData finds the views, wires the
 * listeners of both lists and registers a load callback; only when that callback fires, on the UI
 * thread, are the adapters created. An error dialog appears first if the presenter has no games.
 * Both lists send focus events to this fragment, which passes item views to one shared e instance,
 * records the selected position and shows or hides the arrow images when gameRecyclerView stops
 * scrolling.
 */
package com.fenmedex.opalyer.homepager.first.mvp;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmedex.opalyer.MyApplication;
import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.Root.ToastUtil;
import com.fenmedex.opalyer.Root.DimenUtil;
import com.fenmedex.opalyer.Root.log.AppLog;
import com.fenmedex.opalyer.business.ActivityLauncher;
import com.fenmedex.opalyer.business.base.view.BaseV4Fragment;
import com.fenmedex.opalyer.business.gamedetail.mvp.GameDetailActivity;
import com.fenmedex.opalyer.common.util.ScreenUtil;
import com.fenmedex.opalyer.homepager.first.adapter.HomeFirstAdapter;
import com.fenmedex.opalyer.homepager.first.data.DGameTvData;
import com.open.androidtvwidget.b.e;
import com.open.androidtvwidget.leanback.a.a_2;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HomeFirstPager extends BaseV4Fragment implements HomeFirstView, RecyclerViewTV.d_2 {

    private RecyclerViewTV gameRecyclerView;
    private MainUpView mainUpView;
    private e effectBridge;

    private HomeFirstAdapter gameAdapter;

    private TextView titleTv;
    private MaterialProgressBar loadMoreProgressBar;
    private a_2 leanbackAdapter;
    /**
     * Set to -1 in onCreate and updated only in b; either list can set it, since both register
     * this fragment, and refreshGameList passes it to gameAdapter.
     */
    private int selectedPosition;
    /**
     * Last view passed to b or c, handed back to effectBridge in a_; null until the first such
     * call.
     */
    private View focusedView;
    private HomeFirstPresenter presenter;

    RecyclerViewTV recommendRecyclerView;
    MaterialProgressBar recommendProgressBar;
    ImageView leftArrow;
    ImageView rightArrow;
    HomeFirstAdapter recommendAdapter;
    a_2 recommendLeanbackAdapter;
    /**
     * Assigned in setupGameList from localGameManager and read by the gameRecyclerView click
     * handler; null before the load callback runs.
     */
    List<DGameTvData> gameList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCAgent.onEvent(getContext(), "first page");
        presenter = new HomeFirstPresenter();
        presenter.attachView(this);
        selectedPosition = -1;
        // tag is inherited and serves as the log tag in the AppLog calls below.
        tag = "HomeFirstPager";
    }

    @Override
    protected void createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.first_recyclerview_h, null);
    }

    @Override
    protected void loadData() {
        // initViews must come first, since both list setups use effectBridge, titleTv and the
        // arrow views it looks up.
        initViews();
        initGameList();
        initRecommendList();
        if (presenter != null) {
            // Adapters are only created inside this callback, so both lists stay without adapters
            // until the presenter reports a load.
            presenter.setLoadCallback(new OnDataLoadedListener() {
                @Override
                public void onDataLoaded() {
                    // The callback can arrive after the fragment has lost its context; the host
                    // context is cast to Activity to reach runOnUiThread.
                    if (getContext() != null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the fragment can detach between posting
                                // the Runnable and running it.
                                if (getContext() == null) {
                                    AppLog.log(tag, "CONTEXT IS NULL!");
                                    return;
                                }
                                // A null or empty list shows the dialog; the empty button listener
                                // means the button only closes it, and setup still continues below
                                // with whatever the lists hold.
                                if (presenter.getGames() == null || presenter.getGames().size() < 1) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setIcon(R.mipmap.ic_launcher);
                                    builder.setTitle("提示");
                                    builder.setMessage("网络连接失败，请检查您的网络");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    builder.show();
                                }
                                setupGameList(GridLayoutManagerTV.HORIZONTAL);
                                setupRecommendList(GridLayoutManagerTV.HORIZONTAL);
                            }
                        });
                    } else {
                        AppLog.log(tag, "CONTEXT IS NULL!");
                    }
                }
            });
        } else {
            AppLog.log(tag, "hallPresenter is null!");
        }

    }


    private void initViews() {
        gameRecyclerView = (RecyclerViewTV) rootView.findViewById(R.id.recyclerView);
        mainUpView = (MainUpView) rootView.findViewById(R.id.mainUpView1);
        mainUpView.setEffectBridge(new e());
        effectBridge = (e) mainUpView.getEffectBridge();
        effectBridge.a(R.drawable.xml_custom_cursor);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        loadMoreProgressBar = (MaterialProgressBar) rootView.findViewById(R.id.load_more_pb);

        recommendRecyclerView = (RecyclerViewTV) rootView.findViewById(R.id.recyclerView_1);
        recommendProgressBar = (MaterialProgressBar) rootView.findViewById(R.id.load_more_pb_1);
        leftArrow = (ImageView) rootView.findViewById(R.id.tuijian_left);
        rightArrow = (ImageView) rootView.findViewById(R.id.tuijian_right);

        // focusListener is an instance field initializer, so it already exists here even though it
        // is declared further down.
        mainUpView.setOnFocusChangeListener(focusListener);
    }

    /**
     * Only logs focus changes of mainUpView.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d("DSDS", "mainUpView1" + hasFocus);
        }
    };

    private void initRecommendList() {
        float density = getResources().getDisplayMetrics().density;
        RectF rectF = new RectF(DimenUtil.getDimension(getContext(), R.dimen.w_45) * density,
                DimenUtil.getDimension(getContext(), R.dimen.h_40) * density,
                DimenUtil.getDimension(getContext(), R.dimen.w_45) * density,
                DimenUtil.getDimension(getContext(), R.dimen.h_40) * density);
        // Same rectangle and density scaling as in initGameList, passed to the shared effectBridge
        // again.
        effectBridge.a(rectF);
        recommendRecyclerView.setOnItemListener(this);
        recommendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Neither scroll callback of the recommend list does any work beyond reading the
                // layout manager and calling super.
                GridLayoutManagerTV layoutManager = (GridLayoutManagerTV) recyclerView.getLayoutManager();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recommendRecyclerView.setOnItemClickListener(new RecyclerViewTV.c_2() {
            @Override
            public void a(RecyclerViewTV parent, View itemView, int position) {
                // Clicks on this list index into presenter.getGames(), the list its adapter
                // received in setupRecommendList, and cast each element to DGameTvData.
                if (position >= 0 && position < presenter.getGames().size()) {
                    DGameTvData data = (DGameTvData) presenter.getGames().get(position);
                    openGameDetail(data.gindex, data.gname);
                }
            }
        });
    }

    private void initGameList() {
        float density = getResources().getDisplayMetrics().density;
        RectF rectF = new RectF(DimenUtil.getDimension(getContext(), R.dimen.w_45) * density,
                DimenUtil.getDimension(getContext(), R.dimen.h_40) * density,
                DimenUtil.getDimension(getContext(), R.dimen.w_45) * density,
                DimenUtil.getDimension(getContext(), R.dimen.h_40) * density);
        effectBridge.a(rectF);
        gameRecyclerView.setOnItemListener(this);
        gameRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManagerTV layoutManager = (GridLayoutManagerTV) recyclerView.getLayoutManager();
                AppLog.log("DSDS", "onScrollStateChanged");
                // Once scrolling stops, hide the arrow on a side whose end is already visible
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // These arrows are toggled by gameRecyclerView's position; with no laid-out
                    // children both checks return false, so both arrows become VISIBLE.
                    if (isLastItemVisible(layoutManager, recyclerView)) {
                        rightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                    if (isFirstItemVisible(layoutManager, recyclerView)) {
                        leftArrow.setVisibility(View.INVISIBLE);
                    } else {
                        leftArrow.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        gameRecyclerView.setOnItemClickListener(new RecyclerViewTV.c_2() {
            @Override
            public void a(RecyclerViewTV parent, View itemView, int position) {
                // The bounds check skips positions outside gameList, such as -1 or its size.
                if (position >= 0 && position < gameList.size()) {
                    DGameTvData data = gameList.get(position);
                    openGameDetail(data.gindex, data.gname);
                }
            }
        });
        titleTv.setText("精品推荐");
    }


    /**
     * True only when children are laid out, the last visible position is the last item and the
     * list is idle; with 10 items, a last visible position of 9 gives true and 8 gives false.
     */
    public boolean isLastItemVisible(GridLayoutManagerTV layoutManager, RecyclerView recyclerView) {
        final int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        final int childCount = layoutManager.getChildCount();
        final int itemCount = layoutManager.getItemCount();
        final int scrollState = recyclerView.getScrollState();
        return childCount > 0 && lastItemPosition == itemCount - 1 && scrollState == 0;
    }

    /**
     * True when children are laid out and position 0 is the first visible one; an empty list gives
     * false.
     */
    public boolean isFirstItemVisible(GridLayoutManagerTV layoutManager, RecyclerView recyclerView) {
        final int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        final int childCount = layoutManager.getChildCount();
        return childCount > 0 && firstItemPosition == 0;
    }

    private void setupGameList(int orientation) {
        // A span count of 2 with the orientation passed from the load callback, always HORIZONTAL
        // there.
        GridLayoutManagerTV layoutManager = new GridLayoutManagerTV(getContext(), 2);
        layoutManager.setOrientation(orientation);
        gameRecyclerView.setLayoutManager(layoutManager);
        gameRecyclerView.setFocusable(false);


        // Item width is the screen width over 4.1, truncated: 1920 gives 468 (468.29).
        gameAdapter = new HomeFirstAdapter(getContext(), (int) (ScreenUtil.getScreenWidth(getContext()) / 4.1f));
        // The list comes from the application's localGameManager, not from the presenter, and is
        // kept in gameList for the click handler.
        gameList = ((MyApplication) getContext().getApplicationContext()).localGameManager.getGames();
        gameAdapter.setGames(gameList);
        leanbackAdapter = new a_2(gameAdapter);
        gameRecyclerView.setAdapter(leanbackAdapter);
        gameRecyclerView.setSelectedItemOffset(111, 111);
        // Paging here only logs; no further games are loaded.
        gameRecyclerView.setPagingableListener(new RecyclerViewTV.e() {
            @Override
            public void a() {
                AppLog.log("DSDS", "onLoadMoreItems");
            }
        });
    }

    private void setupRecommendList(int orientation) {
        GridLayoutManagerTV layoutManager = new GridLayoutManagerTV(getContext(), 2);
        layoutManager.setOrientation(orientation);
        recommendRecyclerView.setLayoutManager(layoutManager);
        recommendRecyclerView.setFocusable(false);


        // Wider items than the game list: 1920 / 3.09 gives 621 after truncation.
        recommendAdapter = new HomeFirstAdapter(getContext(), (int) (ScreenUtil.getScreenWidth(getContext()) / 3.09f));
        recommendAdapter.setGames(presenter.getGames());
        recommendLeanbackAdapter = new a_2(recommendAdapter);
        recommendRecyclerView.setAdapter(recommendLeanbackAdapter);
        recommendRecyclerView.setSelectedItemOffset(111, 111);
        recommendRecyclerView.setPagingableListener(new RecyclerViewTV.e() {
            @Override
            public void a() {

            }
        });

        // post defers the selection to the UI thread's queue, so it runs after the adapter set
        // above is in place; it selects index 2.
        recommendRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                recommendRecyclerView.setDefaultSelect(2);
            }
        });
    }

    @Override
    public void a_(RecyclerViewTV parent, View itemView, int position) {
        // Hands back the view remembered by b or c, which is null if neither has run.
        effectBridge.a(focusedView);
    }

    @Override
    public void b(RecyclerViewTV parent, View itemView, int position) {
        effectBridge.a(itemView, 1.2f);
        // Only b records the position; c passes the view with the same 1.2f and remembers it
        // without touching selectedPosition.
        this.selectedPosition = position;
        this.focusedView = itemView;
    }

    @Override
    public void c(RecyclerViewTV parent, View itemView, int position) {
        effectBridge.a(itemView, 1.2f);
        this.focusedView = itemView;
    }

    public void showToast(String message) {
        ToastUtil.show(getContext(), message);
    }

    public void onLoadComplete() {

    }

    public void refreshGameList() {
        // gameAdapter and leanbackAdapter are created together in setupGameList, so this check
        // also guards gameAdapter; before the load callback it does nothing.
        if (leanbackAdapter != null) {
            gameAdapter.setSelectedPosition(selectedPosition);
            leanbackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only gindex goes into the launch parameters, under the key "gindex"; the same key is used by
     * the item clicks in TagGamesActivity.
     */
    public void openGameDetail(String gindex, String gname) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gindex", gindex);
        ActivityLauncher.start(getContext(), GameDetailActivity.class, params);
    }

    int pageIndex = 0;
}
