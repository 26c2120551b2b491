/*
 * Callbacks that DownloadManager2 forwards for the one task it is listening to.
 */
package com.fenmedex.opalyer.weijing.business.download;

public interface DownloadListener {

    void onComplete();
    void onProgress(int progress);
    void onStatus(int Flag /* 2: 下载暂停 */);
}
