/*
 * Shows the screen of downloaded games on a TV. onCreate inflates the layout into the base
 * activity's container and keeps its root. loadData then creates the presenter, reads the QR code
 * config, looks up views and builds a one-span grid backed by GameDownAdapter inside a
 * GeneralAdapter. Clicking a row asks the presenter for the game menu, and selection callbacks
 * move MainUpView's enlarged border onto each row's img_rl frame. initToolbar refreshes the list,
 * toggles the empty image and asks the presenter to reload storage usage, which comes back through
 * showProgress.
 */
package com.fenmedex.opalyer.weijing.business.localgame.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.Splash.data.QRCodeData;
import com.fenmedex.opalyer.weijing.business.base.BaseBusinessActivity;
import com.fenmedex.opalyer.weijing.business.gamedetail.qrcode.QrCodeDialog;
import com.fenmedex.opalyer.weijing.business.localgame.adapter.GameDownAdapter;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.tendcloud.tenddata.TCAgent;

public class LocalGameActivity extends BaseBusinessActivity implements LocalGameView, RecyclerViewTV.OnItemListener {

    TextView titleText;
    ImageView emptyImage;
    ProgressBar spaceProgress;
    TextView spaceText;

    TextView qrcodeButton;
    //游戏清单RecyclerView
    com.open.androidtvwidget.leanback.recycle.RecyclerViewTV recyclerView;
    //放大边框控件
    com.open.androidtvwidget.view.MainUpView mainUpView;
    //边框焦点效果桥接器
    private com.open.androidtvwidget.bridge.RecyclerViewBridge effectBridge;

    private GameDownAdapter gameAdapter;
    private GeneralAdapter adapterWrapper;
    private View focusedView;
    View rootView;
    private LocalGamePresenter presenter;
    private QRCodeData gameConfig;

