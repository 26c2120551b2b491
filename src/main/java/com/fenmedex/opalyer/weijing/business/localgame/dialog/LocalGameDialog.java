/*
 * Shows a full-screen dialog for one local game, with start, delete and cancel buttons over a
 * background image. Each button first dismisses the dialog. Start and delete then call the
 * OnDialogActionListener given to setListener, if one is set, and cancel only closes. loadIcon
 * loads the game's icon on an io thread and sets it on the main thread, so it can be called right
 * after show.
 */
package com.fenmedex.opalyer.weijing.business.localgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenmedex.opalyer.engine.oplayer.StartImage;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.util.screen.ScreenUtil;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LocalGameDialog implements View.OnClickListener {

    private Dialog dialog;
    private View contentView;

    private Button startButton;
    private Button deleteButton;
    private Button cancelButton;
    OnDialogActionListener listener;

    private ImageView loadBgView;

    public LocalGameDialog(Context context) {
        // The window is sized to the full screen width and height before the content view is set.
        dialog = new Dialog(context, R.style.AppThemeFullscreen);
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_local_game_dialog,null);

        //将全屏宽高设置赋予dialog
        int width = ScreenUtil.getScreenWidth(context);
        int height = ScreenUtil.getScreenHeight(context);
        dialog.getWindow().setLayout(width, height);
        dialog.setContentView(contentView);

        startButton = (Button) contentView.findViewById(R.id.start_game_b);
        deleteButton = (Button) contentView.findViewById(R.id.delete_game_b);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_b);
        loadBgView = (ImageView) contentView.findViewById(R.id.load_bg);

        startButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


        startButton.setFocusable(true);
        startButton.setFocusable(true);
    }

    /**
     * The icon path is PathBase followed by the id and "/gameIcon.png". For example, id 42 gives
     * PathBase + "42/gameIcon.png"; gameKey is passed to StartImage.obtain with the id.
     */
    public void loadIcon(final int gameId, final String gameKey) {
        rx.Observable.just(gameId).map(new rx.functions.Func1<Integer, Bitmap>() {
            @Override
            public Bitmap call(Integer integer) {
                Bitmap result ;
                try {
                    result = StartImage.obtain(integer, OrgConfigPath.PathBase + gameId + "/gameIcon.png", gameKey).loadBitmap();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // A null bitmap leaves the current background image unchanged.
                if (bitmap != null) {
                    loadBgView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Both show and dismiss check isShowing, so calling either one twice does nothing extra.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched to a button by comparing view ids.
        if (v.getId() == startButton.getId()) {
            // Dismissing comes before the callback, so the dialog is already closed when the
            // listener starts or deletes the game.
            dismiss();
            if (listener != null) {
                listener.onStartGame();
            }
        } else if (v.getId() == deleteButton.getId()) {
            dismiss();
            if (listener != null) {
                listener.onDeleteGame();
            }
        } else if (v.getId() == cancelButton.getId()) {
            dismiss();
        }
    }

    public void setListener(OnDialogActionListener listener) {
        this.listener = listener;
    }

    public interface OnDialogActionListener {
        void onStartGame();
        void onDeleteGame();
    }
}
