/*
 * Response body of the m/cfg.php configuration request declared in OrglHttpServer, which the Gson
 * converter in OrgRetrofit fills from JSON. Gson matches JSON keys to these public field names
 * exactly, so renaming a field silently stops it being filled. Nearly all fields are endpoint
 * address strings grouped by payment or login channel. A few structured parts sit alongside them:
 * app_infos, goods, scripts and tips. A key missing from the reply leaves its field at the Java
 * default: null for objects and lists, false for enable_logout and 0 for price.
 */
package com.fenmedex.opalyer.weijing.NetWork.Data;

import java.util.List;

/**
 * Function : 基本url请求
 */

public class DBasePathUrl {

    /**
     * Each String field holds the value of the key with the same name. The _v1 and _v2 suffixes
     * are distinct keys rather than aliases, so each needs its own field.
     */
    public String android_alipay;
    public String android_huawei_generate;
    public String android_huawei_generate_v1;
    public String android_huawei_login;
    public String android_huawei_login_v1;
    public String android_huawei_query_good;
    public String android_huawei_query_order;
    public String android_meitusdk_check;
    public String android_meitusdk_generate;
    public String android_meitusdk_generate_v1;
    public String android_meitusdk_login;
    public String android_meitusdk_login_v1;
    public String android_meitusdk_notify;
    public String android_meitusdk_query_good;
    public String android_mobile_genrate;
    public String android_mobile_order_check;
    public String android_nowpay_notify;
    public String android_nowpay_query;
    public String android_nowpay_single_notify;
    public String android_nowpay_single_query;
    public String android_nowpay_single_trade;
    public String android_nowpay_trade;
    public String android_oppo_check;
    public String android_oppo_generate;
    public String android_oppo_get_user;
    public String android_oppo_login;
    public String android_oppo_notify;
    public String android_oppo_notify_v1;
    public String android_oppo_query;
    public String android_qihoosdk_generate;
    public String android_qihoosdk_get_user;
    public String android_qihoosdk_get_user_v1;
    public String android_qihoosdk_notify;
    public String android_qihoosdk_notify_v1;
    public String android_qihoosdk_query;
    public String android_qihoosdk_recovery;
    public String android_reader_weixin_generate;
    public String android_reader_weixin_query;
    public String android_sdk_alipay;
    public String android_telecom_order;
    public String android_telecom_order_check;
    public String android_ucsdk_generate;
    public String android_ucsdk_generate_v1;
    public String android_ucsdk_notify;
    public String android_unicom_genrate;
    public String android_unicom_order_check;
    public String android_weixin_generate;
    public String android_weixin_query;
    public String android_xiaomi_generate;
    public String android_xiaomi_login;
    public String android_xiaomi_notify;
    public String android_xiaomi_query_good;
    public String android_xiaomi_query_order;
    public String android_yee_cfg;
    public String android_yee_generate;
    public String android_yee_notify;
    public String android_yee_query;
    public String android_zhangyue_backup;
    public String android_zhangyue_check;
    public String android_zhangyue_generate;
    public String android_zhangyue_login;
    public String android_zhangyue_notify;
    public String android_zhangyue_pay_success;
    public String android_zhangyue_yuebing_notify;
    /**
     * api_base and api_base_new are separate keys, and nothing here chooses between them.
     */
    public String api_apart;
    public String api_base;
    public String api_base_new;
    /**
     * Nested object mapped to AppInfosBean; null when the reply has no app_infos object.
     */
    public AppInfosBean app_infos;
    public String bug_daily;
    public String crash_commit;
    /**
     * Primitive boolean, so a missing key reads as false rather than null.
     */
    public boolean enable_logout;
    /**
     * JSON array of objects; Gson uses the declared element type to build each entry as a
     * GoodsBean.
     */
    public List<GoodsBean> goods;
    public String html_intro;
    public String iap_verify;
    public String ios_aisi_generate;
    public String ios_aisi_login;
    public String ios_aisi_notify;
    public String ios_colsub_generate;
    public String ios_colsub_generate_all;
    public String ios_colsub_generate_v2;
    public String ios_colsub_generate_v3;
    public String ios_colsub_generate_v4;
    public String ios_colsub_merge_all;
    public String ios_colsub_merge_user;
    public String ios_colsub_query;
    public String ios_colsub_query_v2;
    public String ios_colsub_verify;
    public String ios_colsub_verify_flower;
    public String ios_colsub_verify_v2;
    public String ios_get_user_subscribe;
    public String ios_kuaiyong_generate;
    public String ios_kuaiyong_login;
    public String ios_kuaiyong_notify;
    public String ios_mem_check;
    public String ios_mem_generate;
    public String ios_mem_verify;
    public String ios_single_callback;
    public String ios_single_generate;
    public String ios_xy_check;
    public String ios_xy_free_buy;
    public String ios_xy_free_give;
    public String ios_xy_login;
    public String ios_xy_notify;
    public String roll_back;
    public String runtime_key;
    /**
     * Nested object mapped to ScriptsBean; null when absent.
     */
    public ScriptsBean scripts;
    public String season;
    /**
     * JSON array of strings; null rather than empty when the key is missing.
     */
    public List<String> tips;
    public String url_baseres;
    public String url_h5;
    public String url_monthly1;
    public String url_monthly2;
    public String url_weblog;
    public String wap_alipay;

    /**
     * One entry of the goods array. price is a primitive int, so a missing price becomes 0 and a
     * fractional JSON number fails conversion.
     */
    public static class GoodsBean {
        public String appstore_id;
        public String desc;
        public String goods_id;
        public String name;
        public int price;
        public String short_desc;
        public String sort;
        public String xiaomi_id;
    }

    /**
     * Shape of the app_infos object: two url strings and a ver string, all kept as text.
     */
    public static class AppInfosBean {

        public String url;
        public String url2;
        public String ver;
    }

    /**
     * Shape of the scripts object. ver and limit_ver are strings, so any ordering comparison
     * between them is left to the caller.
     */
    public static class ScriptsBean {
        public String limit_ver;
        public String md5;
        public String url;
        public String ver;
    }

}
