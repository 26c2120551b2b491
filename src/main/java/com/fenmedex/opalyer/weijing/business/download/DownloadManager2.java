/*
 * Process-wide registry of map downloads in progress and of finished game records. addTask stores
 * a MapDownloadTask and a DownloadWorker under the same game type and starts that worker's
 * DownloadRunner thread; ChunkDownloader and DownloadRunner then read both maps through
 * getInstance. Pause and resume only change the task's mapFlag, which the runner and the chunk
 * downloaders poll. restoreDownloads rebuilds tasks from down.status files, and loadRecords
 * rebuilds finished records from game.in files, both under OrgConfigPath.PathBase.
 */
package com.fenmedex.opalyer.weijing.business.download;

import android.util.Log;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.business.download.cache.GameInfo;
import com.fenmedex.opalyer.weijing.business.download.cache.MapDownloadTask;
import com.fenmedex.opalyer.weijing.business.download.cache.ResourceVerifier;
import com.fenmedex.opalyer.weijing.util.BinaryReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * DESCRIPTION: 此类是用来监听任务的，监听任务的执行情况
 */

public class DownloadManager2 {

    /**
     * Keyed by game type; the same key is used in workers and is the id passed to DownloadRunner
     * and ChunkDownloader.
     */
    private ConcurrentHashMap<Integer, MapDownloadTask> tasks = new ConcurrentHashMap<Integer, MapDownloadTask>();
    private ConcurrentHashMap<Integer,DownloadWorker> workers = new ConcurrentHashMap<Integer, DownloadWorker>();
    /**
     * Finished games, matched by comparing GameInfo.versionCode with a game type.
     */
    private List<GameInfo> records = new ArrayList<>();
    private DownloadListener listener;
    /**
     * Only notifications whose task id equals this value reach the listener; it is 0 until
     * setListener is called.
     */
    private int listenerTaskId; // 监听下载状态的任务ID

    private boolean initialized = false;

    private static volatile DownloadManager2 instance = null;

    private DownloadManager2() {
    }

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Runs keepAlive on an io scheduler thread; once keepAlive sets initialized, later calls
     * return at once.
     */
    public void startAsync() {
        if (initialized) {
            return;
        }
        Observable.just("").map(new Func1<String, Integer>() {
            @Override
            public Integer call(String s) {
                keepAlive();
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer d) {
            }
        });
    }

