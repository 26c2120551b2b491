/*
 * Plain data holder that Gson fills from the server's web configuration JSON. Field names match
 * the JSON keys, except statisticsGame, which is mapped through its annotation and keeps its
 * initial value when the key is absent. LoginModel reads api_base and api_base_new from the
 * instance held in MyApplication.webConfig.
 */
package com.fenmedex.opalyer.weijing.Data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DWebConfig {
    public String create_order;
    public String get_code;
    public String android_huantv_callback;
    public String get_token_and_ts;

    public String get_goods_report;
    public String guide;

    public String runtime_key;
    public String cloud_url;

    public String api_base;
    public String url_baseres;
    public String api_base_new;

    @SerializedName("statistics_game")
    public String statisticsGame="http://stats.example/api/oweb_log.php";

    public AppInfosBean app_infos;

    public List<String> tips;

    public static class AppInfosBean {

        public String ver;
        public String url;
        public String url2;
    }

    public static class ScriptsBean {

        public String ver;
        public String limit_ver;
        public String url;
        public String md5;
    }

}
