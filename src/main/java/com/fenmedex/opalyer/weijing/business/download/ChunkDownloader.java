/*
 * Downloads one entry of a map task on a worker pool thread and writes it into the task's game
 * file at that entry's offset. run looks the task up in DownloadManager2 by id and claims the
 * entry by moving its state from -1 to 0. It then either puts the entry back to -1, so that
 * DownloadRunner can submit it again, or hands the bytes to writeChunk, which sets the state to 1.
 * writeChunk serialises all writes for one task through the shared lock and busy flag of that
 * task's DownloadWorker.
 */
package com.fenmedex.opalyer.weijing.business.download;

import com.fenmedex.opalyer.weijing.business.download.cache.MapDownloadTask;
import com.fenmedex.opalyer.weijing.business.download.cache.MapEntry;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.common.HashUtil;

public class ChunkDownloader implements Runnable {

    private int downloadId;
    private int chunkIndex;


    public ChunkDownloader(int downloadId, int entryIndex) {
        this.downloadId = downloadId;
        this.chunkIndex = entryIndex;
    }

    @Override
    public void run() {
        try {

            MapDownloadTask task =  DownloadManager2.getInstance().getTasks().get(downloadId);

            // A paused task (mapFlag 2) returns here with the entry still at -1, so the runner
            // submits it again after resumeTask.
            if(task == null || task.isAllReady() || task.mapFlag != 1 || (chunkIndex < 0 || chunkIndex >= task.entries.size())){
                return;
            }

                MapEntry entry = task.entries.get(chunkIndex);
                if (-1 == entry.state) { // 只下载状态为-1的分块
                    entry.state = 0;
                    byte[] chunkData = task.downloadEntry(chunkIndex);
                    // 下载的资源块超过重试次数,则默认该资源获取为空
                    if (task.entries.get(chunkIndex).retryCount >= 3 && chunkData == null) {
                        chunkData = new byte[task.entries.get(chunkIndex).size];
                        if (!writeChunk(chunkData, false, task)) {
                            // A failed write here puts the entry back to pending without counting
                            // a retry.
                            entry.state = -1;
                        }
                        // 如果到这里,则写入完成.

                    } else {
                        // 校验资源,将chunkData有效内容写入到下载文件
                        if (chunkData == null) { // 重新下载
                            task.entries.get(chunkIndex).retryCount++; // 尝试下载次数
                            entry.state = -1;
                        } else if (!writeChunk(chunkData, true, task)) {
                            // A checksum mismatch is fetched again.
                            task.entries.get(chunkIndex).retryCount++;
                            entry.state = -1;
                        }

                    }

                }
        } catch (Exception e) {
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    /**
     * @param isValidate 是否经过md5校验
     */
    private synchronized boolean writeChunk(byte[] chunkData, boolean isValidate, MapDownloadTask task) {
        synchronized (DownloadManager2.getInstance().getWorkers().get(downloadId).lock){
            // Waits while another chunk of the same task holds the busy flag; every exit path
            // below calls notifyAll to wake the waiters.
            while(DownloadManager2.getInstance().getWorkers().get(downloadId).busy){
                try{
                    DownloadManager2.getInstance().getWorkers().get(downloadId).lock.wait();
                }catch ( Exception ex){
                    ex.printStackTrace();
                }
            }
            DownloadManager2.getInstance().getWorkers().get(downloadId).busy = true;
            String chunkMd5 = HashUtil.md5(chunkData);
            // The expected digest is the entry's md5, lowercased, with matches of the ".mp3"
            // pattern removed; when isValidate is false the comparison result is ignored.
            String srcMd5 = task.entries.get(chunkIndex).md5.toLowerCase().replaceAll(".mp3", "");
            if (!chunkMd5.toLowerCase().equals(srcMd5) && isValidate) {
                DownloadManager2.getInstance().getWorkers().get(downloadId).busy = false;
                DownloadManager2.getInstance().getWorkers().get(downloadId).lock.notifyAll();
                return false;
            } else {
                // 将资源块写入到指定位置
                if (!BinaryReader.writeAt(task.gameFilePath, task.entries.get(chunkIndex).checksum, chunkData)) {
                    DownloadManager2.getInstance().getWorkers().get(downloadId).busy = false;
                    DownloadManager2.getInstance().getWorkers().get(downloadId).lock.notifyAll();
                    return false;
                }
                // The speed is the difference between enabledSize now and the validSize stored at
                // the previous successful write.
                task.speedText = BinaryReader.formatSize(task.enabledSize - task.validSize) + "/s";
                task.validSize = task.enabledSize;

                //更新文件写入
                task.entries.get(chunkIndex).state = 1;
                task.saveStatus();

                DownloadManager2.getInstance().getWorkers().get(downloadId).lock.notifyAll();
                DownloadManager2.getInstance().getWorkers().get(downloadId).busy = false;
                return true;
            }

        }
    }
}