    /**
     * Never returns: it marks the manager initialized and then sleeps in one-second steps, holding
     * the io thread it was scheduled on.
     */
    private void keepAlive() {
        initialized = true;

        // 保持线程存活
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** 添加任务 */
    public boolean addTask(int gameType, MapDownloadTask task) {
        // A duplicate game type is rejected, and the existing task and worker stay in place.
        if (hasTask(gameType)) {
            return false;
        }
        tasks.put(gameType, task);
        // The worker's runner thread starts at once and reads the task back from tasks, so the put
        // above has to come first.
        workers.put(gameType, new DownloadWorker());
        workers.get(gameType).startThread(gameType);
        return true;
    }

    /** 移除任务 */
    public boolean removeTask(int gameType) {
        if (!hasTask(gameType)) {
            return false;
        }
        // Only the task entry is removed; the worker stays in workers until
        // DownloadRunner.finishTask removes it.
        tasks.remove(gameType);
        return true;
    }

    /** 判断任务是否存在 */
    public boolean hasTask(int gameType) {
        if (null == tasks) {
            tasks = new ConcurrentHashMap<Integer, MapDownloadTask>();
            return false;
        }
        return tasks.containsKey(gameType);
    }

    public ConcurrentHashMap<Integer, MapDownloadTask> getTasks(){
        return tasks;
    }

    public ConcurrentHashMap<Integer, DownloadWorker> getWorkers() {
        return workers;
    }

    /** 通知任务完成 */
    public void notifyFinished(int taskId) {
        if (listenerTaskId == taskId && listener != null) {
            listener.onComplete();
        }
    }

    public void notifyProgress(int taskId, int progress) {
        if (listenerTaskId == taskId && listener != null) {
            listener.onProgress(progress);
        }
    }

    public void notifyState(int taskId, int progress) {
        if (listenerTaskId == taskId && listener != null) {
            listener.onStatus(progress);
        }
    }

    /** 设置下载监听 */
    public void setListener(DownloadListener listener, int listenerTaskId) {
        this.listener = listener;
        this.listenerTaskId = listenerTaskId;
    }

    /** 游戏下载数据记录 */
    public List<GameInfo> getRecords() {
        return records;
    }

    /** 移除一条记录 */
    public void removeRecord(int gameType) {
        int index = -1;
        for (int i = 0, size = records.size(); i < size; i++) {
            if (records.get(i).versionCode == gameType) {
                index = i;
                break;
            }
        }
        // 存在的数据才执行移除操作
        if (index != -1) {
            records.remove(index);
        }
    }

    /** 根据指定id获取指定游戏下载记录 */
    public GameInfo getRecord(int gameType) {
        try {
            int index = -1;
            for (int i = 0, size = records.size(); i < size; i++) {
                if (records.get(i).versionCode == gameType) {
                    index = i;
                    break;
                }
            }
            // When nothing matches, index stays -1, records.get(-1) throws, and the catch returns
            // null.
            Logger2.info("DSDS", "DownManager -> getDownOverData -> downOverDatas : " + records.size() + " title : " + records.get(index).title);
            return records.get(index);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /** 暂停下载 */
    public void pauseTask(int gameType) {
        if(tasks.get(gameType)!=null){
            // 2 means paused: ChunkDownloader returns without work, and DownloadRunner stops
            // resubmitting chunks and reports state 2 each second.
            tasks.get(gameType).mapFlag = 2;
        }
    }

    /** 恢复下载 */
    public void resumeTask(int gameType) {
        if(tasks.get(gameType)!=null) {
            // 1 lets the runner's next poll resubmit every entry still at state -1.
            tasks.get(gameType).mapFlag = 1;
        }
    }

    /** 恢复下载的任务 */
    public void restoreDownloads() {
        File dir = new File(OrgConfigPath.PathBase);
        String lists[] = dir.list();
        List<String> downlist = new ArrayList<>();
        if (lists != null) {
            for (int i = 0; i < lists.length; i++) {
                // Each subdirectory of PathBase that has a down.status file is an interrupted
                // download.
                File map = new File(OrgConfigPath.PathBase + lists[i] + "/down.status");
                if (map.exists()) {
                    downlist.add(OrgConfigPath.PathBase + lists[i] + "/down.status");
                }
            }
            for (int i = 0; i < downlist.size(); i++) {
                Logger2.error("readDowningList", "size" + i);
                MapDownloadTask task = null;
                try {
                    task = new MapDownloadTask(downlist.get(i));
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("readDowningList","读取"+downlist.get(i)+"正在下载失败:"+e.toString());
                }
                // A status file that fails to load is skipped; later directories are still
                // restored in this call.
                if(task==null)
                    continue;


                ResourceVerifier verifier = new ResourceVerifier(task);
                // A task that passes verification is added with mapFlag 2. Unless prepareFiles
                // sets it to 1 after fetching a new index, its chunks return without work until
                // resumeTask is called.
                if (verifier.loadMapIndex(true) && verifier.verifyFiles(true)) {
                    task.mapFlag = 2;
                    addTask(task.gameType,task);
                    Logger2.debug("WEB", "游戏通过检验:" + task.gameFilePath);
                } else {
                    Logger2.debug("WEB", "没有通过校验:" + task.gameFilePath);
                }

            }
        }
    }
    public void loadRecords() {
        File dir = new File(OrgConfigPath.PathBase);
        String lists[] = dir.list();


        List<String> uselist = new ArrayList<>();
        if (lists == null) {
            Log.d("DownReadOver", "基础文件路径是空的！" + OrgConfigPath.PathBase);
            return;
        }
        for (int i = 0; i < lists.length; i++) {
            // A game.in file marks a finished download, so any leftover down.status in that
            // directory is deleted and a later restoreDownloads scan skips it.
            File f = new File(OrgConfigPath.PathBase + lists[i] + "/game.in");
            if (f.exists()) {
                File map = new File(OrgConfigPath.PathBase + lists[i] + "/down.status");
                if (map.exists()) {
                    map.delete();
                }
                uselist.add(OrgConfigPath.PathBase + lists[i] + "/game.in");

                String gamename = OrgConfigPath.PathBase + lists[i] + "/game.oge";
                String old = OrgConfigPath.PathBase + lists[i] + "/game.oge_old";
                if ((BinaryReader.exists(gamename)) && (BinaryReader.exists(old))) {
                    BinaryReader.renameFile(OrgConfigPath.PathBase + lists[i], "game.oge_old", "game.oge");
                }
            }


        }


        for (int i = 0; i < uselist.size(); i++) {

            try {
                // A game.in file that fails to parse is skipped, and the remaining ones are still
                // added.
                GameInfo game = new GameInfo(uselist.get(i));
                records.add(game);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


    }




    /**
     * Returns 2 when a finished record matches, otherwise 1 when a task with that game type is
     * registered, otherwise 0. Records are checked first, so a finished game reports 2 even if its
     * task remains.
     */
    public int getDownloadState(int gameType) {
        int state = 0;
        for (GameInfo record : records) {
            if (gameType == record.versionCode) {
                state = 2;
                break;
            }
        }
        if (state == 0) {
            for (int guid : tasks.keySet()) {
                if (guid == gameType) {
                    state = 1;
                    break;
                }
            }
        }
        return state;
    }
}
