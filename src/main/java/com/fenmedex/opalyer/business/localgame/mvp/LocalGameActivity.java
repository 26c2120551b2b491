/*
 * Shows the local reading screen as a one-row TV grid backed by LocalGameAdapter. onCreate
 * inflates the layout, stores its game_down_layout view through setLayout and only then runs init,
 * because initViews looks up every view under that stored view. init attaches a
 * LocalGamePresenter, reads the QR code settings before initViews needs them, builds the grid,
 * registers focus and click callbacks and ends with refreshData, which redraws the grid, toggles
 * the empty image and asks the presenter to load. Focus callbacks pass the focused item's img_rl
 * to effectBridge and remember it in selectedLayout.
 */
package com.fenmedex.opalyer.business.localgame.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenmedex.opalyer.MyApplication;
import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.Root.log.AppLog;
import com.fenmedex.opalyer.Splash.data.QRCodeData;
import com.fenmedex.opalyer.business.base.BaseBusinessActivity;
import com.fenmedex.opalyer.business.gamedetail.dialog.QrCodeDialog;
import com.fenmedex.opalyer.business.localgame.adapter.LocalGameAdapter;
import com.open.androidtvwidget.b.e;
import com.open.androidtvwidget.leanback.a.a_2;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.tendcloud.tenddata.TCAgent;

