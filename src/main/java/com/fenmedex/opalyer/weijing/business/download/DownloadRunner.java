/*
 * Drives one map download on its own thread from start to finish. run gets the task from
 * DownloadManager2, prepares the resource index and the game file, and submits a ChunkDownloader
 * for every pending entry to the task's DownloadWorker pool. It then polls once a second: it
 * reports progress and resubmits pending entries whenever the pool has nothing queued. On
 * completion it calls finishTask, which shuts down the worker and turns the task into a finished
 * GameInfo record.
 */
package com.fenmedex.opalyer.weijing.business.download;

import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.business.download.cache.DownloadStatistics;
import com.fenmedex.opalyer.weijing.business.download.cache.GameInfo;
import com.fenmedex.opalyer.weijing.business.download.cache.MapDownloadTask;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.common.FileCleaner;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadRunner implements Runnable {
    private String tag = "DownGameService";
    private int downloadId;
    private MapDownloadTask task;

    public DownloadRunner(int downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void run() {
        task = DownloadManager2.getInstance().getTasks().get(downloadId);
        if(task == null || task.isAllReady() || !prepareFiles() || !startChunkTasks()){
            return;
        }

        // The loop ends when finishTask shuts the worker down and removes it, leaving the worker
        // or its executor null.
        while(DownloadManager2.getInstance().getWorkers().get(downloadId) != null && DownloadManager2.getInstance().getWorkers().get(downloadId).executor != null){
            int progress = computeProgress();
            DownloadManager2.getInstance().notifyProgress(task.gameType,progress);
            long completedCount = ((ThreadPoolExecutor) DownloadManager2.getInstance().getWorkers().get(downloadId).executor).getCompletedTaskCount();
            long taskCount = ((ThreadPoolExecutor) DownloadManager2.getInstance().getWorkers().get(downloadId).executor).getTaskCount();
            long activeCount = ((ThreadPoolExecutor) DownloadManager2.getInstance().getWorkers().get(downloadId).executor).getActiveCount();

            if (task.isAllReady()) {
                finishTask();
                return;
            }

            // No queued work means every submitted chunk has either finished or is running; for
            // example, taskCount 10, completed 7 and active 3 give 7 + 3 = 10. Entries still in
            // flight have state 0, so only those back at -1 are submitted again.
            if ((completedCount == taskCount || completedCount + activeCount == taskCount) && (!task.isAllReady() && task.mapFlag == 1)) {
                startChunkTasks();
            }

            // 下载任务暂停,通知状态
            if (task.mapFlag == 2) {
                DownloadManager2.getInstance().notifyState(task.gameType, 2);
            }
            Logger2.debug(tag,"status:"+task.mapFlag);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /** 必要的文件准备 */
    public boolean prepareFiles() {
        if (!task.fileExists) {
            // Repeats every 200 ms until the index has been both downloaded and parsed and written
            // to map.oge.
            do {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!task.downloadAndParse() || !writeResourceIndex(task));
            task.mapFlag = 1; // 标示正在下载
        }
        // 创建或修复游戏数据文件
        File destZip = new File(task.gameFilePath);
        // A new game file is the six-byte ORGMUL header followed by zero-filled space for each
        // pending entry, which matches the offsets in writeResourceIndex that start at 6.
        if (!destZip.exists()) {
            ArrayList<Byte> header = new ArrayList<>();
            BinaryReader.append("ORGMUL", header);
            BinaryReader.writeFile(task.gameFilePath, header);
            for (int index = 0; index < task.entries.size(); index++) {
                if (task.entries.get(index).state == -1)
                    BinaryReader.appendToFile(task.gameFilePath, new byte[task.entries.get(index).size]);
            }
        } else {
            byte[] hader = BinaryReader.readBytes(task.localDir, 0, 6);
            String data = new String(hader);
            // If the first six bytes read back are not ORGMUL, the header is rewritten in place
            // and zero-filled space is appended for the pending entries.
            if (!data.equals("ORGMUL")) {
                BinaryReader.writeAt(task.gameFilePath, 0, "ORGMUL".getBytes());
                for (int index = 0; index < task.entries.size(); index++) {
                    if (task.entries.get(index).state == -1)
                        BinaryReader.appendToFile(task.gameFilePath, new byte[task.entries.get(index).size]);
                }
            }
        }

        task.saveStatus();
        return true;
    }

    /** 开启分块下载 */
    private boolean startChunkTasks() {
        try {
            int entryCount = (task.entries == null) ? 0 : task.entries.size();
            // Returns true whenever there are entries, even if none is pending. It returns false
            // for a null or empty list or for a failed submit, and any of these makes run return.
            if (entryCount != 0) {
                int count = 0;
                for (int i = 0; i < entryCount; i++) {
                    if (task.entries.get(i).state == -1) {
                        count++;
                        // Only entries at -1 are submitted. The id given to ChunkDownloader is the
                        // game type, the key it uses to find both the task and the worker.
                        DownloadManager2.getInstance().getWorkers().get(downloadId).executor.execute(new ChunkDownloader(task.gameType, i));
                    }
                }

                return true;
            } else
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }

    /** 计算进度 */
    private int computeProgress() {
        int progress = 0;
        int allCount = (task.entries == null) ? 0 : task.entries.size();
        if (allCount != 0) {
            int allFinished = 0;
            for (int i = 0; i < allCount; i++)
                if (task.entries.get(i).state == 1)
                    allFinished++;
            // Whole-number percentage of entries at state 1, truncated: 3 of 8 gives 37.5,
            // returned as 37; no entries gives 0.
            progress = (int) (allFinished * 1.0f / (allCount * 1.0f) * 100.0f);
        }
        return progress;
    }

    /** 写入资源索引 */
    private boolean writeResourceIndex(MapDownloadTask task) {
        try {
            ArrayList<Byte> buffer = new ArrayList<>();
            BinaryReader.append("ORGRES", buffer);
            BinaryReader.append(task.mapVersion, buffer);

            int count = task.entries.size();
            BinaryReader.append(count, buffer);

            // Offsets start at 6, just past the ORGMUL header of the game file, and advance by
            // each entry's size: sizes 100 and 250 give offsets 6 and 106, with the next one at
            // 356. Each offset is stored both in the index and in the entry's checksum field,
            // which writeChunk uses as the write position.
            int checksum = 6;
            for (int index = 0; index < count; index++) {
                BinaryReader.appendText(task.entries.get(index).relativePath, buffer);
                BinaryReader.appendText(task.entries.get(index).md5, buffer);
                BinaryReader.append(task.entries.get(index).size, buffer);
                BinaryReader.append(checksum, buffer);

                task.entries.get(index).checksum = checksum;
                checksum += task.entries.get(index).size;
            }

            File dir = new File(task.localDir);
            if (!dir.exists()) dir.mkdirs();

            // localDir is joined to the file name directly, so it has to end with a path
            // separator.
            BinaryReader.writeFile(task.localDir + "map.oge", buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }


    /** 处理下载完成的操作 */
    private void finishTask() {
        // Shutting the executor down stops the running chunks and sets executor to null, which
        // also ends the polling loop in run.
        DownloadManager2.getInstance().getWorkers().get(downloadId).shutdown();
        // 游戏文件下载并校验完成.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);
        String downEndTime = dateFormat.format(date);
        GameInfo game = new GameInfo(task.gameName, task.gameCover, task.localDir, task.gameGuid,task.mapVersion, downEndTime, task.gameType, task.totalSize, task.gameTag, task.appVersion, task.versionCode, task.extraInfo);
        game.saveInfo();
        game.entries = task.entries;

        // 清除down.status文件
        FileCleaner.delete(task.localDir + "down.status");
        if (null != game) {
            game.release();
        }
        DownloadManager2.getInstance().removeTask(task.gameType);

        DownloadStatistics.getInstance().reportDownload(task, task.gameGuid, task.entries.size(), task.gameType);
        try {
            TCAgent.onEvent(MyApplication.appContext, "game download start ", task.gameName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadManager2.getInstance().getWorkers().remove(downloadId);
        // Adding the record makes getDownloadState report 2 for this game type before the listener
        // is told.
        DownloadManager2.getInstance().getRecords().add(game);

        DownloadManager2.getInstance().notifyFinished(task.gameType);

    }

}
