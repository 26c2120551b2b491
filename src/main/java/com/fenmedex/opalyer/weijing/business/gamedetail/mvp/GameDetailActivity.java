/*
 * Shows one game's details on a TV screen and drives its download, pause, resume, delete and
 * launch. onCreate reads the game index from the intent, shows a loading layout and asks
 * GameDetailPresenter for the details. showGameDetail then either turns the loading screen into a
 * retry prompt, or swaps in the detail layout through loadData and fills it. The integer gameState
 * (0 not downloaded, 1 downloading or paused, 2 downloaded) picks the download button's label,
 * which buttons show, the left/right focus ring and what a click does. Download progress arrives
 * through a DownloadManager2 listener and is posted onto presenter.handler2, while a two-row
 * horizontal grid lists the local games stored for the same index.
 */
package com.fenmedex.opalyer.weijing.business.gamedetail.mvp;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenmedex.opalyer.engine.oplayer.GameLauncher;
import com.fenmedex.opalyer.weijing.Data.CallBack;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.Root.ToastUtil;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.Splash.data.QRCodeData;
import com.fenmedex.opalyer.weijing.image.ImageLoader2;
import com.fenmedex.opalyer.weijing.business.ActivityLauncher;
import com.fenmedex.opalyer.weijing.business.delete.GameDeleter;
import com.fenmedex.opalyer.weijing.business.delete.SimpleGameDeleter;
import com.fenmedex.opalyer.weijing.business.base.BaseBusinessActivity;
import com.fenmedex.opalyer.weijing.business.download.DownloadListener;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.business.download.cache.MapDownloadTask;
import com.fenmedex.opalyer.weijing.business.gamedetail.data.GamedetailData;
import com.fenmedex.opalyer.weijing.business.gamedetail.qrcode.QrCodeDialog;
import com.fenmedex.opalyer.weijing.business.localgame.LocalGameCache;
import com.fenmedex.opalyer.weijing.business.localgame.mvp.LocalGameActivity;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.screen.ScreenUtil;
import com.fenmedex.opalyer.weijing.util.common.ServerClock;
import com.fenmedex.opalyer.weijing.homepager.first.adapter.GameListAdapter;
import com.fenmedex.opalyer.weijing.homepager.first.data.DGameTvData;
import com.fenmedex.opalyer.weijing.homepager.first.mvp.HallPresenter;
import com.fenmedex.opalyer.weijing.homepager.first.mvp.HomeView;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 游戏详情页, 根据二维码的状态 来隐藏二维码按钮
 */
public class GameDetailActivity extends BaseBusinessActivity implements GameDetailView, HomeView, RecyclerViewTV.OnItemListener {
    /**
     * Null until initView runs on the detail layout, which is why onKeyDown checks it before
     * scrolling.
     */
    private ScrollView scrollView;


    /**
     * Detail-layout widgets, each looked up through loadingView in initView. They stay null while
     * only the loading layout is shown and are replaced each time showGameDetail calls loadData.
     */
    TextView gameNameTv;
    ImageView gameImageView;
    TextView authorNameTv;
    TextView wordNumTv;
    TextView sizeTv;
    TextView shareTv;
    TextView popularityTv;
    TextView updateTv;
    TextView statusTv;
    TextView buyTimesTv;
    TextView descriptionTv;
    TextView downloadProgressTv;
    TextView qrCodeTv;
    Button downloadButton;
    Button localGameButton;
    Button deleteButton;

    ProgressBar downloadProgressBar;

    RecyclerViewTV recyclerView; // 焦点容器
    MainUpView mainUpView; // 焦点框
    RecyclerViewBridge effectBridge; // 焦点框的特效
    MaterialProgressBar loadMoreProgressBar; // 加载更多的进度条
    Button backButton; // 返回按钮

    /**
     * Parsed from the "gindex" extra and left at 0 when that extra is missing or not a number;
     * used as the key into DownloadManager2, LocalGameCache and the local game list.
     */
    private int gameIndex;
    /**
     * Read from MyApplication in onCreate; an is_show value of "1" turns on the QR code text view
     * and the menu-key dialog.
     */
    private QRCodeData qrCodeData;

