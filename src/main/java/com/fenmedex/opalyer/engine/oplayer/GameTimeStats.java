/*
 * Measures how long a user actively plays one game and reports the total to a runtime server.
 * start2 sets the game, user and passKey, picks a per-game, per-user .gts record file and loads
 * any earlier total. resetCountdown grants 30 ticks of credit that tick spends one at a time into
 * timeEffective, so time only grows while something keeps resetting the countdown. saveRecord
 * writes the total, and it and loadLocalRecord call uploadRecords, which on a background thread
 * can send uv/pv hits, obtains a resKey, gathers matching records, signs them with buildCheck and
 * posts them. start2 must run before the other instance methods, since they read the fields it
 * sets.
 */
package com.fenmedex.opalyer.engine.oplayer;

import android.text.TextUtils;

import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.CipherUtil;
import com.fenmedex.opalyer.weijing.util.common.HashUtil;
import com.fenmedex.opalyer.weijing.util.common.NetworkUtil;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import security.codec.key.KeyDecoder;

public class GameTimeStats {
    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG_TIME_STATISTICS = "time_statistics";
    public String gameName;
    public int gameType;
    public int gameIndex;
    /**
     * Accumulated play time in ticks: restored from the record file, raised by tick and lowered by
     * the amount the server acknowledges.
     */
    public int timeEffective;
    private static volatile GameTimeStats instance;
    /**
     * Header written first in every .gts record and in the rc key cache; readers skip any file
     * whose header differs.
     */
    private final String fileMagic = "ORGGTS";
    /**
     * Written after the header in every record and in the rc cache and compared on read, so files
     * written under a different key are ignored.
     */
    private String passKey = "";
    private String userId = "";
    private String recordFilePath;
    /**
     * Ticks still allowed to count: set to 30 by resetCountdown and set to 0 by start2 and
     * stopTimer.
     */
    private int timeIncrement;

    public GameTimeStats() {

    }

    /**
     * Double-checked locking on the volatile field creates one shared instance lazily; the public
     * constructor still lets callers build separate instances.
     */
    public static GameTimeStats getInstance() {
        if (instance == null) {
            synchronized (GameTimeStats.class) {
                if (instance == null) {
                    instance = new GameTimeStats();
                }
            }
        }
        return instance;
    }

    /**
     * showPlayuv is passed through loadLocalRecord to uploadRecords and decides whether uv and pv
     * hits are sent before the play time.
     */
    public void start2(String gameName, int gameType, int gameIndex, boolean showPlayuv) {

        this.gameName = gameName;
        this.gameType = gameType;
        this.gameIndex = gameIndex;
        // Both counters start at zero, so if no record exists or it is rejected, the total stays
        // 0.
        this.timeIncrement = 0;
        this.timeEffective = 0;
        userId = MyApplication.appUtility.login.uid;
        passKey = KeyDecoder.decode(KeyProvider.getSecondaryKey(), KeyProvider.getPrimaryKey());

        // For example, gameIndex 7 gives <filesDir>/7/, and the record becomes
        // <filesDir>/7/<gameName>_<uid>.gts, so each user has a separate file per game.
        String path = MyApplication.appContext.getFilesDir().getAbsolutePath() + "/" + gameIndex + "/";
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        recordFilePath = path + gameName + "_" + userId + ".gts";
        if (new File(recordFilePath).exists()) {
            Logger2.debug(TAG_TIME_STATISTICS, "存在");
        }
        // Replaces timeEffective with the saved total when the file is accepted, then starts an
        // upload.
        loadLocalRecord(showPlayuv);

        Logger2.debug(TAG_TIME_STATISTICS, "passward");
        Logger2.debug(TAG_TIME_STATISTICS, "fileGts:" + recordFilePath);
    }

    /**
     * from is only logged. After a reset, the next 30 calls to tick add 30 to timeEffective, and a
     * 31st adds nothing until another reset.
     */
    public void resetCountdown(String from) {
        Logger2.debug(TAG_TIME_STATISTICS, from);
        this.timeIncrement = 30;
    }

    /**
     * Synchronized on this instance, like the deduction in uploadRecords, so a tick and an
     * acknowledged upload cannot overwrite each other's change to timeEffective.
     */
    public synchronized void tick() {
        if (this.timeIncrement > 0) {
            this.timeIncrement--;
            timeEffective++;
        }
        Logger2.info(TAG_TIME_STATISTICS, "时间增量:" + timeIncrement);
        Logger2.info(TAG_TIME_STATISTICS, "有效时长:" + timeEffective);
    }


