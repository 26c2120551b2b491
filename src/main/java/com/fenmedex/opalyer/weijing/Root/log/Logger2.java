/*
 * Static logging helpers that write to logcat only while MyApplication.active is false. debug also
 * mirrors the message, as "tag:msg", to OrgPlayerActivity's logger whenever Game.debugMode is on
 * and the current game activity is an OrgPlayerActivity, regardless of the active flag.
 */
package com.fenmedex.opalyer.weijing.Root.log;

import android.util.Log;

import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.weijing.MyApplication;

import app.engine.core.Game;

public class Logger2 {

    public static void debug(String tag, String msg) {
        //debug信息，输出运行日志
        if (!MyApplication.active ){
            Log.d(tag,msg);
        }
        if (Game.debugMode &&
                Game.activity instanceof OrgPlayerActivity) {
            if (OrgPlayerActivity.logger != null){
                OrgPlayerActivity.logger.debug(tag + ":" + msg);
            }
        }
    }

    public static void info(String tag, String msg) {
        if ( !MyApplication.active ){
            Log.i(tag,msg);
        }
    }

    public static void error(String tag, String msg) {
        if ( !MyApplication.active) {
            Log.e(tag, msg);
        }
    }

}
