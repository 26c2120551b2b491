/*
 * Downloads an APK through the system DownloadManager to external storage under
 * orgDownload/shiliAlone.apk and opens the package installer once the download succeeds.
 * downloadApk removes any earlier copy, enqueues the request, keeps its id in downloadId and
 * registers downloadReceiver for completion broadcasts. The receiver and handleDownloadStatus both
 * look up that one id, and only a successful status leads to installApk.
 */
package com.fenmedex.opalyer.weijing;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.engine.core.Game;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApkDownloader{
    private final String apkName = "shiliAlone.apk";//下载的安装包名称
    /**
     * This directory and apkName serve as the DownloadManager destination and also as the path
     * that is deleted and installed, so they must stay in step.
     */
    private String downloadDir = "/orgDownload/"; //下载到本地的根目录
    DownloadManager downloadManager;
    SharedPreferences prefs;
    private Context context;
    private Handler handler;
    /**
     * Id of the latest enqueued request; -1 until downloadApk runs, and a later call replaces it.
     */
    private long downloadId = -1;
    /**
     * Keeps downloadReceiver from being registered twice; cleared when the matching completion
     * arrives.
     */
    private boolean receiverRegistered = false;

    public ApkDownloader(Context context, Handler handler) {
        downloadManager = (DownloadManager) Game.context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(Game.context);
        this.context = context;
        this.handler = handler;
    }

    /**
     * 根据一条安装包下载路径，下载后自动安装apk
     * @param url
     */
    public void downloadApk(String url) {
        // Same location setDestinationInExternalPublicDir writes to below; deleting first keeps
        // installApk, which opens this fixed path, from finding an earlier download.
        File apkFile = new File(Environment.getExternalStorageDirectory() + downloadDir + apkName);
        if(apkFile.exists()){
            apkFile.delete();
        }
        Log.d("gindex", "demouser");
        // Only the URI is re-encoded; the MIME lookup below still uses the raw url.
        Uri resource = Uri.parse(encodeUrl(url));
        DownloadManager.Request request = new DownloadManager.Request(resource);
        //设置TYPE_MOBILE\TYPE_WIFI网络下都允许更新
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        //设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        request.setDestinationInExternalPublicDir(downloadDir, apkName);
        request.setTitle("示例阅读器");
        downloadId = downloadManager.enqueue(request);
        //查看下载状态，下载中/完成（开始安装）
        handleDownloadStatus();
        if (!receiverRegistered) {
            Game.context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }
    }

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Log.d("gindex", ""+downloadApkId);
            // The receiver is unregistered only for a matching id, but downloadId's status is
            // rechecked on every broadcast received.
            if (downloadApkId == downloadId && receiverRegistered) {
                context.unregisterReceiver(this);
                receiverRegistered = false;
            }
            handleDownloadStatus();
        }
    };

    public void handleDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // An unknown id gives an empty cursor, and then nothing happens.
        if(c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Paused, pending and running share one log line; only success installs, and failure
            // is just logged.
            switch(status){
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    Log.v("gindex", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.d("gindex", "下载完成");
                    installApk();
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.d("gindex", "STATUS_FAILED");
                    break;
            }
        }
        c.close();
    }

    //url的中文采用URLEncoder.encode()处理
    public String encodeUrl(String url) {
        String[] urlSplit = url.split("/");
        for(int i = 1; i <urlSplit.length; i++) {
            try {
                urlSplit[i] = URLEncoder.encode(urlSplit[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            urlSplit[0] = urlSplit[0]+"/"+urlSplit[i];
        }
        urlSplit[0] = urlSplit[0].replaceAll("\\+", "%20");
        return urlSplit[0];
    }

    //安装下载的apk
    public void installApk() {
        File apkFile = new File(Environment.getExternalStorageDirectory() + downloadDir, apkName);
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setAction(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        Game.context.startActivity(it);
    }
}