    public void saveRecord() {
        // Skipping a zero total keeps an empty record from replacing the file.
        if (this.timeEffective == 0) {
            Logger2.debug(TAG_TIME_STATISTICS, "timeEffective is 0, no write.");
            return;
        }
        Logger2.debug(TAG_TIME_STATISTICS, "write OLog start " + recordFilePath + ":" + timeEffective);
        // Field order is header, passKey, userId, timeEffective, gameIndex; loadLocalRecord and
        // collectLocalRuns read the fields back in that order.
        ArrayList<Byte> buffer = new ArrayList<>();
        BinaryReader.writeHeader(fileMagic, buffer);
        BinaryReader.writeString(passKey, buffer);
        BinaryReader.writeString(userId, buffer);
        BinaryReader.writeInt(timeEffective, buffer);
        BinaryReader.writeInt(gameIndex, buffer);
        BinaryReader.saveToFile(recordFilePath, buffer);
        Logger2.debug(TAG_TIME_STATISTICS, "write OLog end ,start upload");

        uploadRecords(false);
    }

    public void loadLocalRecord(boolean showPlayuv) {
        if (new File(recordFilePath).exists()) {
            BinaryReader reader = new BinaryReader(recordFilePath, false);
            // A foreign header or passKey returns at once, so no upload is started and
            // timeEffective keeps the zero set by start2.
            if (!reader.readHeader().equals(fileMagic) || !reader.readString().equals(passKey)) {
                reader.close();
                return;
            }
            // Skips userId, reads the total, then skips gameIndex to match the write order.
            reader.readString();
            timeEffective = reader.readInt();
            reader.readInt();
            reader.close();
        }
        uploadRecords(showPlayuv);
    }


