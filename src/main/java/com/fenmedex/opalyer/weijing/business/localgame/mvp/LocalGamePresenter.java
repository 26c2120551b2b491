/*
 * Drives the local games screen for LocalGameActivity. showGameMenu builds a new LocalGameDialog
 * on each click and loads the game's icon into it. The dialog's start action goes to GameLauncher,
 * and its delete action goes to SimpleGameDeleter, which on success shows a toast and calls
 * initToolbar to refresh. Game data is read by position from DownloadManager2's record list on
 * each call, the same source the adapter shows. refreshStorage computes the used-space percentage
 * and a label on an io thread and passes them to showProgress on the main thread.
 */
package com.fenmedex.opalyer.weijing.business.localgame.mvp;

import android.content.Context;
import android.text.format.Formatter;

import com.fenmedex.opalyer.engine.oplayer.GameLauncher;
import com.fenmedex.opalyer.weijing.Root.ToastUtil;
import com.fenmedex.opalyer.weijing.business.base.presenter.BasePresenter;
import com.fenmedex.opalyer.weijing.business.delete.SimpleGameDeleter;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.business.localgame.dialog.LocalGameDialog;
import com.fenmedex.opalyer.weijing.util.common.StorageUtil;

import rx.schedulers.Schedulers;

public class LocalGamePresenter extends BasePresenter<LocalGameActivity> {

    private LocalGameDialog gameDialog;
    /**
     * Starts at 0, so the storage bar stays hidden until a computation succeeds; spaceInfo shows
     * "读取中" until then.
     */
    private int loadProgress = 0;
    private String spaceInfo = "读取中";

    private LocalGameState state;
    public LocalGamePresenter() {
        state = new LocalGameState();
    }

    public void attachView(LocalGameActivity view) {
        super.attachView(view);
    }

    public LocalGameActivity getView3() {
        return super.getView();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void showGameMenu(final int position) {

        // A new dialog is built on every call, and gameDialog then holds only the latest one.
        gameDialog = new LocalGameDialog(getView3());
        gameDialog.setListener(new LocalGameDialog.OnDialogActionListener() {
            @Override
            public void onStartGame() {
                launchGame(position);
            }

            @Override
            public void onDeleteGame() {
                // The record's versionCode is the id passed to the deleter; an out-of-range
                // position gives 0.
                SimpleGameDeleter deleter = new SimpleGameDeleter(getGameId(position), getView3());
                deleter.delete().setCallback(new SimpleGameDeleter.DeleteCallback() {
                    @Override
                    public void onDeleted() {
                        ToastUtil.showToast(getView3(), "删除成功");
                        getView3().initToolbar();
                    }
                });
            }
        });
        gameDialog.show();
        // The record's iconUrl is passed as loadIcon's key argument, and the id is versionCode.
        gameDialog.loadIcon(getGameId(position), getGameCover(position));
    }

    private void launchGame(int position) {
        try {
            // No bounds check here; an out-of-range position throws and the user is told it failed.
            GameLauncher.startGame(getView3(), DownloadManager2.getInstance().getRecords().get(position).versionCode, DownloadManager2.getInstance().getRecords().get(position).title);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(getView3(), "启动失败");
        }
    }

    private int getGameId(int position) {
        int size = DownloadManager2.getInstance().getRecords().size();
        // Out-of-range positions return 0 instead of throwing; for example, position 5 with 3
        // records returns 0.
        return position >= 0 && position < size ? DownloadManager2.getInstance().getRecords().get(position).versionCode : 0 ;
    }

    private String getGameCover(int position) {
        int size = DownloadManager2.getInstance().getRecords().size();
        // The same bounds rule applies here, with an empty string for positions outside the list.
        return position >= 0 && position < size ? DownloadManager2.getInstance().getRecords().get(position).iconUrl : "";
    }

    public void refreshStorage(final Context context) {
        rx.Observable.just("").map(new rx.functions.Func1<String, Object>() {
            @Override
            public Object call(String s) {

                try {
                    long availableSize = StorageUtil.getAvailableSize(context);
                    long totalSize = StorageUtil.getTotalSize(context);
                    String available = Formatter.formatFileSize(getView3(), availableSize);
                    String total = Formatter.formatFileSize(getView3(), totalSize);
                    // For example, a total of 32 GB with 8 GB available gives (32-8)/32 = 0.75, so
                    // the progress is 75. A zero total makes the float division NaN, which casts
                    // to 0 and hides the bar.
                    loadProgress = (int) (100 * (((totalSize - availableSize) * 1.0f / (totalSize * 1.0f))));
                    spaceInfo = "当前可用:" + available + "/" + total;
                } catch (Exception e) {
                    // On failure the fields keep their previous values, and those are what get
                    // shown.
                    e.printStackTrace();
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                getView3().showProgress(loadProgress, spaceInfo);
            }
        });
    }
}
