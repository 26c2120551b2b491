/*
 * Shows one game's detail page on a TV-style screen. onCreate installs a loading layout and asks
 * GameDetailPresenter to load the game whose index comes from the intent; the presenter answers
 * through showGameDetail, which swaps in the full detail layout, binds every view, fills the
 * fields and sets D-pad focus order. The gameType field (0 downloadable, 1 downloading or paused,
 * 2 readable) decides what the main button does in onViewClick and which buttons appear. It is
 * read from DownloadManager at start and after deletes, and set to 1 or 2 as a download starts or
 * finishes. Download progress arrives through a DownloadManager listener and is posted to the
 * presenter's root view, while a grid of related games and onKeyDown's scroll, retry and QR-code
 * keys complete the page.
 */
package com.fenmedex.opalyer.business.gamedetail.mvp;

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

import com.fenmedex.opalyer.MyApplication;
import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.ResLoad.LoadImage;
import com.fenmedex.opalyer.Root.ToastUtil;
import com.fenmedex.opalyer.Root.DimenUtil;
import com.fenmedex.opalyer.Root.log.AppLog;
import com.fenmedex.opalyer.Splash.data.QRCodeData;
import com.fenmedex.opalyer.business.ActivityLauncher;
import com.fenmedex.opalyer.business.base.BaseBusinessActivity;
import com.fenmedex.opalyer.business.delete.DeleteGameTask;
import com.fenmedex.opalyer.business.delete.DeleteLocalGameTask;
import com.fenmedex.opalyer.business.download.DownloadListener;
import com.fenmedex.opalyer.business.download.DownloadManager;
import com.fenmedex.opalyer.business.download.task.DownloadTask;
import com.fenmedex.opalyer.business.gamedetail.dialog.QrCodeDialog;
import com.fenmedex.opalyer.business.gamedetail.data.GamedetailData;
import com.fenmedex.opalyer.business.localgame.mvp.LocalGameActivity;
import com.fenmedex.opalyer.util.FileSizeUtil;
import com.fenmedex.opalyer.util.common.DateUtil;
import com.fenmedex.opalyer.util.common.DensityUtil;
import com.fenmedex.opalyer.util.common.ScreenUtil;
import com.fenmedex.opalyer.homepager.first.adapter.HomeFirstAdapter;
import com.fenmedex.opalyer.homepager.first.data.DGameTvData;
import com.fenmedex.opalyer.homepager.first.mvp.HomeFirstPager;
import com.fenmedex.opalyer.homepager.first.mvp.HomeFirstPresenter;
import com.fenmedex.opalyer.homepager.first.mvp.HomeFirstView;
import com.open.androidtvwidget.b.e;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Acts as the view for two presenters, GameDetailPresenter for the detail data and
 * HomeFirstPresenter as the holder of the related-game list, and implements the RecyclerViewTV
 * callbacks a_, b and c at the bottom of the class.
 */
public class GameDetailActivity extends BaseBusinessActivity implements GameDetailView, HomeFirstView, RecyclerViewTV.d_2 {
    private GameDetailPresenter presenter;

    /**
     * Separate object holding only the size copied in showGameDetail; updateSize uses it to
     * restore the presenter's size when a later report arrives as zero.
     */
    GamedetailData gameDetailData;

    private TextView loadingText;
    private ProgressBar loadingProgress;

    TextView gameNameTv;
    ImageView gameImage;
    TextView authorNameTv;
    TextView wordNumTv;
    TextView sizeTv;
    /**
     * 游戏分享次数
     */
    TextView shareTv;
    /**
     * 人气
     */
    TextView popularityTv;
    /**
     * 更新日期
     */
    TextView updateTv;
    /**
     * 完结 状态
     */
    TextView statusTv;
    /**
     * 购买次数
     */
    TextView buyTimesTv;
    /**
     * 简介
     */
    TextView descriptionTv;
    /**
     * 下载文本进度TextView
     */
    TextView downloadTextTv;
    /**
     * 二维码文本
     */
    TextView qrCodeTv;

