package com.fenmedex.opalyer.weijing.business.delete;

import android.app.Activity;

import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.business.dialog.ConfirmDialog;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;

import java.io.File;

/**
 * Deletes a finished game after the user confirms: its folder under PathBase and its download
 * record. delete() only asks, so the callback set afterwards is called once the game is gone.
 */
public class SimpleGameDeleter {
    protected int gindex;
    protected Activity activity;
    private DeleteCallback callback;

    public SimpleGameDeleter(int gindex, Activity activity) {
        this.gindex = gindex;
        this.activity = activity;
    }

    public SimpleGameDeleter delete() {
        new ConfirmDialog(activity, "确定删除该游戏吗？").setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteNow();
                if (callback != null) {
                    callback.onDeleted();
                }
            }
        }).show();
        return this;
    }

    protected void deleteNow() {
        File dir = new File(OrgConfigPath.PathBase + gindex + "/");
        if (dir.exists()) {
            DataReader.deleteRecursive(dir);
        }
        DownloadManager2.getInstance().removeRecord(gindex);
    }

    public SimpleGameDeleter setCallback(DeleteCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface DeleteCallback {
        void onDeleted();
    }
}