    private String tag4 = "LocalGameActivity";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.debug(tag4,"onCreate");
        // With a non-null parent, inflate attaches the layout and returns the parent, so the
        // layout's own root is then looked up by id.
        View content = getLayoutInflater().inflate(R.layout.alone_game_down_layout, container);
        setLayout(content.findViewById(R.id.game_down_layout));
        // rootView must already be set here, because initView looks up every view through it.
        loadData();
    }

    @Override
    public void setLayout(View rd) {
        rootView = rd;

    }

    @Override
    protected void loadData() {
        // The order matters. gameConfig is read before initView because initView reads
        // gameConfig.is_show. setupGrid runs after initView because it needs recyclerView.
        // initToolbar comes last because it needs gameAdapter, emptyImage and the presenter.
        super.loadData();
        TCAgent.onEvent(this, "local games page");
        presenter = new LocalGamePresenter();
        presenter.attachView(this);
        gameConfig = ((MyApplication)getApplication()).getQrCodeData();
        initView();
        initListeners();
        setupGrid(0);
        recyclerView.setOnItemListener(this);
        recyclerView.setOnItemClickListener(new RecyclerViewTV.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
                isLightColor(position);
            }
        });

        initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger2.debug(tag4,"onRestart");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.debug(tag4,"onPause");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger2.debug(tag4,"onStop");

    }

    @Override
    protected void initView() {
        super.initView();
        titleText = ButterKnife.findById(rootView,R.id.title_tv);

        recyclerView = ButterKnife.findById(rootView, R.id.recyclerView);

        mainUpView = ButterKnife.findById(rootView, R.id.mainUpView1);
        mainUpView.setEffectBridge(new RecyclerViewBridge());
        effectBridge = (com.open.androidtvwidget.bridge.RecyclerViewBridge) mainUpView.getEffectBridge();
        effectBridge.setUpRectResource(R.drawable.xml_custom_cursor);

        emptyImage = ButterKnife.findById(rootView, R.id.game_empty_iv);
        spaceProgress = ButterKnife.findById(rootView, R.id.sd_store_space_pb);
        spaceText = ButterKnife.findById(rootView, R.id.sd_store_space_tv);

        qrcodeButton = ButterKnife.findById(rootView, R.id.qrcode_tv);
        // Only the value "1" shows the QR button and makes this activity its click listener; any
        // other value hides it.
        if (gameConfig.is_show.equals("1")) {
            qrcodeButton.setVisibility(View.VISIBLE);
            qrcodeButton.setOnClickListener(this);
        } else {
            qrcodeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onClickView(int id) {
        super.onClickView(id);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleText.setText("本地阅读");
    }

    public void showProgress(int progress, String text) {
        // Only values from 1 to 100 show the bar and its text. For example, 75 shows the bar at
        // 75, while 0 (the presenter's starting value) or anything out of range hides both.
        if (progress > 0 && progress <= 100) {
            spaceProgress.setVisibility(View.VISIBLE);
            spaceText.setVisibility(View.VISIBLE);
            spaceProgress.setProgress(progress);
            spaceText.setText(text);
        } else {
            spaceProgress.setVisibility(View.GONE);
            spaceText.setVisibility(View.GONE);
        }
    }

    private void setupGrid(int orientation) {
        // A span count of 1 puts each game on its own line, in the orientation passed from
        // loadData.
        final com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV gridLayoutManager = new com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV(this, 1);
        gridLayoutManager.setOrientation(orientation);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The list itself is not focusable, so focus lands on its rows.
        recyclerView.setFocusable(false);

        gameAdapter = new GameDownAdapter(this);
        // initToolbar calls notifyDataSetChanged on this wrapper to redraw the list.
        adapterWrapper = new GeneralAdapter(gameAdapter);
        recyclerView.setAdapter(adapterWrapper);

        recyclerView.setSelectedItemOffset(111, 111);

        // Scrolling past the end loads nothing more, because the full list already comes from
        // getRecords.
        recyclerView.setPagingableListener(new com.open.androidtvwidget.leanback.recycle.RecyclerViewTV.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
            }
        });
    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        // Passes the last view remembered by onItemSelected or onReviseFocusFollow; it is null
        // until one of them has run.
        effectBridge.setUnFocusView(focusedView);
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        // Each row layout must contain a RelativeLayout with id img_rl. The focus border is drawn
        // around it and scaled by 1.1.
        View borderView = itemView.findViewById(R.id.img_rl);
        RelativeLayout mFocusBorder = (RelativeLayout) borderView;
        effectBridge.setFocusView(mFocusBorder, 1.1f);
        // Kept so that onItemPreSelected can take the border off this view when focus moves to
        // another row.
        focusedView = mFocusBorder;
    }

    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
        View borderView = itemView.findViewById(R.id.img_rl);
        RelativeLayout mFocusBorder = (RelativeLayout) borderView;
        effectBridge.setFocusView(mFocusBorder, 1.1f);
        focusedView = mFocusBorder;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle;
        // MENU and 9 are always consumed (true is returned). The QR dialog opens only when
        // gameConfig is non-null and is_show is "1".
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_9) {
            handle = true;
            if (gameConfig == null || !gameConfig.is_show.equals("1")) {
                return handle;
            } else {
                showGameDetail();
            }
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle ;
    }


    /**
     * Called at the end of loadData and again by the presenter after a delete, so the list, the
     * empty image and the storage bar show the removal.
     */
    public void initToolbar() {
        if (adapterWrapper != null) {
            adapterWrapper.notifyDataSetChanged();
        }
        // The count is read after the notify, and an empty list shows game_empty_iv.
        if (gameAdapter.getItemCount() <= 0) {
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
        }
        if(presenter != null) {
            presenter.refreshStorage(this);
        }
    }

    public void showGameDetail() {
        QrCodeDialog dialog = new QrCodeDialog(this, gameConfig);
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is created in loadData, called from onCreate, so it is non-null here.
        presenter.detachView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger2.debug(tag4,"onStart");
    }

    /**
     * Opens the presenter's game menu dialog for the clicked row position.
     */
    public void isLightColor(int position) {
        presenter.showGameMenu(position);
    }
}
