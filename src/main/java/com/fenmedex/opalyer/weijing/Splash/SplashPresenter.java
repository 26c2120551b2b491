/*
 * Drives the splash screen's startup on a background thread and reports the outcome to
 * SplashActivity on the main thread. initBox prepares local directories and download lists. It
 * switches to internal storage when nothing is downloaded and free space is low. Then it asks
 * SplashModel to load server config and log in. On success it stores the QR code data and runs
 * initDataFiles, whose first-boot marker decides between the ready and ok codes. The result code
 * chooses between showing the pages and reloading the config.
 */
package com.fenmedex.opalyer.weijing.Splash;

import android.content.Context;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.Root.FlowerDir;
import com.fenmedex.opalyer.weijing.Root.GameInfoDir;
import com.fenmedex.opalyer.weijing.Root.HeadDir;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.SplashActivity;
import com.fenmedex.opalyer.weijing.business.PayByOplayer.OrderNetwork;
import com.fenmedex.opalyer.weijing.business.base.presenter.BasePresenter;
import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.common.FileCleaner;
import com.fenmedex.opalyer.weijing.util.common.StorageUtil;

import rx.schedulers.Schedulers;

import java.util.ArrayList;

public class SplashPresenter extends BasePresenter {

    /**
     * Result codes passed from the background step to handleResult: ready (2) means first boot, ok
     * (1) means a later boot, and failed (0) means config loading did not succeed.
     */
    private int resultReady =2;
    private int resultOk = 1;
    private int resultFailed = 0;

    private String tag  = "SplashPresenter";

    private SplashModel model = new SplashModel();

    @Override
    public void attachView(ViewMarker view) {
        attachView((SplashActivity) view);
    }

    @Override
    public ViewMarker getView() {
        return getView2();
    }

    public void attachView(SplashActivity view){
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public SplashActivity getView2(){
        return (SplashActivity) super.getView();
    }

    /**
     * Returns false at once. All work runs asynchronously, and its outcome reaches the view only
     * through handleResult.
     */
    public boolean initBox(){

        //子线程 获取 config
        rx.Observable.just("")
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return loadInBackground((String) o);
                    }

                    public Integer loadInBackground(String s) {

                        OrderNetwork.getInstance(getView2()).getTotalFlowers();

                        //local store----------------------------------
                        GameInfoDir.ensureCacheDir();

                        //make flower dir
                        FlowerDir.ensureFlowerDir();
                        HeadDir.ensureHeadDir();

                        // Restoring in-progress downloads and loading finished records sit in
                        // separate try blocks, so a failure in one still lets the other run.
                        // Failures are only logged.
                        try {
                            DownloadManager2.getInstance().restoreDownloads();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger2.debug(tag, "读取正在下载列表失败：" + e.toString());
                        }

                        try {
                            DownloadManager2.getInstance().loadRecords();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger2.debug(tag, "读取已经下载列表失败：" + e.toString());
                        }
                        // The storage switch is considered only when no finished download records
                        // exist, so a device with downloads keeps its current base path.
                        if(DownloadManager2.getInstance().getRecords().size()==0){
                            try{
                                long availableSize = StorageUtil.getAvailableSize(getView2());
                                //可用空间小于 1024 时改用内部存储目录
                                if( availableSize < 1024L ){
                                    MyApplication.bootChecked = true;
                                    // After PathBase moves to the app's internal files directory,
                                    // the directory setup and download loading are run again
                                    // against the new base.
                                    OrgConfigPath.PathBase =  getView2().getFilesDir().getPath() + "/AvgOrangeTv/";
                                    GameInfoDir.ensureCacheDir();
                                    FlowerDir.ensureFlowerDir();
                                    HeadDir.ensureHeadDir();

                                    try {
                                        DownloadManager2.getInstance().restoreDownloads();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger2.debug(tag, "读取正在下载列表失败：" + e.toString());
                                    }

                                    try {
                                        DownloadManager2.getInstance().loadRecords();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger2.debug(tag, "读取已经下载列表失败：" + e.toString());
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        // Stays resultFailed unless loadAndInit succeeds. A null QR code from
                        // fetchQRCode is still stored and does not change the result.
                        int result = resultFailed ;
                        if (model != null) {
                            if (model.loadAndInit()) {//load & init
                                ((MyApplication) getView2().getApplication()).setQrCodeData(model.fetchQRCode());
                                Logger2.debug(tag, "SplashActivity initBox ok");
                                //initialize data file
                                result =  initDataFiles(getView2().getBaseContext());
                            }else{
                                Logger2.debug(tag, "server is disconnect");
                            }
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {

                    @Override
                    public void call(Object o) {
                        handleResult((Integer) o);
                    }

                    //action result
                    public void handleResult(Integer result){
                        Logger2.info("------initBox---","initBox "+result);
                        // Example: a first boot yields 2 and opens the pages. A later boot yields
                        // 1 and a failed config yields 0; both log a message and call
                        // reloadConfig.
                        if (result == resultReady){
                            getView2().initPages();
                        }else{
                            if (result == resultOk){
                                getView2().logMessage("ok");
                            }else{
                                getView2().logMessage("error");
                            }
                            getView2().reloadConfig(getView2());
                        }

                    }
                });
        return false;
    }

    public int initDataFiles(Context context){
        int result;
        //setup files
        String firstFile = OrgConfigPath.PathBase + "ufrist.oge";
        if ( !FileCleaner.exists(firstFile) ){
            //is firstboot
            model.reportLaunch(context);

            ArrayList<Byte> vs = new ArrayList<>();
            BinaryReader.writeString(MyApplication.sdkHelper.getVersionInfo(),vs);

            BinaryReader.writeBoolean(false,vs);
            BinaryReader.writeBoolean(false,vs);

            BinaryReader.writeToFile(firstFile,vs);
            result = resultReady;

        } else {
            result = resultOk;
        }

        return result;
    }

}
