/*
 * Fixed table that pairs each log channel with a numeric id and an upload address, and looks
 * entries up by either key. HeliosBIManager sends only the id across Binder. Ids come in bands: 1
 * to 3, 20 to 29, 40 to 44 and 60.
 */
package com.alnofen.middleware.bi;

/**
 * 上报地址枚举
 *
 */
public enum LogUrl {

    /**
     * applog
     */
    APP_APPLOG(1, "http://applog.vendor.example/applog/"),

    /**
     * mediaplayerlog
     */
    APP_MEDIAPLAYERLOG(2, "http://applog.vendor.example/mediaplayerlog/"),

    /**
     * sysapplog
     */
    APP_SYSAPPLOG(3, "http://applog.vendor.example/sysapplog/"),

    /**
     * accountlog
     */
    TV_ACCOUNTLOG(20, "http://tvlog.vendor.example/accountlog/"),

    /**
     * errorlog
     */
    TV_ERRORLOG(21, "http://tvlog.vendor.example/errorlog/"),

    /**
     * launcher
     */
    TV_LAUNCHER(22, "http://tvlog.vendor.example/launcher/"),

    /**
     * operationlog
     */
    TV_OPERATIONLOG(23, "http://tvlog.vendor.example/operationlog/"),

    /**
     * paylog
     */
    TV_PAYLOG(24, "http://tvlog.vendor.example/paylog/"),

    /**
     * tvlog
     */
    TV_TVLOG(25, "http://tvlog.vendor.example/tvlog/"),

    /**
     * upgradelog
     */
    TV_UPGRADELOG(26, "http://tvlog.vendor.example/upgradelog/"),

    /**
     * userinforlog
     */
    TV_USERINFORLOG(27, "http://tvlog.vendor.example/userinforlog/"),

    /**
     * romlog
     */
    TV_ROMLOG(28, "http://tvlog.vendor.example/romlog/"),

    /**
     * adlog
     */
    TV_ADLOG(29, "http://tvlog.vendor.example/adlog/"),

    /**
     * livelog
     */
    VIDEO_LIVELOG(40, "http://videolog.vendor.example/livelog/"),

    /**
     * operationlog
     */
    VIDEO_OPERATIONLOG(41, "http://videolog.vendor.example/operationlog/"),

    /**
     * pagelog
     */
    VIDEO_PAGELOG(42, "http://videolog.vendor.example/pagelog/"),

    /**
     * videolog
     */
    VIDEO_VIDEOLOG(43, "http://videolog.vendor.example/videolog/"),

    /**
     * playqoslog
     */
    VIDEO_PLAYQOSLOG(44, "http://videolog.vendor.example/playqoslog/"),

    /**
     * appstorelog
     */
    APPSTORE_APPSTORELOG(60, "http://appstorelog.vendor.example/appstorelog/");

    /**
     * Distinct across all constants in the table, so idToLogUrl's first match is the only match.
     */
    private int mId;

    private String mUrl;

    LogUrl(int id, String url) {
        mId = id;
        mUrl = url;
    }

    public int getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Id转换为LogUrl
     */
    public static LogUrl idToLogUrl(int id) {
        // Returns null when no constant carries the id, e.g. idToLogUrl(4) or idToLogUrl(0), so
        // callers must check before calling getId.
        LogUrl uploadUrl = null;

        for (LogUrl uploadEnum : LogUrl.values()) {
            if (uploadEnum.getId() == id) {
                uploadUrl = uploadEnum;
                break;
            }
        }
        return uploadUrl;
    }

    /**
     * URL转换为LogUrl
     */
    public static LogUrl urlToLogUrl(String url) {
        LogUrl uploadUrl = null;
        for (LogUrl uploadEnum : LogUrl.values()) {
            // Compares whole strings exactly. A URL missing its trailing slash or differing in
            // case yields null, and a null url also yields null because equals(null) is false.
            if (uploadEnum.getUrl().equals(url)) {
                uploadUrl = uploadEnum;
                break;
            }
        }
        return uploadUrl;
    }

}
