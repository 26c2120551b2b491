/*
 * Prepares shared engine state for one downloaded game and opens OrgPlayerActivity on it. Both
 * entry points run the same sequence: log a start event, point GameState and AudioState at the
 * game's folder under OrgConfigPath.PathBase, ask SplashModel for the flower total, stamp the
 * record's open time and save it, swap GameState.dataCache for the record's name index, then start
 * the activity. They differ only in how the flower total is fetched, through a caller's listener
 * or quietly. The statics set here are read once OrgPlayerActivity starts, so they must be set
 * before startActivity.
 */
package com.fenmedex.opalyer.engine.oplayer;

import android.content.Context;
import android.content.Intent;

import com.fenmedex.opalyer.engine.util.AudioState;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.GraphicsLoader;
import com.fenmedex.opalyer.weijing.Data.CallBack;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.Splash.SplashModel;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.business.download.cache.GameInfo;
import com.tendcloud.tenddata.TCAgent;

import app.engine.core.Game;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameLauncher {

    /**
     * Used when the caller wants the flower total reported to listener; the rest of the launch is
     * the same as startGame.
     */
    static public void startGameWithListener(Context context,int gindex, String path, CallBack.OnTotalFlowerListener listener) throws Exception
    {
        TCAgent.onEvent(context,"game start",path);

        Game.launched = true;
        GameState.autoSave = true;
        GameInfo record = DownloadManager2.getInstance().getRecord(gindex);
        // For gindex 7 the folder is PathBase + "7/", so the config path below becomes PathBase +
        // "7/comm.chengguang".
        GameState.basePath= OrgConfigPath.PathBase + String.valueOf(gindex)+"/";
        String confName = GameState.basePath + "comm.chengguang";
        AudioState.currentPath = confName;

        SplashModel splashModel=new SplashModel();
        splashModel.fetchTotalFlowers(gindex,context,listener);

        GameState.title = path;
        GameState.iconIndex = gindex;


        Date dt = new Date();
        // The stamp uses a 24-hour clock and an underscore between date and time, so the saved
        // string holds no spaces.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);
        String openTime = sdf.format(dt);
        if(record != null){
            record.openTime = openTime;
            record.openTimeBackup = "1";

            record.saveInfo();
        }

        // The old map is cleared before the reference is replaced, so entries of a previously
        // played game are dropped even for code that still holds that map.
        GameState.dataCache.clear();
        record.buildNameIndex();
        GameState.dataCache = record.entryByName;
        GameState.resourceLoader = new GraphicsLoader();

        // OrgPlayerActivity.onCreate reads guid, ver and gindex back for play-time statistics;
        // gamePath, auther and from are added only when the record has gameData.
        Intent intent = new Intent();
        intent.putExtra("guid", record.thumbUrl);
        intent.putExtra("ver", record.mapVersion);
        intent.putExtra("gindex", record.versionCode);
        if (record.gameData != null) {
            intent.putExtra("gamePath", record.gameData.title);
            intent.putExtra("auther", record.gameData.author_name);
            intent.putExtra("from", 0);
        }

        intent.setClass(context, OrgPlayerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same launch as startGameWithListener, but the flower total is fetched with no callback.
     */
    static public void startGame(Context context,int gindex, String path) throws Exception
    {
        TCAgent.onEvent(context,"game start",path);

        Game.launched = true;
        GameState.autoSave=true;
        GameInfo record = DownloadManager2.getInstance().getRecord(gindex);
        GameState.basePath= OrgConfigPath.PathBase + String.valueOf(gindex)+"/";
        String confName = GameState.basePath + "comm.chengguang";
        AudioState.currentPath = confName;

        SplashModel splashModel= new SplashModel();
        splashModel.fetchTotalFlowersQuiet(gindex,context);

        GameState.title = path;
        GameState.iconIndex = gindex;


        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);
        String openTime = sdf.format(dt);
        if(record != null){
            record.openTime = openTime;
            record.openTimeBackup = "1";

            record.saveInfo();
        }

        GameState.dataCache.clear();
        record.buildNameIndex();
        GameState.dataCache = record.entryByName;
        GameState.resourceLoader = new GraphicsLoader();

        Intent intent = new Intent();
        intent.putExtra("guid", record.thumbUrl);
        intent.putExtra("ver", record.mapVersion);
        intent.putExtra("gindex", record.versionCode);
        if (record.gameData != null) {
            intent.putExtra("gamePath", record.gameData.title);
            intent.putExtra("auther", record.gameData.author_name);
            intent.putExtra("from", 0);
        }

        intent.setClass(context, OrgPlayerActivity.class);
        context.startActivity(intent);
    }

}
