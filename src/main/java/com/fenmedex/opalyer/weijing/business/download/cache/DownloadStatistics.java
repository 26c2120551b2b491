/*
 * Reports download statistics to a statistics endpoint from a background thread. A single lazily
 * created instance is shared. reportDownload works out a byte count and file count from a
 * MapDownloadTask and the size of the local game.oge, then passes them to reportStat. reportStat
 * builds the request parameters and issues a synchronous GET with a 15-second timeout on a new
 * thread, then only logs whether the JSON field ret equals 1. Exceptions are printed and never
 * reach the caller, so reporting cannot interrupt a download.
 */
package com.fenmedex.opalyer.weijing.business.download.cache;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.util.BinaryReader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStatistics {
    /**
     * Log tag used by every debug line in this class.
     */
    private String tag = "upLoad_res";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile DownloadStatistics instance;

    private DownloadStatistics() {
    }

    public static DownloadStatistics getInstance() {
        // The outer check avoids locking once the instance exists; the inner check under the lock
        // stops two threads that both saw null from creating two instances.
        if (DownloadStatistics.instance == null) {

            synchronized (DownloadStatistics.class) {
                if (DownloadStatistics.instance == null) {
                    DownloadStatistics.instance = new DownloadStatistics();
                }
            }
        }

        return DownloadStatistics.instance;
    }

    /**
     * Returns at once, because each call starts its own worker thread for the network request. The
     * lock covers only starting the thread, so the requests themselves run concurrently.
     */
    public void reportStat(final String guid, final int fileBytes, final int fileCount, final int gameType) {
        synchronized (this) {
            try {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The map is built inside the worker, so the login token is read when the
                        // request runs rather than when reportStat was called; fileBytes is sent
                        // as fb and fileCount as fc.
                        OrgHasnMap map = new OrgHasnMap().put("op", "201").put("guid", guid).put("fb", String.valueOf(fileBytes))
                                .put("fc", String.valueOf(fileCount)).put("token", MyApplication.appUtility.login.token).put("ref", "android_tv");
                        try {
                            // The synchronous call blocks only the worker thread; setCache(0) and
                            // the 15000 ms timeout apply to this request only.
                            String result = new DefaultHttp().createGet().url(MyApplication.webConfig.statisticsGame)
                                    .setParam(map.getHashMap()).setCache(0).setTimeout(15000).getResultSynBeString();
                            JSONObject jsob;
                            // A null result is dropped without logging; only a body that was
                            // received is parsed.
                            if (result == null) {
                            } else
                                try {
                                    jsob = new JSONObject(result);
                                    // optInt yields 0 when ret is missing or not numeric, so such
                                    // a reply is logged as a failure.
                                    int jsonInt = jsob.optInt("ret");
                                    if (jsonInt == 1) {
                                        Logger2.debug(tag, "上报成功");
                                    } else {
                                        Logger2.debug(tag, "上报失败");

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A fresh download reports the full local game size with offset as the file count. An update
     * reports only the bytes the update added, with baseOffset as the file count and offset
     * ignored. Example: a local size of 5000 and a baseSize of 3000 report 2000.
     */
    public void reportDownload(MapDownloadTask mapInfo, String gameGuid, int offset, int gameType) {
        try {
            if (!mapInfo.isUpdate) {
                int nSize = getLocalFileSize(gameType);
                Logger2.debug(tag, "不带更新的");
                reportStat(gameGuid, nSize, offset, gameType);
            } else {
                Logger2.debug(tag, "更新的");
                int nSize = getLocalFileSize(gameType);
                reportStat(gameGuid, nSize - mapInfo.baseSize, mapInfo.baseOffset, gameType);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the size of PathBase/gameType/game.oge minus the length of the ORGMUL tag, or 0 if
     * the file is missing or reading throws. Example: a 1006-byte file gives 1000.
     */
    private int getLocalFileSize(int gameType) {
        int nFileLength = 0;
        try {
            String strFullName = OrgConfigPath.PathBase + "/" + gameType + "/game.oge";
            File file = new File(strFullName);
            if (file.exists()) {
                nFileLength = BinaryReader.getFileSize(strFullName);
                String fileTag = "ORGMUL";
                byte[] tagBytes = fileTag.getBytes();
                nFileLength -= tagBytes.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nFileLength;
    }
}
