/*
 * Per-task pair of a fixed thread pool, sized to the CPU count, for ChunkDownloader jobs and a
 * thread running DownloadRunner; lock and busy let writeChunk serialise file writes within one
 * task.
 */
package com.fenmedex.opalyer.weijing.business.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DESCRIPTION:
 * 线程池，用于存放下载线程
 */

public class DownloadWorker {

    private Thread thread;

    public int threadCount = 4;
    public byte[] lock = new byte[1];
    public boolean busy;
    public ExecutorService executor;


    public DownloadWorker(){
        lock[0] = 0;
        busy = false;

        int nCPU = Runtime.getRuntime().availableProcessors();
        threadCount = nCPU;
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public void startThread(int gametype) {
        if(gametype>=0) {

            thread = new Thread(new DownloadRunner(gametype));
            thread.start();
        }
    }

    /**
     * Stops running jobs and sets executor to null, the condition DownloadRunner's loop checks.
     */
    public void shutdown() {
        executor.shutdownNow();
        executor = null;
    }

}