    /**
     * Created and attached in onCreate before the first load; it also holds the loaded
     * GamedetailData and the handler that download callbacks post to.
     */
    private GameDetailPresenter presenter;
    private String logTag = "GameDetailActivity";

    /**
     * Whatever layout was last passed to setLayout: first the loading layout, later the detail
     * layout, so every findById lookup in this class goes through this field.
     */
    private View loadingView;
    private ProgressBar loadingProgressBar;
    private TextView loadingTextView;
    /**
     * 0 offers "start download", 1 means a task exists (downloading or paused), 2 means downloaded
     * and launchable. It is read from DownloadManager2 at start and after deletes, set to 1 when a
     * download starts and to 2 on completion.
     */
    private int gameState = 0;

    /**
     * Handed to GameLauncher in startGame; both callbacks do nothing with the values they receive.
     */
    private CallBack.OnTotalFlowerListener totalFlowerListener = new CallBack.OnTotalFlowerListener() {
        @Override
        public void onSuccess(int money) {
        }

        @Override
        public void onFailed(int i) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the presenter loads, since the request and the initial gameState both
        // depend on the parsed index.
        readIntentData();

        // Inflating with the container as root attaches the layout and returns the container
        // itself, so findViewById fetches the inner loading layout; setLayout then clears the
        // container before passing that layout to the base class.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.game_detail_loading, container);
        layout = (LinearLayout) layout.findViewById(R.id.game_detail_loading);

        setLayout(layout);
        initLoadingViews();
        // Needed before the details arrive, because initView reads is_show when the detail layout
        // is built.
        qrCodeData = ((MyApplication) getApplication()).getQrCodeData();

        presenter = new GameDetailPresenter();
        presenter.attachView(this);
        // The index is sent as a string; after a bad extra this requests index 0.
        presenter.loadGameDetail(String.valueOf(gameIndex));

        // Reports a "game detail" analytics event to TCAgent with the index as its label.
        TCAgent.onEvent(GameDetailActivity.this, "game detail", String.valueOf(gameIndex));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Works only while loadingView is the loading layout, i.e. right after setLayout in onCreate;
     * it installs the custom indeterminate drawable and the initial loading text.
     */
    private void initLoadingViews() {
        loadingProgressBar = (ProgressBar) ButterKnife.findById(loadingView, R.id.game_detail_loading_pb);
        Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.xml_detail_loading);
        loadingProgressBar.setIndeterminateDrawable(drawable);
        loadingTextView = (TextView) ButterKnife.findById(loadingView, R.id.game_detail_loading_tv);
        loadingTextView.setText("加载中...");
    }


    /**
     * Turns the loading screen into a retry prompt: hides the spinner and tells the user to press
     * OK to reload or back to leave, which onKeyDown handles while gameDetailData is null.
     */
    public void initToolbar() {
        loadingProgressBar.setVisibility(View.GONE);
        loadingTextView.setText("按 \"ok\" 键重新加载或者\" back\" 键返回上个页面");
    }

