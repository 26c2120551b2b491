/*
 * Checks a remote service for a newer app version and, when it finds one, shows a dialog offering
 * to download it. Building an UpdateChecker posts a VersionCheckTask to the given handler. That
 * task starts a worker thread, which reads the installed version name, makes a blocking HTTP GET,
 * parses the JSON reply and compares the version segments. Only when the remote version is higher
 * does the thread wrap the reply fields in an AppConfig and post an UpdateDialog back to the same
 * handler. The dialog either starts the APK download or, when the config marks the update as
 * forced, exits the app on cancel.
 */
package com.fenmedex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.weijing.ApkDownloader;
import com.fenmedex.opalyer.weijing.AppConfig;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DParamValue;
import com.fenmedex.opalyer.weijing.NetWork.Data.UrlParam;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.fenmedex.opalyer.weijing.util.common.ServerClock;
import com.tendcloud.tenddata.TCAgent;

import app.engine.core.Game;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateChecker {
    /**
     * This handler receives both the check task and, later, the dialog, and it is also passed on
     * to AppConfig and ApkDownloader.
     */
    Handler handler;
    public UpdateChecker(Handler handler) {
        this.handler = handler;
        // The constructor itself does no work; the check starts when the handler processes this
        // task.
        handler.post(new VersionCheckTask());
    }

    /**
     * Builds the update prompt from the fetched AppConfig; it is posted to the handler rather than
     * run on the worker thread.
     */
    private class UpdateDialog implements Runnable{
        private AppConfig updateInfo;
        private AlertDialog dialog;
        private Handler handler;
        private String localVersion;
        public UpdateDialog(AppConfig updateInfo,Handler handler,String localVersion) {
            this.updateInfo = updateInfo;
            this.handler = handler;
            this.localVersion = localVersion;
        }


        @Override
        public void run() {
            // Index 0 is the title, 1 the default message, and 2 and 3 the positive and negative
            // button labels, so the array needs at least four entries.
            String[] updateStrings = Game.context.getResources().getStringArray(R.array.upapkdiaolgtext);
            String customMessage = updateInfo.getFileName();
            String message = null;
            // A null or empty getFileName() falls back to the default message from the resource
            // array.
            if(customMessage == null || customMessage.equals("")){
                message = updateStrings[1];
            }else {
                message = customMessage;
            }

            // Because of setCancelable(false) the back key cannot close the prompt, so the user
            // must press one of the buttons. The dialog field is assigned from show(), and the
            // listeners read it only when clicked, by which time it is set.
            dialog = new AlertDialog.Builder(Game.context).setTitle(updateStrings[0])
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(updateStrings[2],new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            ApkDownloader downloader = new ApkDownloader(Game.context,handler);
                            // The string from getLocalPath() is used as the download address, and
                            // the analytics event is logged after the download starts.
                            downloader.downloadApk(updateInfo.getLocalPath());
                            TCAgent.onEvent(Game.context, "欢网橙光阅读器", "apk检测更新时用户确定更新，"+ "本地版本："+localVersion);
                        }
                    }).setNegativeButton(updateStrings[3], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            dialog.dismiss();
                            // A getName() value of "1" is treated as a forced update, so
                            // cancelling logs an event and exits the application; any other value
                            // only logs and lets the game continue.
                            if(updateInfo.getName().equals("1")){
                                TCAgent.onEvent(Game.context, "橙光阅读器", "apk检测更新时用户取消更新，当前版本要求强制更新即将退出，"+ "本地版本："+localVersion);
                                Log.d("DSDS","取消更新");
                                ((MyApplication)Game.context.getApplicationContext()).exitApp();
                            }else{
                                TCAgent.onEvent(Game.context, "橙光阅读器", "apk检测更新时用户取消更新，当前版本不要求强制更新继续游戏，"+ "本地版本："+localVersion);
                            }
                }
                    }).show();
        }

    }

    /**
     * This task only starts a new thread, so the network call and parsing stay off the handler's
     * thread.
     */
    private class VersionCheckTask implements Runnable{
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {

            String localVersion;
            try{
            PackageManager packageManager = Game.context.getPackageManager();
                localVersion = packageManager.getPackageInfo(Game.context.getPackageName(), 0).versionName;
                // 将debug版本去掉
                localVersion = localVersion.replaceAll("-debug", "");

                } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package cannot be found, the check ends silently and no dialog is shown.
                return;
                }
                String pack_catalog = "huanbox";
                String client_ver = localVersion;
                String client_type = "4";
                String url = "http://www.gamevendor.example/interapi/indiePack/v1/serial/get_pack_version_info?"+"pack_catalog="+pack_catalog+"&client_ver="+client_ver+"&client_type="+client_type;
                // The time is in seconds, and it is sent both in the base URL info and as the
                // "time" parameter.
                long timstmp = ServerClock.currentTimeMillis()/1000;
                String sig = "";
                String token = MyApplication.appUtility.login.token;
                List<DParamValue> values = UrlParam.getBaseUrlInfo(token,"",sig,timstmp);
                HashMap<String,String> param = new HashMap<String, String>();
                param.put("time",timstmp+"");
                try {
                    // This is a blocking call. Any exception from it or from the JSON parsing,
                    // including a non-numeric version segment, is caught below.
                    String result = new DefaultHttp().createGet().url(url).setExpress(UrlParam.getHashValues(values)).setParam(param, 0).getResultSynBeString();
                    // A null or empty body ends the check without a prompt.
                    if(result==null||result.equals("")) return;
                    JSONObject data = new JSONObject(result);
                    int statusCode = data.optInt("status");
                    // Only status 1 is handled; any other status does nothing.
                    if(statusCode == 1){
                        JSONObject versionInfo = data.optJSONObject("data").optJSONObject("version_info");
                        String isForce = versionInfo.optString("force_switch");
                        String apkUrl = versionInfo.optString("down_url");
                        String versionCode = versionInfo.optString("client_ver");
                        // With no remote version there is nothing to compare, so no dialog is
                        // shown.
                        if(versionCode==null||versionCode.equals("")) return;
                        String[] versionNew = versionCode.split("\\.");
                        String[] versionNew2 = localVersion.split("\\.");
                        boolean updateTag = false;
                        // 逐段比较版本号，前面的段相等时才比较后面的段
                        for(int i = 0;i<versionNew.length;i++){
                            Integer remotePart = Integer.valueOf(versionNew[i]);
                            // Missing local segments count as 0, and the loop walks only the
                            // remote segments, so extra local segments are ignored. Example:
                            // remote "2.10.0" against local "2.9.5" compares 2=2, then 10>9 and
                            // sets the flag. Remote "1.3" against local "1.3.2" finds no
                            // difference, so nothing is shown.
                            Integer localPart = i < versionNew2.length ? Integer.valueOf(versionNew2[i]) : 0;
                            if(remotePart>localPart){
                                updateTag = true;
                                break;
                            }
                            // A lower remote segment means the local build is newer, so later
                            // segments must not be checked.
                            if(remotePart<localPart){
                                break;
                            }
                        }
                        if(updateTag){
                            String updateTips = versionInfo.optString("tip");
                            JSONArray tipItems = versionInfo.optJSONArray("update_tips");
                            String updateTime = versionInfo.optString("add_time");
                            String pushText = versionInfo.optString("content");
                            String title = versionInfo.optString("title");
                            // The update_tips entries are copied in order into a plain array for
                            // AppConfig.
                            String[] tipsText = new String[tipItems.length()];
                            for(int i = 0;i<tipItems.length();i++){
                                tipsText[i] = tipItems.optString(i);
                            }
                            AppConfig info = new AppConfig(isForce,updateTips,tipsText, apkUrl,updateTime,pushText, title,handler);
                            // The dialog is posted back so it is created on the handler's thread,
                            // and localVersion is passed along for the analytics events.
                            handler.post(new UpdateDialog(info,handler,localVersion));
                        }
                    }
                } catch (Exception e) {
                    // Failures are only printed: the user sees no prompt and the check is not
                    // retried.
                    e.printStackTrace();
                }
                }
            }).start();

        }

    }

}
