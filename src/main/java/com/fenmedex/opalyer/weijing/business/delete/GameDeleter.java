/*
 * Replaces only the deletion step of SimpleGameDeleter, keeping its confirm dialog and callback.
 * delete and setCallback are re-declared to return GameDeleter, so chained calls keep this type.
 */
package com.fenmedex.opalyer.weijing.business.delete;

import android.app.Activity;

import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.business.download.DownloadWorker;

/**
 * Cancels a download in progress after the user confirms: stops its worker, drops the task, then
 * deletes its folder like SimpleGameDeleter.
 */
public class GameDeleter extends SimpleGameDeleter {

    public GameDeleter(int gindex, Activity activity) {
        super(gindex, activity);
    }

    @Override
    protected void deleteNow() {
        DownloadManager2 manager = DownloadManager2.getInstance();
        // The task is paused, and its worker is shut down when it has an executor, before
        // super.deleteNow removes the folder, so downloading stops before its files are deleted.
        manager.pauseTask(gindex);
        DownloadWorker worker = manager.getWorkers().get(gindex);
        if (worker != null && worker.executor != null) {
            worker.shutdown();
        }
        // The worker is dropped from the map even when it had no executor to shut down.
        manager.getWorkers().remove(gindex);
        manager.removeTask(gindex);
        super.deleteNow();
    }

    @Override
    public GameDeleter delete() {
        super.delete();
        return this;
    }

    @Override
    public GameDeleter setCallback(SimpleGameDeleter.DeleteCallback callback) {
        super.setCallback(callback);
        return this;
    }
}