    /**
     * Restores the spinner and loading text, then asks the presenter again for the same index.
     */
    private void reloadGame() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        loadingTextView.setText("加载中...");
        presenter.loadGameDetail(String.valueOf(gameIndex));
    }

    /**
     * With no extras, or a "gindex" that is empty or not an integer (Integer.valueOf("") throws
     * NumberFormatException), gameIndex and gameState keep their defaults of 0.
     */
    private void readIntentData() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                gameIndex = Integer.valueOf(bundle.getString("gindex", ""));
                gameState = DownloadManager2.getInstance().getDownloadState(gameIndex);
            }
        } catch (NumberFormatException e) {
            Logger2.info("DSDS", "GameDetailActivity getIntentData error");
            e.printStackTrace();
        }
    }

    /**
     * Every layout change passes through here: the container is emptied so the previous layout
     * (loading or an older detail layout) is dropped, and loadingView is pointed at the new one.
     */
    @Override
    public void setLayout(View view) {
        container.removeAllViews();
        super.setLayout(view);
        loadingView = view;
    }

    /**
     * Called from showGameDetail on every render, including re-renders after a delete or a
     * finished download, so the detail layout is inflated afresh and all widgets, listeners and
     * the grid are set up again. initView must follow setLayout because it finds views through
     * loadingView.
     */
    @Override
    protected void loadData() {
        super.loadData();
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.alone_game_detail, container);
        layout = (LinearLayout) layout.findViewById(R.id.game_detail_layout);
        setLayout(layout);

        initView();
        initListeners();
    }

    /**
     * The activity itself receives these clicks and onClickView tells them apart by view id; the
     * QR code view gets its listener in initView, and only when it is shown.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        downloadButton.setOnClickListener(this);
        localGameButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Looks up every detail widget through loadingView, which by now is the detail layout;
     * qrCodeData must be non-null here because is_show is read without a check.
     */
    @Override
    protected void initView() {
        super.initView();

        gameNameTv = (TextView) ButterKnife.findById(loadingView, R.id.game_name_tv);
        gameImageView = (ImageView) ButterKnife.findById(loadingView, R.id.game_detail_img);
        authorNameTv = (TextView) ButterKnife.findById(loadingView, R.id.game_author_name_tv);
        wordNumTv = (TextView) ButterKnife.findById(loadingView, R.id.game_word_num_tv);
        sizeTv = (TextView) ButterKnife.findById(loadingView, R.id.game_size_tv);
        shareTv = (TextView) ButterKnife.findById(loadingView, R.id.game_share_tv);
        popularityTv = (TextView) ButterKnife.findById(loadingView, R.id.game_pop_tv);
        updateTv = (TextView) ButterKnife.findById(loadingView, R.id.game_update_tv);
        statusTv = (TextView) ButterKnife.findById(loadingView, R.id.game_status_tv);
        buyTimesTv = (TextView) ButterKnife.findById(loadingView, R.id.game_buy_times_tv);
        descriptionTv = (TextView) ButterKnife.findById(loadingView, R.id.game_detail_text);
        downloadButton = (Button) ButterKnife.findById(loadingView, R.id.game_detail_down_bt);
        localGameButton = (Button) ButterKnife.findById(loadingView, R.id.game_detail_localgame);
        deleteButton = (Button) ButterKnife.findById(loadingView, R.id.game_detail_delete);
        downloadProgressBar = (ProgressBar) ButterKnife.findById(loadingView, R.id.game_detail_down_pb);
        downloadProgressTv = (TextView) ButterKnife.findById(loadingView, R.id.game_detail_down_tv);
        scrollView = (ScrollView) ButterKnife.findById(loadingView, R.id.scroll_view);
        qrCodeTv = (TextView) ButterKnife.findById(loadingView, R.id.qrcode_tv);
        // A hidden QR view is INVISIBLE rather than GONE, so it keeps its space in the layout, and
        // it gets no click listener.
        if (qrCodeData.is_show.equals("1")) {
            qrCodeTv.setVisibility(View.VISIBLE);
            qrCodeTv.setOnClickListener(this);
        } else {
            qrCodeTv.setVisibility(View.INVISIBLE);
        }

        recyclerView = (RecyclerViewTV) ButterKnife.findById(loadingView, R.id.recyclerView);
        mainUpView = (MainUpView) ButterKnife.findById(loadingView, R.id.mainUpView1);
        // The bridge is created here and read back with a cast, so effectBridge is the same
        // RecyclerViewBridge the focus frame draws with.
        mainUpView.setEffectBridge(new RecyclerViewBridge());
        effectBridge = (RecyclerViewBridge) mainUpView.getEffectBridge();
        // 设置焦点框的样式
        effectBridge.setUpRectResource(R.drawable.xml_custom_cursor);
        loadMoreProgressBar = (MaterialProgressBar) ButterKnife.findById(loadingView, R.id.load_more_pb); // 加载更多
        backButton = (Button) ButterKnife.findById(loadingView, R.id.back_button);


        // Needs recyclerView, mainUpView and effectBridge from above, so it runs after the
        // lookups.
        initRecyclerView();

        // When the local-games button loses focus and neither the delete button (if visible) nor
        // the download button holds focus, the grid's default selection is set to position 1.
        localGameButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (deleteButton != null && deleteButton.getVisibility() == View.VISIBLE) {
                        if (!deleteButton.hasFocus() && recyclerView != null) {
                            recyclerView.setDefaultSelect(1);
                        }
                    } else {
                        if (downloadButton != null && !downloadButton.hasFocus()) {
                            if (recyclerView != null) {
                                recyclerView.setDefaultSelect(1);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Dispatches by view id. For the download button the action depends on gameState: 0 checks
     * storage and creates a task, 1 toggles pause and resume, 2 launches the game.
     */
    @Override
    protected void onClickView(int id) {
        super.onClickView(id);
        if (id == downloadButton.getId()) {

            switch (gameState) {
                case 0:
                    // When storage is short nothing changes: no task is created and gameState
                    // stays 0.
                    if (!presenter.hasEnoughStorage(GameDetailActivity.this)) {
                        showToast("存储空间不足");
                        return;
                    }

                    showToast("开始下载");

                    // 刷新按钮显示
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    downloadProgressTv.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);

                    // With the delete button now visible it joins the left/right ring: back →
                    // download → delete → local games → grid → download, and back's left goes to
                    // the grid.
                    downloadButton.setNextFocusLeftId(R.id.back_button);
                    downloadButton.setNextFocusRightId(R.id.game_detail_delete);
                    deleteButton.setNextFocusLeftId(R.id.game_detail_down_bt);
                    deleteButton.setNextFocusRightId(R.id.game_detail_localgame);
                    localGameButton.setNextFocusLeftId(R.id.game_detail_delete);
                    localGameButton.setNextFocusRightId(R.id.recyclerView);
                    recyclerView.setNextFocusLeftId(R.id.game_detail_localgame);
                    recyclerView.setNextFocusRightId(R.id.game_detail_down_bt);
                    backButton.setNextFocusRightId(R.id.game_detail_down_bt);
                    backButton.setNextFocusLeftId(R.id.recyclerView);


                    // The bar spins while the task is set up; bindDownloadCallback below switches
                    // it back to determinate within the same click.
                    downloadProgressBar.setIndeterminate(true);
                    downloadProgressTv.setText("下载任务创建中...");

                    // 创建下载任务
                    MapDownloadTask task = new MapDownloadTask(presenter.getGameData().guid, String.valueOf(presenter.getGameData().version), presenter.getGameData().name, presenter.getGameData().description, presenter.getGameData().title, presenter.getGameData().gindex, "0", presenter.getGameData().author_name, presenter.getGameData().word_num, presenter.getGameData().title);
                    DownloadManager2.getInstance().addTask(presenter.getGameData().gindex, task);
                    TCAgent.onEvent(GameDetailActivity.this, "game download start ", presenter.getGameData().name);

                    // Moving to state 1 before binding means the next click on this button goes to
                    // pause or resume.
                    gameState = 1;
                    downloadButton.setText("下载中...");
                    downloadProgressTv.setText("下载中...");
                    bindDownloadCallback();

                    break;
                case 1:

                    // 暂停或继续下载
                    MapDownloadTask downloadTask = (MapDownloadTask) DownloadManager2.getInstance().getTasks().get(gameIndex);
                    // A mapFlag of 2 is treated as paused and the click resumes it; any other
                    // value pauses it. The cast relies on a task existing for gameIndex, which
                    // state 1 implies.
                    if (downloadTask.mapFlag == 2) {
                        showToast("继续下载");
                        DownloadManager2.getInstance().resumeTask(gameIndex);
                        downloadButton.setText("下载中...");
                        downloadProgressTv.setText("下载中...");
                    } else {
                        showToast("暂停下载");
                        DownloadManager2.getInstance().pauseTask(gameIndex);
                        downloadButton.setText("继续下载");
                        downloadProgressTv.setText("下载暂停");
                        downloadProgressBar.setIndeterminate(true);
                    }
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    downloadProgressTv.setVisibility(View.VISIBLE);
                    // Each toggle re-registers the progress listener for this index and makes the
                    // bar determinate again.
                    bindDownloadCallback();

                    break;
                case 2:
                    // 开始阅读
                    startGame(gameIndex);
                    Logger2.error("----->gindex", gameIndex + "");
                    MyApplication.setFlavor(gameIndex + "");
                    break;

                default:
                    break;
            }


        } else if (id == localGameButton.getId()) {
            // Opens the local games list with no extras.
            ActivityLauncher.startActivity(GameDetailActivity.this, LocalGameActivity.class, null);
        } else if (id == deleteButton.getId()) {

            // A downloaded game (state 2) goes through SimpleGameDeleter, and a pending or paused
            // download through GameDeleter. Both callbacks re-read the state from DownloadManager2
            // and re-render, which rebuilds the layout through loadData.
            if (gameState == 2) {
                new SimpleGameDeleter(gameIndex, this).delete().setCallback(new SimpleGameDeleter.DeleteCallback() {
                    @Override
                    public void onDeleted() {
                        ToastUtil.showToast(GameDetailActivity.this, "删除成功");
                        gameState = DownloadManager2.getInstance().getDownloadState(gameIndex);
                        showGameDetail(presenter.getGameData());
                    }
                });
            } else {
                new GameDeleter(gameIndex, this).delete().setCallback(new GameDeleter.DeleteCallback() {
                    @Override
                    public void onDeleted() {
                        ToastUtil.showToast(GameDetailActivity.this, "删除成功");
                        gameState = DownloadManager2.getInstance().getDownloadState(gameIndex);
                        Logger2.debug(logTag, "delete success gameType:" + gameState);
                        showGameDetail(presenter.getGameData());
                    }
                });
            }


        } else if (id == R.id.qrcode_tv) {
            // Clicking the QR view only shows a toast; the dialog itself opens from the menu key
            // in onKeyDown.
            showToast("二维码");
        } else if (id == R.id.back_button) {
            // 按下返回按钮
            ((MyApplication) getApplicationContext()).removeActivity(this);
        }
    }

    /**
     * Makes the progress bar determinate and registers a listener for gameIndex with
     * DownloadManager2. Both callbacks post to presenter.handler2 before touching views;
     * onComplete moves to state 2 and re-renders, so the button then reads "start reading".
     */
    private void bindDownloadCallback() {
        downloadProgressBar.setIndeterminate(false);

        DownloadManager2.getInstance().setListener(new DownloadListener() {
            @Override
            public void onProgress(final int progress) {
                presenter.handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        // setProgress(int, boolean) exists only from API 24 (N), so older devices
                        // get the non-animated call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            downloadProgressBar.setProgress(progress, true);
                        } else {
                            downloadProgressBar.setProgress(progress);
                        }
                        // The label text comes from the presenter's progressText for the same
                        // value.
                        downloadProgressTv.setText(presenter.progressText(progress));

                    }
                });
            }

            @Override
            public void onComplete() {
                presenter.handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        gameState = 2;
                        showGameDetail(presenter.getGameData());
                    }
                });
            }

            // Status codes are ignored.
            @Override
            public void onStatus(int code) {

            }
        }, gameIndex);
    }

    public void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    /**
     * Takes a size value in color. A value of 0 while a size is already displayed leaves the label
     * as is and, if the presenter's data has size 0 but the size cached in gameDetailData does
     * not, copies the cached size back. E.g. value 0, presenter size 0, cached 2048: the
     * presenter's size becomes 2048 and the label is unchanged. Any other value, or 0 with an
     * empty label, is formatted into the label.
     */
    public void isLightColor(int color) {

        if (color == 0 && !TextUtils.isEmpty(sizeTv.getText())) {
            Log.d("DSDS", "设置大小 发现数据为0");
            GamedetailData data = presenter.getGameData();
            if (data.size == 0 && gameDetailData != null && gameDetailData.size != 0) {
                data.size = gameDetailData.size;
                presenter.setGameData(data);
            }

        } else {
            // 设置大小
            sizeTv.setText("大小: " + BinaryReader.formatSize(color));
        }
    }


    /**
     * Non-null only after a successful showGameDetail, and holds only the size; onKeyDown treats
     * null as "nothing shown yet" for OK-to-reload, and isLightColor reads the size.
     */
    GamedetailData gameDetailData;
    /**
     * Null data means loading failed: the loading screen becomes a retry prompt and a toast
     * reports the failure. Otherwise the detail layout is rebuilt, filled from data, and the
     * buttons are set up according to gameState.
     */
    public void showGameDetail(GamedetailData data) {
        if (data == null) {
            initToolbar();
            ToastUtil.showToast(this, "加载失败");

        } else {

            // Must come first, since the widgets below exist only once loadData has built the
            // detail layout.
            loadData();

            gameDetailData = new GamedetailData();
            gameDetailData.size = data.size;

            gameNameTv.setText(data.name);

            // Loads the server image with a 5 dp corner radius.
            ImageLoader2.getInstance(this).loadWithRadius(data.title, gameImageView, AppUtil.dpToPx(5F, this), true);
            String url = data.title;
            // If LocalGameCache has entries for this index, the first entry's real_thumb is loaded
            // into the same view, replacing the server image.
            List<DGameTvData> list = LocalGameCache.getInstance().getListById(gameIndex);
            if (list != null) {
                DGameTvData d = list.get(0);
                url = d.real_thumb;
            }
            ImageLoader2.getInstance(this).loadWithRadius(url, gameImageView, AppUtil.dpToPx(5F, this), true);
            authorNameTv.setText("作者: " + data.author_name);
            wordNumTv.setText("字数: " + AppUtil.formatCount(data.word_num));

            BinaryReader.formatSize(data.size);
            sizeTv.setText("大小: " + BinaryReader.formatSize(data.size));

            shareTv.setText("分享: " + AppUtil.formatCount(data.share_times) + "次");
            popularityTv.setText("人气: " + AppUtil.formatCount(data.entergame));
            // update_time is in seconds; converting to long before multiplying keeps large values
            // intact, e.g. 2,000,000,000 s becomes 2,000,000,000,000 ms, which an int could not
            // hold.
            Long time = ((long) (data.update_time)) * 1000;
            updateTv.setText("更新: " + ServerClock.formatTime(time, new SimpleDateFormat("yyyy-MM-dd")));
            // Only complete_flag 1 reads as finished; every other value reads as unfinished.
            statusTv.setText("状态: " + (data.complete_flag == 1 ? "完结" : "未完结"));
            buyTimesTv.setText("购买: " + AppUtil.formatCount(data.buy_time) + "次");
            descriptionTv.setText(data.description);
            // Lets a long description scroll inside its text view.
            descriptionTv.setMovementMethod(ScrollingMovementMethod.getInstance());

            // 根据状态 设置 下载进度条和按钮的显示

            downloadButton.setText("开始下载");
            // Defaults for every state: the download button takes focus and the progress views are
            // hidden; the switch then overrides label and visibility.
            downloadButton.setFocusable(true);
            downloadButton.requestFocus();
            downloadProgressBar.setVisibility(View.GONE);
            downloadProgressTv.setVisibility(View.GONE);

            switch (gameState) {
                // Not downloaded: no delete button, so the ring is back → download → local games →
                // grid → download.
                case 0:
                    downloadButton.setText("开始下载");
                    downloadButton.setNextFocusRightId(R.id.game_detail_localgame);
                    downloadButton.setNextFocusLeftId(R.id.back_button);

                    localGameButton.setNextFocusLeftId(R.id.game_detail_down_bt);
                    localGameButton.setNextFocusRightId(R.id.recyclerView);
                    recyclerView.setNextFocusLeftId(R.id.game_detail_localgame);
                    recyclerView.setNextFocusRightId(R.id.game_detail_down_bt);
                    backButton.setNextFocusRightId(R.id.game_detail_down_bt);
                    backButton.setNextFocusLeftId(R.id.recyclerView);

                    deleteButton.setVisibility(View.GONE);
                    break;
                case 1:

                    // 下载中或已暂停
                    MapDownloadTask downloadTask = (MapDownloadTask) DownloadManager2.getInstance().getTasks().get(gameIndex);
                    // Same reading of mapFlag as in onClickView: 2 shows the paused labels and an
                    // indeterminate bar.
                    if (downloadTask.mapFlag == 2) {
                        downloadButton.setText("继续下载");
                        downloadProgressTv.setText("下载暂停");
                        downloadProgressBar.setIndeterminate(true);
                    } else {
                        downloadButton.setText("下载中...");
                        downloadProgressTv.setText("下载中...");
                    }
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    downloadProgressTv.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);

                    downloadButton.setNextFocusRightId(R.id.game_detail_delete);
                    deleteButton.setNextFocusLeftId(R.id.game_detail_down_bt);
                    deleteButton.setNextFocusRightId(R.id.game_detail_localgame);
                    localGameButton.setNextFocusLeftId(R.id.game_detail_delete);
                    downloadButton.setNextFocusLeftId(R.id.back_button);
                    localGameButton.setNextFocusRightId(R.id.recyclerView);
                    recyclerView.setNextFocusLeftId(R.id.game_detail_localgame);
                    recyclerView.setNextFocusRightId(R.id.game_detail_down_bt);
                    backButton.setNextFocusRightId(R.id.game_detail_down_bt);
                    backButton.setNextFocusLeftId(R.id.recyclerView);

                    // Rebinding here keeps progress updates going to the freshly inflated widgets
                    // after a re-render.
                    bindDownloadCallback();
                    break;
                // Downloaded: the button starts reading, the delete button removes the local copy,
                // and the progress views stay hidden from the defaults above.
                case 2:
                    downloadButton.setText("开始阅读");
                    deleteButton.setVisibility(View.VISIBLE);

                    downloadButton.setNextFocusRightId(R.id.game_detail_delete);
                    deleteButton.setNextFocusLeftId(R.id.game_detail_down_bt);
                    deleteButton.setNextFocusRightId(R.id.game_detail_localgame);
                    localGameButton.setNextFocusLeftId(R.id.game_detail_delete);
                    downloadButton.setNextFocusLeftId(R.id.back_button);
                    localGameButton.setNextFocusRightId(R.id.recyclerView);
                    recyclerView.setNextFocusLeftId(R.id.game_detail_localgame);
                    recyclerView.setNextFocusRightId(R.id.game_detail_down_bt);
                    backButton.setNextFocusRightId(R.id.game_detail_down_bt);
                    backButton.setNextFocusLeftId(R.id.recyclerView);

                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key handled here returns true so the base class does not act on it too; only
        // unmatched keys reach super.onKeyDown.
        boolean handled = true;
        // ENTER and the remote's OK (DPAD_CENTER) reload while no detail is shown, as the failure text asks.
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && gameDetailData == null) {
            reloadGame();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_A) {
            if (scrollView != null) {
                scrollView.smoothScrollBy(0, -300);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_B) {
            if (scrollView != null) {
                scrollView.smoothScrollBy(0, 300);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_9) {
            if (qrCodeData != null && qrCodeData.is_show.equals("1")) {
                showQrCode();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Builds a new dialog from qrCodeData on every call.
     */
    public void showQrCode() {
        QrCodeDialog qrCodeDialog = new QrCodeDialog(this, qrCodeData);
        qrCodeDialog.show();
    }

    /**
     * The launch runs on a new thread; the title comes from DownloadManager2's record for the
     * index, and any exception is only printed.
     */
    private void startGame(final int gindex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger2.info("DSDS", "GameDetailActivity -> startGame : gindex : " + gindex);
                    GameLauncher.startGameWithListener(GameDetailActivity.this, gindex, DownloadManager2.getInstance().getRecord(gindex).title, totalFlowerListener);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Serves only as the holder of the grid's game list; it is attached to a null view.
     */
    private HallPresenter homeFirstPresenter;
    GameListAdapter gameAdapter;
    GeneralAdapter leanbackAdapter;

    /**
     * 初始化 GridView
     */
    private void initRecyclerView() {
        homeFirstPresenter = new HallPresenter();
        homeFirstPresenter.attachView(null);

        // 设置焦点框的边距
        float density = getResources().getDisplayMetrics().density;
        // The focus frame padding is w_45 on the left and right and h_40 on the top and bottom,
        // each multiplied by the screen density.
        RectF rectF = new RectF(AppUtil.getDimenRes(this, R.dimen.w_45) * density, AppUtil.getDimenRes(this, R.dimen.h_40) * density,
                AppUtil.getDimenRes(this, R.dimen.w_45) * density, AppUtil.getDimenRes(this, R.dimen.h_40) * density);
        effectBridge.setDrawUpRectPadding(rectF);


        // Focus events move the frame through onItemPreSelected, onItemSelected and
        // onReviseFocusFollow below.
        recyclerView.setOnItemListener(this); // 焦点的监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManagerTV manager = (GridLayoutManagerTV) recyclerView.getLayoutManager();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setOnItemClickListener(new RecyclerViewTV.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewTV parent, View view, int position) {
                if (position >= 0 && position < homeFirstPresenter.getGames().size()) {
                    DGameTvData data = (DGameTvData) homeFirstPresenter.getGames().get(position);

                }
            }
        });


        // 加载本地数据
        List<DGameTvData> listItems = ((MyApplication) getApplicationContext()).localGameManager.getListById(gameIndex);
        homeFirstPresenter.getGames().clear();
        homeFirstPresenter.getGames().addAll(listItems);
        setupGridLayout(GridLayoutManagerTV.HORIZONTAL);

    }

    /**
     * 初始化 RecyclerView 的方向 和 RecyclerView 的内部布局
     *
     * @param orientation 滑动方向
     */
    private void setupGridLayout(int orientation) {
        // With a horizontal orientation the span count of 2 is the number of rows, and items
        // scroll sideways.
        int column = 2;
        GridLayoutManagerTV manager = new GridLayoutManagerTV(this, column);
        // 设置滑动方向
        manager.setOrientation(orientation);

        recyclerView.setLayoutManager(manager); // 设置 GridView
        recyclerView.setFocusable(false);
        // The adapter gets 60% of the screen width divided by 3.1, e.g. a 1920 px screen gives
        // 1152 / 3.1 ≈ 371.6, truncated to 371.
        gameAdapter = new GameListAdapter(this, (int) (ScreenUtil.getScreenWidth(this) * 0.6 / 3.1f)); // 设置 适配器
        gameAdapter.setGames(homeFirstPresenter.getGames());
        // GeneralAdapter wraps GameListAdapter, and the grid holds the wrapper.
        leanbackAdapter = new GeneralAdapter(gameAdapter);

        recyclerView.setAdapter(leanbackAdapter);


        // Both offsets for the selected item are 111.
        recyclerView.setSelectedItemOffset(111, 111);

        recyclerView.setPagingableListener(new RecyclerViewTV.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
            }
        });
    }

    /**
     * -1 until onItemSelected reports a position.
     */
    int selectedIndex = -1;
    /**
     * Last item view passed to onItemSelected or onReviseFocusFollow, handed back to effectBridge
     * in onItemPreSelected. Null until one of
     * them runs.
     */
    private View focusedView;

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View view, int position) {
        // Clears the focus effect from the previously focused item; focusedView can still be null
        // the first time.
        effectBridge.setUnFocusView(focusedView);
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        // Enlarges the frame around the item by 1.2 and records both the position and the view.
        effectBridge.setFocusView(itemView, 1.2f);
        selectedIndex = position;
        focusedView = itemView;
    }

    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
        // Moves the frame when RecyclerViewTV corrects focus, updating focusedView but not
        // selectedIndex.
        effectBridge.setFocusView(itemView, 1.2f);
        focusedView = itemView;
    }

}
