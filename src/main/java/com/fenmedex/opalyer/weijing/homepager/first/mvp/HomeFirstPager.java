/*
 * A fragment showing two horizontally scrolling two-row game grids under a shared focus highlight.
 * loadData looks up the views and configures both grids, then asks HallPresenter to load. When the
 * callback fires on the worker thread, it hops to the UI thread, shows an alert if nothing loaded,
 * and builds both grids. The main grid takes its data from the application's localGameManager; the
 * second grid binds the presenter's live list. Selection callbacks from both grids move the one
 * effectBridge highlight and track the focused item, and clicks open GameDetailActivity for the
 * chosen game.
 */
package com.fenmedex.opalyer.weijing.homepager.first.mvp;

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

import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.Root.ToastUtil;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.business.ActivityLauncher;
import com.fenmedex.opalyer.weijing.business.base.view.BaseV4Fragment;
import com.fenmedex.opalyer.weijing.business.gamedetail.mvp.GameDetailActivity;
import com.fenmedex.opalyer.weijing.util.screen.ScreenUtil;
import com.fenmedex.opalyer.weijing.homepager.first.adapter.GameListAdapter;
import com.fenmedex.opalyer.weijing.homepager.first.data.DGameTvData;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HomeFirstPager extends BaseV4Fragment 
        implements HomeView,RecyclerViewTV.OnItemListener{
    /**
     * The last highlighted item; onItemPreSelected un-highlights it before the next item is
     * highlighted.
     */
    private View focusedView;
    /**
     * -1 until the first selection; refreshMainList hands it to the main adapter.
     */
    private int focusedPosition;
    private HallPresenter presenter;
    private GameListAdapter mainAdapter;
    private GeneralAdapter mainWrapperAdapter;

    private RecyclerViewBridge effectBridge;

    private RecyclerViewTV mainRecyclerView;
    private MainUpView mainUpView;

    private TextView titleText ;
    private MaterialProgressBar mainLoadMoreBar;


    RecyclerViewTV secondRecyclerView;
    GeneralAdapter secondWrapperAdapter;
    MaterialProgressBar secondLoadMoreBar;
    GameListAdapter secondAdapter;
    ImageView leftArrow;
    ImageView rightArrow;

    /**
     * The main grid's data; null until setupMainList assigns it.
     */
    List<DGameTvData> gameList;
    int pageIndex = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCAgent.onEvent(getContext(),"first page");
        presenter = new HallPresenter();
        presenter.attachView(this);
        // -1 marks that nothing has been selected yet.
        focusedPosition = -1;
        tag = "HomeFirstPager";
    }

    @Override
    protected void inflateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.first_recyclerview_h,null);
    }

    @Override
    protected void loadData() {
        // Must run first: initMainList and initSecondList use effectBridge, titleText, the arrows
        // and both RecyclerViewTVs, which initMainViews looks up.
        initMainViews();
        initMainList();
        initSecondList();
        if(presenter != null) {
            presenter.loadGames(new BaseV4Fragment.Callback() {
                @Override
                public void onReady() {
                    // The callback arrives on HallPresenter's io thread, so view work is posted
                    // with runOnUiThread; this assumes the context is an Activity, and a null
                    // context means the fragment is detached.
                    if(getContext() != null) {
                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the runnable runs later, and the fragment
                                // can detach in between.
                                if(getContext() == null) {
                                    Logger2.debug(tag,"CONTEXT IS NULL!");
                                    return;
                                }
                                // Because the presenter puts a null after each game, size < 1
                                // means zero games; the alert is informational and setup still
                                // proceeds, so both grids then show empty.
                                if(presenter.getGames() == null||presenter.getGames().size()<1){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setIcon(R.mipmap.ic_launcher);
                                    builder.setTitle("提示");
                                    builder.setMessage("网络连接失败，请检查您的网络");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int i) {
                                        }
                                    });
                                    builder.show();
                                }
                                // Both grids get their layout managers and adapters only here,
                                // after loading; until then mainWrapperAdapter is null, and
                                // refreshMainList skips its work.
                                setupMainList(0);
                                setupSecondList(0);
                            }
                        });
                    } else {
                        Logger2.debug(tag,"CONTEXT IS NULL!");
                    }
                }
            });
        } else {
            Logger2.debug(tag,"hallPresenter is null!");
        }
    }

    private void initMainViews() {
        mainRecyclerView = (RecyclerViewTV) rootView.findViewById(R.id.recyclerView);
        mainUpView = (MainUpView) rootView.findViewById(R.id.mainUpView1);
        mainUpView.setEffectBridge(new RecyclerViewBridge());
        // The bridge is read back from mainUpView so that the same instance both draws the
        // highlight and receives the focus calls below.
        effectBridge = (RecyclerViewBridge) mainUpView.getEffectBridge();
        effectBridge.setUpRectResource(R.drawable.xml_custom_cursor);
        titleText = (TextView) rootView.findViewById(R.id.title_tv);;
        mainLoadMoreBar = (MaterialProgressBar) rootView.findViewById(R.id.load_more_pb);
        secondRecyclerView = (RecyclerViewTV) rootView.findViewById(R.id.recyclerView_1);;
        secondLoadMoreBar = (MaterialProgressBar) rootView.findViewById(R.id.load_more_pb_1);
        leftArrow = (ImageView) rootView.findViewById(R.id.tuijian_left);
        rightArrow = (ImageView) rootView.findViewById(R.id.tuijian_right);
        mainUpView.setOnFocusChangeListener(focusChangeListener);
    }

    private void initSecondList() {
        float density = getResources().getDisplayMetrics().density;
        // Each dimension resource is multiplied by the screen density; left and right use w_45,
        // and top and bottom use h_40. initMainList sets the same rectangle on the same bridge, so
        // whichever runs last changes nothing.
        RectF rectF = new RectF(AppUtil.getDimenRes(getContext(), R.dimen.w_45)*density, AppUtil.getDimenRes(getContext(), R.dimen.h_40)*density, AppUtil.getDimenRes(getContext(), R.dimen.w_45)*density, AppUtil.getDimenRes(getContext(), R.dimen.h_40)*density);
        effectBridge.setDrawUpRectPadding(rectF);
        // Both grids report to this fragment, so one highlight follows focus across them.
        secondRecyclerView.setOnItemListener(this);
        secondRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManagerTV gm = (GridLayoutManagerTV) recyclerView.getLayoutManager();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        secondRecyclerView.setOnItemClickListener(new RecyclerViewTV.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
                // Indexes the presenter's list, the same object secondAdapter was given, so click
                // positions match bound positions.
                if (position >= 0 && position < presenter.getGames().size()) {

                    DGameTvData gameTvData = presenter.getGames().get(position);

                    openGameDetail(gameTvData.gindex, gameTvData.gname);
                }
            }
        });

    }

    private void initMainList() {
        float density = getResources().getDisplayMetrics().density;
        RectF rectF = new RectF(AppUtil.getDimenRes(getContext(), R.dimen.w_45)*density, AppUtil.getDimenRes(getContext(), R.dimen.h_40)*density, AppUtil.getDimenRes(getContext(), R.dimen.w_45)*density, AppUtil.getDimenRes(getContext(), R.dimen.h_40)*density);
        effectBridge.setDrawUpRectPadding(rectF);
        mainRecyclerView.setOnItemListener(this);
        mainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManagerTV gm = (GridLayoutManagerTV) recyclerView.getLayoutManager();

                Logger2.debug("DSDS","onScrollStateChanged");
                // Arrows update only when scrolling stops: the right one hides when the last item
                // is visible, and the left one hides when item 0 is first visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(isAtEnd(gm,recyclerView))
                        rightArrow.setVisibility(View.INVISIBLE);
                    else
                        rightArrow.setVisibility(View.VISIBLE);


                    if(isAtStart(gm,recyclerView))
                        leftArrow.setVisibility(View.INVISIBLE);
                    else
                        leftArrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


            }
        });
        mainRecyclerView.setOnItemClickListener(new RecyclerViewTV.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
                // Indexes gameList, the same object mainAdapter binds, so positions line up.
                if (position >= 0 && position < gameList.size()) {

                    DGameTvData gameTvData = gameList.get(position);

                    openGameDetail(gameTvData.gindex, gameTvData.gname);
                }
            }
        });

        titleText.setText("精品推荐");

    }
    /**
     * True only when children are laid out, the last visible position is the last index, and the
     * grid is idle: with 10 items, last visible 9 gives true, 8 gives false; an empty grid gives
     * false.
     */
    public boolean isAtEnd(GridLayoutManagerTV layoutManager,RecyclerView rv){
        int pos = layoutManager.findLastVisibleItemPosition();
        int numItem = layoutManager.getChildCount();
        int totalItem = layoutManager.getItemCount();
        int state = rv.getScrollState();
        return (numItem > 0) &&  (pos == totalItem -1) && ( state == RecyclerView.SCROLL_STATE_IDLE);
    }
    /**
     * True when children exist and position 0 is the first visible; unlike isAtEnd, the scroll
     * state is not checked.
     */
    public boolean isAtStart(GridLayoutManagerTV layoutManager,RecyclerView rv){
        int pos = layoutManager.findFirstVisibleItemPosition();
        int numItem = layoutManager.getChildCount();

        return (numItem > 0) && (pos == 0);
    }
    private void setupMainList(int type) {
        // Span count 2; loadData passes type 0, which in RecyclerView's orientation constants is
        // HORIZONTAL, giving two rows that scroll sideways.
        GridLayoutManagerTV layoutManager = new GridLayoutManagerTV(getContext(),2);
        layoutManager.setOrientation(type);
        mainRecyclerView.setLayoutManager(layoutManager);
        mainRecyclerView.setFocusable(false);
        // Tile width is screen width / 4.1: a 1920-pixel screen gives 468, and GameListAdapter
        // derives a height of 261 from that.
        mainAdapter = new GameListAdapter(getContext(),(int)(ScreenUtil.getScreenWidth(getContext())/4.1f));
        // Comes from the application object rather than the presenter, so the main grid does not
        // show what loadGames fetched.
        gameList = ((MyApplication)getContext().getApplicationContext()).localGameManager.getGameList();
        mainAdapter.setGames(gameList);

        mainWrapperAdapter = new GeneralAdapter(mainAdapter);
        mainRecyclerView.setAdapter(mainWrapperAdapter);
        mainRecyclerView.setSelectedItemOffset(111,111);

        mainRecyclerView.setPagingableListener(new RecyclerViewTV.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
                // Paging only logs; no further items are requested.
                Logger2.debug("DSDS","onLoadMoreItems");
            }
        });
    }

    private void setupSecondList(int type){
        GridLayoutManagerTV layoutManager = new GridLayoutManagerTV(getContext(),2);
        layoutManager.setOrientation(type);
        secondRecyclerView.setLayoutManager(layoutManager);
        secondRecyclerView.setFocusable(false);
        // A wider tile than the main grid: 1920 / 3.09 gives 621, and the adapter derives a height
        // of 38*9 = 342.
        secondAdapter = new GameListAdapter(getContext(),(int)(ScreenUtil.getScreenWidth(getContext())/3.09f));
        // Passes the presenter's live list, so games it appends later show after a notify.
        secondAdapter.setGames(presenter.getGames());
        secondWrapperAdapter = new GeneralAdapter(secondAdapter);
        secondRecyclerView.setAdapter(secondWrapperAdapter);
        secondRecyclerView.setSelectedItemOffset(111,111);
        secondRecyclerView.setPagingableListener(new RecyclerViewTV.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
            }
        });
        // Posted so the default selection is applied after the adapter change has been handled;
        // index 2 is an even slot, which holds a game rather than an inserted null when at least
        // two games exist.
        secondRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                //set default select
                secondRecyclerView.setDefaultSelect(2);
            }
        });
    }
    @Override 
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        effectBridge.setUnFocusView(focusedView);
    }

    @Override 
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        // Passes 1.2f as the bridge's scale for the highlighted item, and remembers the item so
        // the next pre-select can un-highlight it.
        effectBridge.setFocusView(itemView, 1.2f);
        focusedPosition = position;
        focusedView = itemView;

    }

    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
        // Re-highlights the item the library reports, updating focusedView but not
        // focusedPosition.
        effectBridge.setFocusView(itemView, 1.2f);
        focusedView = itemView;
    }

    public void showToast(String msg) {
        ToastUtil.showToast(getContext(),msg);
    }

    /**
     * Called by HallPresenter.loadGames when a load is already running; it does nothing here.
     */
    public void onPageShown() {

    }

    /**
     * Attached to mainUpView in initMainViews; it only logs focus changes.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Log.d("DSDS","mainUpView1"+hasFocus);
        }
    };


    public void refreshMainList() {
        // Null until setupMainList runs, so an early refresh is skipped; notifyDataSetChanged
        // rebinds every main tile.
        if(mainWrapperAdapter != null){
            mainAdapter.setLayoutMode(focusedPosition);
            mainWrapperAdapter.notifyDataSetChanged();
        }
    }

    public void openGameDetail(String gindex,String gname){

        // Only gindex goes into the map that ActivityLauncher receives.
        HashMap<String, String> bodyData = new HashMap<>();
        bodyData.put("gindex",gindex);

        ActivityLauncher.launch(getContext(), GameDetailActivity.class,bodyData);

    }
}
