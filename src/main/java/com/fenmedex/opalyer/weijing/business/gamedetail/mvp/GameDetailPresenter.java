/*
 * Drives the game detail screen: it loads the detail record on an io thread and replaces its
 * description with a cached synopsis when one exists. It then hands the record to the attached
 * GameDetailActivity on the main thread, fetches a quality record that can replace the size, and
 * reports that size back. The loaded record lives in one field that the background step writes and
 * main-thread code reads, so progressText, loadGameSize and hasEnoughStorage need the record
 * loaded first.
 */
package com.fenmedex.opalyer.weijing.business.gamedetail.mvp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.NovelSynopsisCache;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.business.base.presenter.BasePresenter;
import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;
import com.fenmedex.opalyer.weijing.business.gamedetail.data.GamedetailData;
import com.fenmedex.opalyer.weijing.business.gamedetail.data.TempGameSizeRes;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.common.StorageUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.HashMap;

public class GameDetailPresenter extends BasePresenter {
    public Handler handler2 = new Handler(Looper.myLooper());
    private GameDetailModel model = new GameDetailModel();
    private GamedetailData gameData;

    @Override
    public void attachView(ViewMarker view) {
        // Any view other than GameDetailActivity fails this cast, so through either attachView
        // overload this presenter only takes that activity.
        GameDetailActivity gameDetailActivity = (GameDetailActivity) view;
        super.attachView(gameDetailActivity);
    }

    @Override
    public ViewMarker getView() {
        return getActivity();
    }

    public GameDetailActivity getActivity() {
        return (GameDetailActivity) super.getView();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void attachView(GameDetailActivity gameDetailActivity) {
        super.attachView(gameDetailActivity);
    }

    public void loadGameDetail(final String gameIndex) {
        Logger2.info("DSDS", "GameDetailPresenter -> laodGameDetail");
        // The map step returns null and passes the record through the gameData field instead, so
        // the subscriber ignores its argument.
        Observable.just(gameIndex).map(new Func1<String, String>() {
            @Override
            public String call(String gameIndex) {
                Logger2.info("DSDS", "GameDetailPresenter : 11111");
                gameData = model.loadGameDetail(gameIndex);
                Logger2.info("DSDS", "GameDetailPresenter : 22222");
                HashMap<Integer, String> synopses = NovelSynopsisCache.getInstance().getSynopses();//从 缓存获取数据
                if (gameData != null && synopses != null) {
                    // A synopsis found under the record's gindex overrides the server description;
                    // with no entry the server text stays.
                    String des = synopses.get(gameData.gindex);
                    Logger2.info("DSDS", "GameDetailPresenter des: " + des);
                    if (des != null) {   //重新设置简介
                        gameData.description = des;
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // The activity is called even when the record is null, so it must handle a failed
                // load.
                getActivity().showGameDetail(gameData);
                if (gameData != null) {
                    // The size request is chained only after a non-null record, since loadGameSize
                    // reads the record's version, guid and gindex.
                    loadGameSize(gameIndex);
                }
            }
        });

    }

    public GamedetailData getGameData() {
        return gameData;
    }

    public void setGameData(GamedetailData gameData) {
        this.gameData = gameData;
    }

    /**
     * Percent is scaled from the full size: for a size of 2,000,000 and precent 50, the downloaded
     * part is 2,000,000 × 0.5 = 1,000,000 before formatting.
     */
    public String progressText(int precent) {
        return "已经下载" + BinaryReader.formatSize((int) (gameData.size * (1.0f * precent / 100f))) + " / 总大小" + BinaryReader.formatSize(gameData.size);
    }

    public void loadGameSize(final String gameIndex) {
        Observable.just(gameIndex).map(new Func1<String, String>() {
            @Override
            public String call(String gameIndex) {
                TempGameSizeRes res = model.getGameQuality(gameIndex, String.valueOf(gameData.version));
                GameTimeStats.getInstance().start2(gameData.guid, gameData.version, gameData.gindex, false);
                GameTimeStats.getInstance().stopTimer();
                // The size is replaced only when quality_oph is "1" and high_size is a non-empty
                // all-digit string; "1048576" becomes 1048576, while "" or "12.5" keeps the detail
                // size.
                if (res != null && res.quality_oph.equals("1") && !TextUtils.isEmpty(res.high_size) && TextUtils.isDigitsOnly(res.high_size)) {
                    gameData.size = Integer.valueOf(res.high_size);
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                try {
                    // Any exception from the activity callback is caught and printed here.
                    getActivity().isLightColor(gameData.size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns true only when the game size is strictly below the free space StorageUtil reports;
     * an equal size or an exception gives false. An exception also shows a dialog with its text
     * and MyApplication.bootChecked.
     */
    public boolean hasEnoughStorage(Context context) {
        try {
            long calculateAvailableSpare = StorageUtil.getAvailableSize(context);
            if (gameData.size < calculateAvailableSpare)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(context,"检查存储空间时，出现异常:"+ e.toString()+":"+ MyApplication.bootChecked);
        }
        return false;
    }

    /**
     * Shows a non-cancelable dialog whose only button just dismisses it.
     */
    private void showErrorDialog(Context context,String err){
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setIcon(R.mipmap.ic_launcher);
        build.setTitle("提示");
        build.setMessage(err);
        build.setCancelable(false);
        build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        build.show();
    }
}