    Button downloadButton;
    Button localGameButton;
    Button deleteButton;

    ProgressBar downloadProgress;

    /**
     * Holds whichever layout setLayout installed last, first the loading layout and then the
     * detail layout, and every findById in initLoadingViews and initViews searches it, so those
     * must run after the matching setLayout call.
     */
    private View loadingView;

    private ScrollView scrollView;
    RecyclerViewTV recyclerView;
    MainUpView mainUpView;
    e effectBridge;
    MaterialProgressBar loadMoreProgress;
    Button backButton;

    private String TAG = "GameDetailActivity";

    /**
     * Parsed from the "gindex" extra; stays 0 when the extra is missing or not a number, and it
     * keys every DownloadManager lookup in this class.
     */
    private int gameIndex;
    /**
     * 游戏游戏状态
     * 0 默认 可下载状态,1 下载中（或者暂停下载）可以进行《继续下载或暂停下载》, 2 可阅读状态 可以进行《删除阅读》
     */
    private int gameType = 0;

    /**
     * 当前选择的下标
     */
    int selectedIndex = -1;
    /**
     * 上一次获得焦点的view
     */
    private View focusedView;
    /**
     * Read from the application in onCreate before any layout is built, because initViews reads
     * its is_show value; "1" shows the QR hint and lets the menu keys open the dialog.
     */
    private QRCodeData qrCodeData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so gameIndex and gameType are ready before the presenter is asked to load and
        // before any detail layout reads gameType.
        readGameIndex();
        setLayout((LinearLayout) getLayoutInflater().inflate(R.layout.game_detail_loading, contentLayout)
                .findViewById(R.id.game_detail_loading));
        // The loading views must be bound before loadGameDetail, since a failed load calls
        // showLoadError, which uses them.
        initLoadingViews();
        qrCodeData = ((MyApplication) getApplication()).getQrCodeData();
        presenter = new GameDetailPresenter();
        presenter.attachView(this);
        presenter.loadGameDetail(String.valueOf(gameIndex));
        // Reports an analytics event carrying the game index as its label.
        TCAgent.onEvent(this, "game detail", String.valueOf(gameIndex));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the spinner and text inside the loading layout that onCreate has just installed,
     * giving the spinner its own indeterminate drawable.
     */
    private void initLoadingViews() {
        loadingProgress = ButterKnife.findById(loadingView, R.id.game_detail_loading_pb);
        Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.xml_detail_loading);
        loadingProgress.setIndeterminateDrawable(drawable);
        loadingText = ButterKnife.findById(loadingView, R.id.game_detail_loading_tv);
        loadingText.setText("加载中...");
    }

    /**
     * Hides the spinner and asks the user to press OK to retry or back to leave; OK only retries
     * while scrollView is null, which holds until a detail layout has been bound.
     */
    public void showLoadError() {
        loadingProgress.setVisibility(View.GONE);
        loadingText.setText("按 \"ok\" 键重新加载或者\" back\" 键返回上个页面");
    }

    /**
     * Puts the loading layout back into its spinning state and repeats the same request; the
     * answer comes back through showGameDetail as before.
     */
    private void reloadGame() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setText("加载中...");
        presenter.loadGameDetail(String.valueOf(gameIndex));
    }

    /**
     * With no extras, gameIndex and gameType keep their default 0. With an empty or non-numeric
     * "gindex", Integer.valueOf throws before the gameType lookup, so only the stack trace is
     * printed and both values stay as they were.
     */
    private void readGameIndex() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String indexStr = bundle.getString("gindex", "");
                gameIndex = Integer.valueOf(indexStr);
                gameType = DownloadManager.getInstance().getGameType(gameIndex);
            }
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
    }


    @Override
    public void setLayout(View view) {
        // Empties contentLayout before handing the view to the base class and records the view, so
        // each call leaves a single layout and later lookups search it.
        contentLayout.removeAllViews();
        super.setLayout(view);
        this.loadingView = view;
    }


    @Override
    protected void initAloneLayout() {
        // Called from showGameDetail on every successful show, so each call inflates a fresh
        // detail layout and rebinds all views and listeners, replacing the references to the
        // previous ones.
        super.initAloneLayout();
        setLayout((LinearLayout) getLayoutInflater().inflate(R.layout.alone_game_detail, contentLayout)
                .findViewById(R.id.game_detail_layout));
        initViews();
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        // The activity handles clicks for all four buttons itself, and onViewClick below tells
        // them apart by comparing view ids.
        super.bindListeners();
        downloadButton.setOnClickListener(this);
        localGameButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // Every lookup searches loadingView, which setLayout has just pointed at the detail
        // layout; doing this before initAloneLayout's setLayout would find nothing.
        super.initViews();
        gameNameTv = ButterKnife.findById(loadingView, R.id.game_name_tv);
        gameImage = ButterKnife.findById(loadingView, R.id.game_detail_img);
        authorNameTv = ButterKnife.findById(loadingView, R.id.game_author_name_tv);
        wordNumTv = ButterKnife.findById(loadingView, R.id.game_word_num_tv);
        sizeTv = ButterKnife.findById(loadingView, R.id.game_size_tv);
        shareTv = ButterKnife.findById(loadingView, R.id.game_share_tv);
        popularityTv = ButterKnife.findById(loadingView, R.id.game_pop_tv);
        updateTv = ButterKnife.findById(loadingView, R.id.game_update_tv);
        statusTv = ButterKnife.findById(loadingView, R.id.game_status_tv);
        buyTimesTv = ButterKnife.findById(loadingView, R.id.game_buy_times_tv);
        descriptionTv = ButterKnife.findById(loadingView, R.id.game_detail_text);
        downloadButton = ButterKnife.findById(loadingView, R.id.game_detail_down_bt);
        localGameButton = ButterKnife.findById(loadingView, R.id.game_detail_localgame);
        deleteButton = ButterKnife.findById(loadingView, R.id.game_detail_delete);
        downloadProgress = ButterKnife.findById(loadingView, R.id.game_detail_down_pb);
        downloadTextTv = ButterKnife.findById(loadingView, R.id.game_detail_down_tv);
        scrollView = ButterKnife.findById(loadingView, R.id.scroll_view);

        qrCodeTv = ButterKnife.findById(loadingView, R.id.qrcode_tv);
        // is_show equal to "1" makes the hint visible and clickable; any other value hides it with
        // INVISIBLE, which keeps its space in the layout.
        if (qrCodeData.is_show.equals("1")) {
            qrCodeTv.setVisibility(View.VISIBLE);
            qrCodeTv.setOnClickListener(this);
        } else {
            qrCodeTv.setVisibility(View.INVISIBLE);
        }
        recyclerView = ButterKnife.findById(loadingView, R.id.recyclerView);
        mainUpView = ButterKnife.findById(loadingView, R.id.mainUpView1);
        loadMoreProgress = ButterKnife.findById(loadingView, R.id.load_more_pb);
        backButton = ButterKnife.findById(loadingView, R.id.back_button);
        // The bridge object created here is read back and kept in effectBridge, which
        // initRecyclerView and the item callbacks at the end of the class use.
        mainUpView.setEffectBridge(new e());
        effectBridge = (e) mainUpView.getEffectBridge();
        effectBridge.a(R.drawable.xml_custom_cursor);
        // Must come after effectBridge and recyclerView are set, since initRecyclerView uses both.
        initRecyclerView();

        //解决删除或继续下载按钮没焦点时，焦点回到第一个推荐游戏
        localGameButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the local-game button for a view other than the visible delete
                // button, or for something other than the download button when delete is hidden,
                // the grid's default selection is set to 1.
                if (!hasFocus) {
                    if (deleteButton != null
                            && deleteButton.getVisibility() == View.VISIBLE) {
                        if (!deleteButton.hasFocus() && recyclerView != null) {
                            recyclerView.setDefaultSelect(1);
                        }
                    } else if (downloadButton != null
                            && !downloadButton.hasFocus() && recyclerView != null) {
                        recyclerView.setDefaultSelect(1);
                    }
                }
            }
        });
    }


    @Override
    protected void onViewClick(int viewId) {
        super.onViewClick(viewId);
        // The main button's action follows gameType: 0 starts a download, 1 pauses or resumes it,
        // 2 opens the reader.
        if (viewId == downloadButton.getId()) {
            switch (gameType) {
                case 0:
                    // With too little storage only a toast appears and gameType stays 0, so the
                    // next press tries again.
                    if (!presenter.checkStorage(this)) {
                        showToast("存储空间不足");
                        break;
                    }
                    showToast("开始下载");
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadTextTv.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);

                    // Builds the same left/right focus ring that showGameDetail uses for state 1:
                    // back, download, delete, local games, grid and then back to download, with
                    // back's left going to the grid.
                    downloadButton.setNextFocusLeftId(R.id.back_button);//从右往左到这个按钮的view
                    downloadButton.setNextFocusRightId(R.id.game_detail_delete);
                    deleteButton.setNextFocusLeftId(R.id.game_detail_down_bt);
                    deleteButton.setNextFocusRightId(R.id.game_detail_localgame);
                    localGameButton.setNextFocusLeftId(R.id.game_detail_delete);
                    localGameButton.setNextFocusRightId(R.id.recyclerView);
                    recyclerView.setNextFocusLeftId(R.id.game_detail_localgame);
                    recyclerView.setNextFocusRightId(R.id.game_detail_down_bt);

                    backButton.setNextFocusRightId(R.id.game_detail_down_bt);
                    backButton.setNextFocusLeftId(R.id.recyclerView);

                    // The bar stays indeterminate while the task is being created;
                    // startDownloadListener below switches it to determinate once progress can be
                    // reported.
                    downloadProgress.setIndeterminate(true);
                    downloadTextTv.setText("下载任务创建中...");

                    DownloadTask downloadTask = new DownloadTask(presenter.getGameDetailData().guid, String.valueOf(presenter.getGameDetailData().version)
                            , presenter.getGameDetailData().name
                            , presenter.getGameDetailData().description
                            , presenter.getGameDetailData().title
                            , presenter.getGameDetailData().gindex
                            , "1"
                            , presenter.getGameDetailData().author_name
                            , presenter.getGameDetailData().word_num
                            , presenter.getGameDetailData().title);
                    // The task is registered under the game's gindex, which is the key the case 1
                    // branch and showGameDetail later use with getTaskMap().get(gameIndex).
                    DownloadManager.getInstance().addTask(presenter.getGameDetailData().gindex, downloadTask);
                    TCAgent.onEvent(this, "game download start ", presenter.getGameDetailData().name);
                    // Moving to state 1 makes the next press pause or resume this task rather than
                    // create a second one.
                    gameType = 1;
                    downloadButton.setText("下载中...");
                    downloadTextTv.setText("下载中...");
                    startDownloadListener();
                    break;
                case 1:
                    // Status 2 is treated as paused, so the press resumes; any other status
                    // pauses. For example, pressing during an active download calls pauseTask and
                    // relabels the button as continue-download.
                    DownloadTask task = (DownloadTask) DownloadManager.getInstance().getTaskMap()
                            .get(gameIndex);
                    if (task.status == 2) {
                        showToast("继续下载");
                        DownloadManager.getInstance().resumeTask(gameIndex);
                        downloadButton.setText("下载中...");
                        downloadTextTv.setText("下载中...");
                    } else {
                        showToast("暂停下载");
                        DownloadManager.getInstance().pauseTask(gameIndex);
                        downloadButton.setText("继续下载");
                        downloadTextTv.setText("下载暂停");
                        downloadProgress.setIndeterminate(true);
                    }
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadTextTv.setVisibility(View.VISIBLE);
                    startDownloadListener();
                    break;
                case 2:
                    // State 2 means the game is on the device, so the main button opens it in the
                    // reader.
                    openGameReader(gameIndex);
                    break;
            }
        } else if (viewId == localGameButton.getId()) {
            // Opens the local game list with no extras.
            ActivityLauncher.start(this, LocalGameActivity.class, (HashMap) null);
        } else if (viewId == deleteButton.getId()) {
            // A readable game (state 2) is removed with DeleteGameTask and any other state with
            // DeleteLocalGameTask; both rebuild the page once the delete succeeds.
            if (gameType == 2) {
                new DeleteGameTask(gameIndex, this)
                        .prepare()
                        .setOnDeleteListener(new DeleteGameTask.OnDeleteListener() {
                            @Override
                            public void onDeleteSuccess() {
                                ToastUtil.show(GameDetailActivity.this, "删除成功");
                                // gameType is read back from DownloadManager rather than set to 0,
                                // so the rebuilt page shows whatever state the manager now
                                // reports.
                                gameType = DownloadManager.getInstance().getGameType(gameIndex);
                                showGameDetail(presenter.getGameDetailData());
                            }
                        });
            } else {
                new DeleteLocalGameTask(gameIndex, this)
                        .prepare()
                        .setOnDeleteListener(new DeleteLocalGameTask.OnDeleteListener() {
                            @Override
                            public void onDeleteSuccess() {
                                ToastUtil.show(GameDetailActivity.this, "删除成功");
                                gameType = DownloadManager.getInstance().getGameType(gameIndex);
                                AppLog.debug(TAG, "delete success gameType:" + gameType);
                                showGameDetail(presenter.getGameDetailData());
                            }
                        });
            }
        } else if (viewId == R.id.qrcode_tv) {
            // Clicking the hint only shows a toast; the dialog itself opens from the menu or 9 key
            // in onKeyDown.
            showToast("二维码");
        } else if (viewId == R.id.back_button) {
            ((MyApplication) getApplicationContext()).removeActivity(this);
        }
    }

    /**
     * Registers a progress listener for gameIndex with DownloadManager. Each callback hands its UI
     * work to presenter.rootView.post, which runs it on the main thread, so the views are only
     * touched there.
     */
    private void startDownloadListener() {
        downloadProgress.setIndeterminate(false);
        DownloadManager.getInstance().addListener(new DownloadListener() {
            @Override
            public void onProgress(final int progress) {
                presenter.rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // setProgress with an animate flag exists only from API level 24, so older
                        // devices use the plain call.
                        if (Build.VERSION.SDK_INT >= 24) {
                            downloadProgress.setProgress(progress, true);
                        } else {
                            downloadProgress.setProgress(progress);
                        }
                        // The presenter turns the progress value into the text shown beside the
                        // bar.
                        downloadTextTv.setText(presenter.getProgressText(progress));
                    }
                });
            }

            @Override
            public void onComplete() {
                presenter.rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Completion moves to state 2 and rebuilds the page, which relabels the
                        // main button as start-reading and shows the delete button.
                        gameType = 2;
                        showGameDetail(presenter.getGameDetailData());
                    }
                });
            }

            // Status changes are not used here; pause or resume is decided from task.status when
            // the button is pressed.
            @Override
            public void onStatusChanged(int status) {
            }
        }, gameIndex);
    }

    public void showToast(String str) {
        ToastUtil.show(this, str);
    }

    public void updateSize(int size) {
        // A zero size with a size already on screen keeps the displayed text. If the presenter's
        // data has also lost its size while the copy from showGameDetail still has one, the copy
        // is written back and saved. For example, copy size 5000 and presenter size 0 set the
        // presenter's size to 5000.
        if (size == 0 && !TextUtils.isEmpty(sizeTv.getText())) {
            Log.d("DSDS", "设置大小 发现数据为0");
            GamedetailData data = presenter.getGameDetailData();
            if (data.size == 0 && gameDetailData != null && gameDetailData.size != 0) {
                data.size = gameDetailData.size;
                presenter.saveGameDetail(data);
            }
        } else {
            sizeTv.setText("大小: " + FileSizeUtil.formatSize(size));
        }

    }

    public void showGameDetail(GamedetailData gamedetailData) {
        // A null result means the load failed: the loading layout stays and shows the retry hint
        // plus a toast.
        if (gamedetailData == null) {
            showLoadError();
            ToastUtil.show(this, "加载失败");
        } else {
            // Rebuilds the whole detail layout on each call, including after a delete or a
            // finished download, so the view references below always point at the new layout.
            initAloneLayout();
            gameDetailData = new GamedetailData();
            gameDetailData.size = gamedetailData.size;
            gameNameTv.setText(gamedetailData.name);
            LoadImage.getInstance(this).LoadImage(gamedetailData.title, gameImage, DensityUtil.dp2px(this, 5.0f), true);
            authorNameTv.setText(("作者: " + gamedetailData.author_name));
            wordNumTv.setText(("字数: " + DimenUtil.formatCount(gamedetailData.word_num)));
            FileSizeUtil.formatSize(gamedetailData.size);
            sizeTv.setText("大小: " + FileSizeUtil.formatSize(gamedetailData.size));

            shareTv.setText(("分享: " + DimenUtil.formatCount(gamedetailData.share_times) + "次"));
            popularityTv.setText(("人气: " + DimenUtil.formatCount(gamedetailData.entergame)));

            // update_time is multiplied by 1000 as seconds turned into milliseconds before
            // formatting; for example 1500000000 becomes 1500000000000.
            Long timeStr = gamedetailData.update_time * 1000L;
            updateTv.setText("更新: " + DateUtil.formatDate(timeStr, new SimpleDateFormat("yyyy-MM-dd")));
            // Only complete_flag 1 counts as finished; any other value is shown as unfinished.
            statusTv.setText("状态: " + (gamedetailData.complete_flag == 1 ? "完结" : "未完结"));
            buyTimesTv.setText("购买: " + DimenUtil.formatCount(gamedetailData.buy_time) + "次");
            descriptionTv.setText(gamedetailData.description);
            descriptionTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Defaults are set first, with the start-download label, focus on the main button and
            // the progress row hidden, and the switch below overrides them per state.
            downloadButton.setText("开始下载");
            downloadButton.setFocusable(true);
            downloadButton.requestFocus();
            downloadProgress.setVisibility(View.GONE);
            downloadTextTv.setVisibility(View.GONE);
            // State 0 hides delete and links back, download, local games and the grid in a ring.
            // States 1 and 2 insert delete between download and local games.
            switch (gameType) {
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
                    // The task is fetched by gameIndex as in onViewClick; status 2 shows the
                    // paused labels with an indeterminate bar.
                    DownloadTask task = (DownloadTask) DownloadManager.getInstance().getTaskMap()
                            .get(gameIndex);
                    if (task.status == 2) {
                        downloadButton.setText("继续下载");
                        downloadTextTv.setText("下载暂停");
                        downloadProgress.setIndeterminate(true);
                    } else {
                        downloadButton.setText("下载中...");
                        downloadTextTv.setText("下载中...");
                    }
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadTextTv.setVisibility(View.VISIBLE);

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
                    // Re-registers the progress listener so the rebuilt bar keeps updating while
                    // the download runs.
                    startDownloadListener();
                    break;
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
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // scrollView is still null only while the loading layout is shown, so OK retries the load
        // there; once the detail layout is bound, OK goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_ENTER && scrollView == null) {
            reloadGame();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_A) && scrollView != null) {
            // Up or A scrolls the detail pane 300 pixels up, and down or B scrolls it 300 down,
            // only once the detail layout exists.
            scrollView.smoothScrollBy(0, -300);
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_B) && scrollView != null) {
            scrollView.smoothScrollBy(0, 300);
        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_9) {
            // Menu and 9 are reported as handled even when the QR feature is off, so they never
            // reach the base class.
            if (qrCodeData != null && qrCodeData.is_show.equals("1")) {
                showQrCode();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Every branch above except the last one consumes the key.
        return true;
    }

    HomeFirstAdapter homeAdapter;
    com.open.androidtvwidget.leanback.a.a_2 tvAdapter;
    private HomeFirstPresenter homePresenter;

    private void setupGridLayout(int orientation) {
        // Uses a span count of 2 with the orientation passed in, which initRecyclerView sets to
        // horizontal.
        GridLayoutManagerTV layoutManager = new GridLayoutManagerTV(this, 2);
        layoutManager.setOrientation(orientation);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        // set Adapter
        int cellWide = (int) (((ScreenUtil.getScreenWidth(this)) * 0.6) / 3.1f);
        homeAdapter = new HomeFirstAdapter(this, cellWide);
        // The adapter gets the presenter's list, which initRecyclerView has already filled, so the
        // grid shows the local games from the first layout pass.
        homeAdapter.setData(homePresenter.getGameList());
        tvAdapter = new com.open.androidtvwidget.leanback.a.a_2(homeAdapter);
        recyclerView.setAdapter(tvAdapter);
        //设置边距
        recyclerView.setSelectedItemOffset(111, 111);

        // set Listener
        recyclerView.setPagingableListener(new RecyclerViewTV.e() {
            @Override
            public void a() {
            }
        });
    }

    /**
     * Must run after effectBridge and recyclerView are bound in initViews, and it ends by
     * attaching the adapter through setupGridLayout.
     */
    private void initRecyclerView() {
        // init
        homePresenter = new HomeFirstPresenter();
        // The presenter is attached with no view and used here only as the holder of the game
        // list.
        homePresenter.attachView((HomeFirstPager) null);
        float density = getResources().getDisplayMetrics().density;
        // Each side of the rectangle is a dimension value multiplied by the display density; for
        // example 20 at density 1.5 becomes 30.
        RectF receF = new RectF(DimenUtil.getDimenPx(this, R.dimen.w_45) * density,
                DimenUtil.getDimenPx(this, R.dimen.h_40) * density,
                DimenUtil.getDimenPx(this, R.dimen.w_45) * density,
                DimenUtil.getDimenPx(this, R.dimen.h_40) * density);
        effectBridge.a(receF);
        recyclerView.setOnItemListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManagerTV layout = (GridLayoutManagerTV) recyclerView.getLayoutManager();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setOnItemClickListener(new RecyclerViewTV.c_2() {
            @Override
            public void a(RecyclerViewTV parent, View itemView, int position) {
                // Positions outside the list are ignored, which guards the get call below.
                if (position < 0 || position >= homePresenter.getGameList().size()) {
                    return;
                }
                DGameTvData data = (DGameTvData) homePresenter.getGameList().get(position);
            }
        });

        // Related games come from the application's local game manager for this gameIndex and
        // replace the presenter's list in place, since the adapter reads that same list object.
        List<DGameTvData> gameList = ((MyApplication) getApplicationContext()).localGameManager.loadGameList(gameIndex);
        homePresenter.getGameList().clear();
        homePresenter.getGameList().addAll(gameList);
        setupGridLayout(GridLayoutManagerTV.HORIZONTAL);
    }

    @Override
    public void a_(RecyclerViewTV parent, View itemView, int position) {
        effectBridge.a(focusedView);
    }

    @Override
    public void b(RecyclerViewTV parent, View itemView, int position) {
        effectBridge.a(itemView, 1.2f);
        selectedIndex = position;
        focusedView = itemView;
    }

    @Override
    public void c(RecyclerViewTV parent, View itemView, int position) {
        effectBridge.a(itemView, 1.2f);
        focusedView = itemView;
    }

    /**
     * Builds a new dialog on each call from the application's QR data.
     */
    public void showQrCode() {
        new QrCodeDialog(this, qrCodeData).show();
    }

    /**
     * The game path comes from DownloadManager's task for this id. Any exception, including one
     * thrown while fetching the task, is printed and swallowed, so the press then has no visible
     * effect.
     */
    private void openGameReader(int gameId) {
        try {
            com.fenmedex.engine.oplayer.GameEngine.openGame(this, gameId, DownloadManager.getInstance().getTask(gameId).gamePath);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