public class LocalGameActivity extends BaseBusinessActivity implements LocalGameView, RecyclerViewTV.d_2 {
    RecyclerViewTV recyclerView;
    MainUpView mainUpView;
    TextView qrcodeTv;
    ProgressBar spaceProgress;
    TextView spaceText;
    ImageView emptyImg;
    TextView titleTv;
    View layoutView;
    private LocalGamePresenter presenter;
    private String tag = "LocalGameActivity";
    private LocalGameAdapter adapter;
    private a_2 wrapperAdapter;
    private View selectedLayout;
    private e effectBridge;
    private QRCodeData qrCodeData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log(tag, "onCreate");
        // With a non-null parent, inflate attaches the layout to contentLayout and returns
        // contentLayout itself, so the inner game_down_layout view has to be looked up by id and
        // stored.
        layoutView = getLayoutInflater().inflate(R.layout.alone_game_down_layout, contentLayout);
        setLayout(layoutView.findViewById(R.id.game_down_layout));
        init();
    }

    @Override
    public void setLayout(View layoutView) {
        // Only stores the view and does not call the base version; initViews searches under it, so
        // it must be set before init runs.
        this.layoutView = layoutView;
    }

    @Override
    protected void init() {
        super.init();

        TCAgent.onEvent(this, "local games page");
        presenter = new LocalGamePresenter();
        presenter.attachView(this);

        // Must be read before initViews, which reads qrCodeData.is_show to decide whether the QR
        // entry is shown.
        qrCodeData = ((MyApplication) getApplication()).getQrCodeData();
        initViews();
        initData();
        // horizontal orientation
        initGrid(0);

        // This activity receives the item focus callbacks a_, b and c below; clicks are forwarded
        // by position to the presenter.
        recyclerView.setOnItemListener(this);
        recyclerView.setOnItemClickListener(new RecyclerViewTV.c_2() {
            @Override
            public void a(RecyclerViewTV parent, View itemView, int position) {
                onItemClick(position);
            }
        });
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.log(tag, "onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.log(tag, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.log(tag, "onStop");
    }


    @Override
    protected void initViews() {
        super.initViews();
        titleTv = ButterKnife.findById(layoutView, R.id.title_tv);
        recyclerView = ButterKnife.findById(layoutView, R.id.recyclerView);
        mainUpView = ButterKnife.findById(layoutView, R.id.mainUpView1);
        mainUpView.setEffectBridge(new e());
        effectBridge = (e) mainUpView.getEffectBridge();
        effectBridge.a(R.drawable.xml_custom_cursor);

        emptyImg = ButterKnife.findById(layoutView, R.id.game_empty_iv);

        spaceProgress = ButterKnife.findById(layoutView, R.id.sd_store_space_pb);
        spaceText = ButterKnife.findById(layoutView, R.id.sd_store_space_tv);

        qrcodeTv = ButterKnife.findById(layoutView, R.id.qrcode_tv);
        // The QR entry is visible and clickable only when is_show is exactly the string "1"; any
        // other value hides it, and its click goes to this activity.
        if (qrCodeData.is_show.equals("1"))
        {
            qrcodeTv.setVisibility(View.VISIBLE);
            qrcodeTv.setOnClickListener(this);
        }
        else
        {
            qrcodeTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAction(int pos) {
        super.onAction(pos);
    }

    @Override
    protected void initData() {
        super.initData();
        titleTv.setText("本地阅读");
    }

    /**
     * Shows the bar and text only for a percent from 1 to 100: for 45 the bar is set to 45 and the
     * text shown, while 0, a negative value or 101 hides both views.
     */
    public void showProgress(int persent, String text) {
        if (persent > 0 && persent <= 100) {
            spaceProgress.setVisibility(View.VISIBLE);
            spaceText.setVisibility(View.VISIBLE);
            spaceProgress.setProgress(persent);
            spaceText.setText(text);
        } else {
            spaceProgress.setVisibility(View.GONE);
            spaceText.setVisibility(View.GONE);
        }
    }

    /**
     * Orientation 0 is RecyclerView's horizontal value, and with a span count of 1 the grid lays
     * items out in a single horizontal row.
     */
    private void initGrid(int orientation) {
        GridLayoutManagerTV manager = new GridLayoutManagerTV(this, 1);
        manager.setOrientation(orientation);
        recyclerView.setLayoutManager(manager);
        recyclerView.setFocusable(false);
        adapter = new LocalGameAdapter(this);
        // The item adapter is wrapped in a_2, and that wrapper is what the RecyclerView uses and
        // refreshData notifies.
        wrapperAdapter = new a_2(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setSelectedItemOffset(111, 111);
        recyclerView.setPagingableListener(new RecyclerViewTV.e() {
            @Override
            public void a() {

            }
        });
    }

    /**
     * Hands the last remembered img_rl back to effectBridge; selectedLayout stays null until b or
     * c has run at least once.
     */
    @Override
    public void a_(RecyclerViewTV parent, View itemView, int position) {
        effectBridge.a(selectedLayout);
    }

    @Override
    public void b(RecyclerViewTV parent, View itemView, int position) {
        // Looks up the item's img_rl, passes it with 1.1f to effectBridge and keeps it in
        // selectedLayout for a_.
        RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.img_rl);
        effectBridge.a(rl, 1.1f);
        selectedLayout = rl;
    }

    @Override
    public void c(RecyclerViewTV parent, View itemView, int position) {
        // Same steps as b: the item's img_rl goes to effectBridge with 1.1f and becomes
        // selectedLayout.
        RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.img_rl);
        effectBridge.a(rl, 1.1f);

        selectedLayout = rl;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is;
        // MENU and 9 are always consumed, even when the QR code is hidden or qrCodeData is null,
        // so the base class never sees them; every other key goes to the base handler.
        switch (keyCode) {
            // menu key or 9 key shows the QR code
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_9:
                if (qrCodeData != null && qrCodeData.is_show.equals("1")) {
                    showQrCode();
                }
                is = true;
                break;
            default:
                is = super.onKeyDown(keyCode, event);
        }

        return is;
    }

    /**
     * Redraws first and judges emptiness from the adapter's current count, so the empty image
     * reflects data already held before presenter.loadData, which receives this activity, runs.
     */
    public void refreshData() {
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
        // adapter is set in initGrid, which init runs before refreshData; a count of 0 shows the
        // empty image and any positive count hides it.
        if (adapter.getCount() <= 0) {
            emptyImg.setVisibility(View.VISIBLE);
        } else {
            emptyImg.setVisibility(View.GONE);
        }

        if (presenter != null) {
            presenter.loadData(this);
        }
    }

    public void showQrCode() {
        QrCodeDialog qrCodeDialogFragment = new QrCodeDialog(this, qrCodeData);
        qrCodeDialogFragment.showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.log(tag, "onStart");
    }

    public void onItemClick(int position) {
        presenter.onItemClick(position);
    }

}