    /**
     * Scans every file in the game directory and keeps the total from each file whose header,
     * passKey and account match. Every match is stored under the same gameIndex key, so a later
     * file replaces an earlier one, for example {"run":{"7":120}}. Returns null when nothing
     * matched or when listing or parsing throws; a missing directory makes list() return null and
     * lands in the catch.
     */
    private JSONObject collectLocalRuns() {
        JSONObject json = new JSONObject();

        try {
            String path = MyApplication.appContext.getFilesDir().getAbsolutePath() + "/" + gameIndex + "/";
            File fileDir = new File(path);

            JSONObject run = new JSONObject();
            String[] files = fileDir.list();
            for (int i = 0; i < files.length; i++) {
                File file = new File(path);
                if (file.exists()) {
                    BinaryReader reader = new BinaryReader(path + files[i], false);
                    String header = reader.readHeader();
                    if (header.equals(fileMagic)) {
                        header = reader.readString();
                        if (header.equals(passKey)) {
                            String account = reader.readString();
                            int totalTime = reader.readInt();
                            reader.readInt();
                            if (account.equals(userId)) {
                                run.put(String.valueOf(gameIndex), totalTime);
                            }
                        }
                    }
                    reader.close();
                }
            }
            json.put("run", run);
            if (run.length() == 0) {
                Logger2.debug(TAG_TIME_STATISTICS, "json run 没有数据，停止上传");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Logger2.debug(TAG_TIME_STATISTICS, json.toString());
        return json;
    }


    public void uploadRecords(final boolean showPlayuv) {
        // With no network, nothing is uploaded and the records stay on disk for a later call.
        if (!NetworkUtil.isConnected(MyApplication.appContext)) {//网络被禁止上传
            Logger2.debug(TAG_TIME_STATISTICS, "game_time_flle_no_net_failed");
            return;
        }
        try {
            synchronized (this) {
                new Thread(new Runnable() {//开启子线程
                    @Override
                    public void run() {
                        try {
                            // uv and pv are sent before the resKey check, so they still go out
                            // when play time cannot be signed.
                            if (showPlayuv) {
                                uploadUv();
                                uploadPv();
                            }
                            //上传运行时间
                            String resKey = getResKey();//从本地或服务器获取跟当前日期相关的加密key
                            if (TextUtils.isEmpty(resKey)) {
                                Logger2.debug(TAG_TIME_STATISTICS, "resKey_is_null");
                                return;
                            }
                            JSONObject json = collectLocalRuns();
                            if (json == null) {
                                Logger2.debug(TAG_TIME_STATISTICS, "本地数据异常,上传数据停止");
                                return;
                            }
                            // Seconds since the epoch; the same string is sent as ts and mixed
                            // into check.
                            long curTime = System.currentTimeMillis() / 1000;
                            OrgHasnMap orgHasnMap = new OrgHasnMap().put("data", json.toString())
                                    .put("uid", userId).put("ts", String.valueOf(curTime))
                                    .put("check", buildCheck(resKey, json.toString(), userId, String.valueOf(curTime)))
                                    .put("platform", "1");//这里是定死的
                            DefaultHttp http = new DefaultHttp();
                            String data = http.createPost().url(MyApplication.webConfig.runtime_key + "/runtime").setCache(0).setParam(orgHasnMap.getHashMap(), false).getResultSynBeString();
                            if (data == null) {//没有返回值，上传失败
                                Logger2.debug(TAG_TIME_STATISTICS, "game_time_flle_upload_failed");
                                return;
                            }
                            try {
                                JSONObject uploadJson = new JSONObject(data);
                                // The acknowledged total is deducted only on status 1, so it is
                                // not counted into the next save.
                                if (uploadJson.getInt("status") == 1) {//上传成功，重置计时并清理本地文件
                                    // Deducts the amount actually sent rather than zeroing,
                                    // because ticks may land while the request runs: 120 sent
                                    // while the total rose to 125 leaves 5.
                                    int uploaded = json.getJSONObject("run").optInt(String.valueOf(gameIndex));
                                    synchronized (GameTimeStats.this) {
                                        timeEffective -= uploaded;
                                    }
                                    // Same directory that start2 and collectLocalRuns use for this
                                    // gameIndex.
                                    String path = MyApplication.appContext.getFilesDir().getAbsolutePath() + "/" + gameIndex + "/";
                                    File fileDir = new File(path);
                                    if (fileDir.exists()) {
                                        Logger2.debug(TAG_TIME_STATISTICS, "game_time_flle_delete_success");
                                        BinaryReader.clearDirectory(fileDir, "uv.oge");
                                    } else {
                                        Logger2.debug(TAG_TIME_STATISTICS, "game_time_flle_no_exist");
                                    }
                                } else {
                                    Logger2.debug(TAG_TIME_STATISTICS, "game_time_up_load_failed");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger2.error(TAG_TIME_STATISTICS, "error：" + e.toString());
                        }
                    }
                }).start();//启动线程
            }
        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传uv
     */
    private void uploadUv() {
        // Sends one uv hit per user per day: initRecordFile returns true only when the
        // <uid>_uv.oge marker is missing, unreadable, or from another day or user. Returns early
        // while runtime_key is empty.
        try {
            if (TextUtils.isEmpty(MyApplication.webConfig.runtime_key)) {
                Logger2.debug(TAG_TIME_STATISTICS, "服务器接口还没准备好呢");
                return;
            }

            String path = MyApplication.appContext.getFilesDir().getAbsolutePath() + "/" + gameIndex + "/";
            if (initRecordFile(path + userId + "_uv.oge")) {
                Logger2.debug(TAG_TIME_STATISTICS, "upload uv");
                OrgHasnMap orgHasnMap = new OrgHasnMap().put("gindex", String.valueOf(gameIndex))
                        .put("uid", userId).put("platform", "1");
                DefaultHttp http = new DefaultHttp();
                String data = http.createPost().url(MyApplication.webConfig.runtime_key + "/set_match_game_uv").setCache(0).setParam(orgHasnMap.getHashMap()).getResultSynBeString();

                // A null response is treated as no answer and only the exception path logs
                // anything.
                if (data != null) {
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("status") == 1) {
                        Logger2.debug(TAG_TIME_STATISTICS, "upload uv success");
                    } else {
                        Logger2.debug(TAG_TIME_STATISTICS, "upload uv failed");
                    }
                }
            } else {
                Logger2.debug(TAG_TIME_STATISTICS, "not upload uv");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG_TIME_STATISTICS, "upload uv error" + e.toString());
        }
    }


    /**
     * 上传pv
     */
    public void uploadPv() {
        try {
            OrgHasnMap orgHasnMap = new OrgHasnMap().put("gindex", String.valueOf(gameIndex))
                    .put("uid", userId).put("platform", "1");
            DefaultHttp http = new DefaultHttp();
            String restult = http.createPost().url(MyApplication.webConfig.runtime_key + "/set_game_pv_post").setCache(0).setParam(orgHasnMap.getHashMap()).getResultSynBeString();
            if (restult == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(restult);
                if (json.optInt("status") == 1) {
                    Logger2.debug(TAG_TIME_STATISTICS, "upload pv success");
                } else {
                    Logger2.debug(TAG_TIME_STATISTICS, "upload pv failed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回true表示该文件不是当天当前用户的记录，已重新写入
     */
    public boolean initRecordFile(String path) {
        boolean result = true;
        File file = new File(path);
        try {
            if (file.exists()) {
                BinaryReader reader = new BinaryReader(path, false);
                String day = reader.readString();
                String account = reader.readString();
                reader.close();
                if (day.equals(getDateString()) && account.equals(userId)) {
                    result = false;
                } else {
                    file.delete();
                    ArrayList<Byte> buffer = new ArrayList<>();
                    BinaryReader.writeString(getDateString(), buffer);
                    BinaryReader.writeString(userId, buffer);
                    BinaryReader.saveToFile(path, buffer);

                }
            } else {
                ArrayList<Byte> buffer = new ArrayList<>();
                BinaryReader.writeString(getDateString(), buffer);
                BinaryReader.writeString(userId, buffer);
                BinaryReader.saveToFile(path, buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ArrayList<Byte> buffer = new ArrayList<>();
            BinaryReader.writeString(getDateString(), buffer);
            BinaryReader.writeString(userId, buffer);
            BinaryReader.saveToFile(path, buffer);
            Logger2.error(TAG_TIME_STATISTICS, "文件读取错误");
        }

        return result;
    }

    public void stopTimer() {
        timeIncrement = 0;
    }

    /**
     * Takes the MD5 of json + userId + timeStamp in lower case, encrypts it with a key built from
     * key, encodes it with ByteEncoder and then URL-encodes it twice. On an exception, it returns
     * the value reached so far, which is empty if encryption fails.
     */
    public String buildCheck(String key, String json, String userId, String timeStamp) {
        String check = "";
        String checkMd5 = HashUtil.md5(json + userId + timeStamp).toLowerCase();
        try {
            check = ByteEncoder.encode(CipherUtil.encrypt(checkMd5.getBytes(), CipherUtil.createKey(key)));
            check = URLEncoder.encode(check, "utf-8");
            check = URLEncoder.encode(check, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }


    /**
     * Uses the cached key when readLocalResKey finds one. Otherwise it requests one from /getkey
     * with uid, date and token, and on status 1 writes it to the rc file so later calls within the
     * hour skip the request. Returns "" while runtime_key is empty, and an empty or null-derived
     * value when the request fails.
     */
    public String getResKey() {

        String resKey = readLocalResKey();
        if (TextUtils.isEmpty(resKey)) {
            try {
                if (TextUtils.isEmpty(MyApplication.webConfig.runtime_key)) {
                    Logger2.debug(TAG_TIME_STATISTICS, "服务器接口还没准备好呢");
                    return "";
                }
                OrgHasnMap orgHasnMap = new OrgHasnMap().put("uid", userId)
                        .put("date", getDateString()).put("check", "andoroid")
                        .put("token", MyApplication.appUtility.login.token);
                DefaultHttp http = new DefaultHttp();
                String data = http.createGet().url(MyApplication.webConfig.runtime_key + "/getkey").setCache(0).setParam(orgHasnMap.getHashMap()).getResultSynBeString();
                if (data != null) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.optInt("status") == 1) {
                            resKey = json.optString("data");
                            Logger2.debug(TAG_TIME_STATISTICS, "resKey_get_from_net");
                            String path = MyApplication.appContext.getFilesDir().getAbsolutePath() + "/" + "rc";
                            ArrayList<Byte> buffer = new ArrayList<>();
                            // Same layout as a record's first two fields, so readLocalResKey can
                            // apply the header and passKey checks before reading the key.
                            BinaryReader.writeHeader(fileMagic, buffer);
                            BinaryReader.writeString(passKey, buffer);
                            BinaryReader.writeString(resKey, buffer);
                            BinaryReader.saveToFile(path, buffer);
                            Logger2.debug(TAG_TIME_STATISTICS, "resKey_local_write");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resKey;
    }


    public String readLocalResKey() {
        String resKey = "";
        try {
            String path = MyApplication.appContext.getFilesDir().getAbsolutePath() + "/" + "rc";
            File file = new File(path);

            // File.lastModified returns 0 for a missing file, so a missing cache counts as expired
            // and returns "" before the exists check.
            long fileTime = file.lastModified();
            // The limit is 3,600,000 ms: a file written 59 minutes ago is read, and one written 60
            // minutes ago is ignored.
            if ((System.currentTimeMillis() - fileTime) >= 1 * 60 * 60 * 1000) {//验证文件是否过期，有效期一小时
                Logger2.debug(TAG_TIME_STATISTICS, "resKey_time_out " + "1h");
                return resKey;
            }

            if (file.exists()) {
                BinaryReader reader = new BinaryReader(path, false);

                String header = reader.readHeader();
                if (header.equals(fileMagic)) {
                    header = reader.readString();
                    if (header.equals(passKey)) {
                        resKey = reader.readString();
                        Logger2.debug(TAG_TIME_STATISTICS, "resKey_tet_from_local");
                    }
                }
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resKey;
    }


    /**
     * 获取日期字符串
     */
    public String getDateString() {
        long dateTime = System.currentTimeMillis();
        // Uses the device's default time zone, so the uv marker and the date sent to /getkey
        // change at local midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd");
        return format.format(new Date(dateTime));
    }

}
