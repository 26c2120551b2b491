/*
 * Holds settings handed in through the full constructor (name, single and multiple URLs, local and
 * save paths, file name, version, Handler); only name, localPath and fileName can be read back.
 */
package com.fenmedex.opalyer.weijing;

import android.os.Handler;

public class AppConfig {
    private String name;
    private String localPath;
    private String fileName;
    private String url;
    private String[] urls;
    private String savePath;
    private String version;
    private Handler handler;

    /**
     * Leaves every field null.
     */
    public AppConfig() {

    }
    public AppConfig(String name, String url, String[] urls, String localPath,
                     String savePath, String fileName, String version, Handler handler)
    {
        this.name = name;
        this.url = url;
        this.urls = urls;
        this.localPath = localPath;
        this.savePath = savePath;
        this.fileName = fileName;
        this.version = version;
        this.handler = handler;
    }
    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getFileName() {
        return fileName;
    }
}
