/*
 * Holds the splash screen's synchronous network calls, which the presenter runs off the main
 * thread. loadConfig fetches the main server config into MyApplication.webConfig and the
 * OrgConfigPath order paths. It then calls loadCfgInfo, which fills the two pay paths that
 * requestPayCode and requestPayTokens read. reportLaunch and fetchQRCode read webConfig and the
 * login token, so they follow loadAndInit. The flower methods write counts into FlowerTask's
 * static fields and FlowerStorage. Each method with a try block prints its exceptions, and those
 * with a return value report failure as false or null.
 */
package com.fenmedex.opalyer.weijing.Splash;

import android.content.Context;
import android.os.Build;

import com.fenmedex.opalyer.engine.task.FlowerTask;
import com.fenmedex.opalyer.engine.util.AudioState;
import com.fenmedex.opalyer.weijing.Data.CallBack;
import com.fenmedex.opalyer.weijing.Data.DWebConfig;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DParamValue;
import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.Data.UrlParam;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.Splash.data.QRCodeData;
import com.fenmedex.opalyer.weijing.business.PayByOplayer.FlowerStorage;
import com.fenmedex.opalyer.weijing.business.PayByOplayer.OrderNetwork;
import com.fenmedex.opalyer.weijing.business.localgame.LocalGameCache;
import com.fenmedex.opalyer.weijing.homepager.first.data.DGameTvData;
import com.fenmedex.opalyer.weijing.util.common.DeviceUtil;
import com.fenmedex.opalyer.weijing.util.common.ServerClock;
import com.fenmedex.opalyer.weijing.util.common.StorageUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import crypto.sign.util.ConfigCreator;

public class SplashModel {
    private  String tag = "SplashModel";
    /**
     * Source of the pay-path config that loadCfgInfo reads.
     */
    String cfgUrl = "http://api.config-service.example/m/cfg.php?device=android";

    public boolean loadConfig() {
        // 请求配置文件
        boolean result =false;
        try {
            HashMap<String,String> ps = new HashMap<>();
            ps.put("","");//补位
            String httpResult = new DefaultHttp().createGet().url(OrgConfigPath.orgBaseUrl).setParam(ps).getResultSynBeString();
            // The response is parsed twice: Gson maps it onto DWebConfig, then JSONObject reads
            // six path keys. A missing key throws and returns false, but by then webConfig has
            // already been replaced and AudioState.ready is not set.
            MyApplication.webConfig = new Gson().fromJson(httpResult,DWebConfig.class);
            JSONObject json = new JSONObject(httpResult);
            OrgConfigPath.pathGenerate = json.getString("automation_create_order");
            OrgConfigPath.pathGetCode = json.getString("get_code");
            OrgConfigPath.pathGetUserATs = json.getString("get_token_and_ts");
            OrgConfigPath.pathNotify = json.getString("android_weijing_callback");
            OrgConfigPath.pathQueryOrder = json.getString("get_goods_report");
            OrgConfigPath.pathLogin = json.getString("android_weijing_get_total_flower");
            // loadCfgInfo catches its own errors, so a failed pay-path fetch does not stop
            // loadConfig from returning true.
            loadCfgInfo();
            // The server configuration the engine's cloud calls use is in place.
            AudioState.ready = true;
            Logger2.info("------------DSDS","pathGenerate "+json.getString("automation_create_order"));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void initLogin(){
        MyApplication.appUtility.login.tokeninit();
    }

    public boolean loadAndInit(){
        boolean result = false;
        // Login is initialised only when config loaded; otherwise nothing else runs and false is
        // returned.
        if (loadConfig()){
            initLogin();
            result = true;
        }
        return result;
    }

    /**
     * Sends a launch log to webConfig.api_base with the device name, SDK level, version code and
     * login token. Any exception, such as webConfig not yet being loaded, is printed and dropped.
     */
    public void reportLaunch(Context context) {
        OrgHasnMap ps = new OrgHasnMap()
                .put("action", "log")
                .put("device", DeviceUtil.getDeviceName())
                .put("os", Build.VERSION.SDK)
                .put("vm", StorageUtil.getVersionCode(context) + "")
                .put("market", "11")
                .put("note", "")
                .put("token", MyApplication.appUtility.login.token);
        try {
            DefaultHttp http = new DefaultHttp();
            DResult dResult = http.createGet().url(MyApplication.webConfig.api_base).setParam(ps.getHashMap()).setCache(0).getResultSyn();
            if (dResult.isSuccess()){
                Logger2.debug(tag,"record success");
            }else{
                Logger2.debug(tag,"record failed");
            }
            Logger2.debug(tag,"record failed");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public QRCodeData fetchQRCode() {
        QRCodeData result = null;

        OrgHasnMap ps = new OrgHasnMap()
                .put("action", "get_tv_game_qr_code")
                .put("token", MyApplication.appUtility.login.token);

        try {
            DefaultHttp http = new DefaultHttp();
            DResult dResult = http.createGet().url(MyApplication.webConfig.api_base_new).setParam(ps.getHashMap()).setCache(0).setTimeout(2000).getResultSyn();
            // A null result, an unsuccessful response or any exception all give null to the
            // caller.
            if (dResult == null){
                return null;
            }

            if (dResult.isSuccess()){
                Gson engine = new Gson();
                // Round-trip through Gson: getData() is serialized back to JSON and parsed as
                // QRCodeData, turning the generic parsed data into the typed class.
                result = engine.fromJson(engine.toJson(dResult.getData()), QRCodeData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Fetches the TV variant of the config with api_env set to test. It overwrites the same six
     * OrgConfigPath fields as loadConfig, without touching webConfig or the pay paths, and returns
     * "OK" only when all six keys parse.
     */
    public String loadTvConfig() {
        // 请求配置文件
        String result = null;
        try {
            HashMap<String,String> ps = new HashMap<>();
            ps.put("api_env","test");
            String httpResult = new DefaultHttp().createGet().url("http://api.config-service.example/m/cfg.php?device=android_tv&andriod_ver=4").setParam(ps).getResultSynBeString();
            JSONObject json = new JSONObject(httpResult);

            OrgConfigPath.pathGenerate = json.getString("automation_create_order");
            OrgConfigPath.pathGetCode = json.getString("get_code");
            OrgConfigPath.pathGetUserATs = json.getString("get_token_and_ts");
            OrgConfigPath.pathNotify = json.getString("android_weijing_callback");
            OrgConfigPath.pathQueryOrder = json.getString("get_goods_report");
            OrgConfigPath.pathLogin = json.getString("android_weijing_get_total_flower");

            result = "OK";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends an empty parameter map and returns "ok" only when both keys parse. On failure the pay
     * paths keep earlier values, except that get_code may already be updated if only the second
     * key is missing.
     */
    public String loadCfgInfo() {
        Logger2.info("-------getCfgInfo---","0 ");
        String result = null;
        HashMap<String, String> ps = new HashMap<>();
        try {
            String httpResult = new DefaultHttp().createGet().url(cfgUrl)
                    .setParam(ps).getResultSynBeString();
            JSONObject json = new JSONObject(httpResult);
            OrgConfigPath.pathGetCodePay = json.getString("get_code");
            OrgConfigPath.pathGetUserATsPay = json.getString("get_token_and_ts");
            result = "ok";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the pay server for a code. The URL is pathGetCodePay, so loadCfgInfo must have run
     * first. Returns data.code when status is 1, otherwise null.
     */
    public String requestPayCode(String channelId,Context context) {
        String result = null;
        String url = OrgConfigPath.pathGetCodePay;
        HashMap params = new HashMap();
        List<DParamValue> ps = new ArrayList<>();
        String uid = DeviceUtil.getUid(context);
        params.put("uid", uid);
        Logger2.info("--------uid----","uid "+uid);
        params.put("game_id", MyApplication.getFlavor());
        params.put("platfrom", "8");

        long time = ServerClock.currentTime();
        params.put("time", time + "");
        params.put("plat_name", "沙发");
        params.put("plat_id", channelId);//b 渠道需要求
        params.put("channel_id", channelId);//b 渠道需要求
        // The signature covers only channel_id, game_id, time and uid, in alphabetical key order,
        // with the salt appended before ConfigCreator.encode; plat_name, plat_id and platfrom are
        // sent unsigned. Example: channelId "7", flavor "g1", time 1000 and uid "u9" give
        // "channel_id=7&game_id=g1&time=1000&uid=u9" followed by the salt.
        StringBuffer sb = new StringBuffer()
                .append("channel_id=" + channelId + "&game_id=" + MyApplication.getFlavor() + "&time=" + time + "&uid=" + uid);
        sb.append("YOUR_SIGN_SALT");
        String signStr = sb.toString();
        params.put("sign", ConfigCreator.encode(signStr));

        try {
            String httpResult = new DefaultHttp().createGet().url(url).setExpress(UrlParam.getHashValues(ps))
                    .setParam(params).getResultSynBeString();
            if (httpResult != null){
                Logger2.debug("DSDS", "code:" + httpResult);
            }
            // A null or non-JSON body throws inside the try and yields null.
            JSONObject json = new JSONObject(httpResult);
            int status = json.getInt("status");
            if ( status == 1) {
                JSONObject data = json.getJSONObject("data");
                result = data.getString("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns {token, ts} from data when status is 1, else null. The signed string omits uid.
     * Example: channelId "7", flavor "g1" and time 1000 give "channel_id=7&game_id=g1&time=1000",
     * followed by the salt, before encoding.
     */
    public String[] requestPayTokens(String channelId) {
        //获取 user token
        String[] result = null;
        String url = OrgConfigPath.pathGetUserATsPay;
        long time = ServerClock.currentTime();
        HashMap p = new HashMap<>();
        p.put("time", time + "");
        p.put("channel_id", channelId);
        p.put("game_id", MyApplication.getFlavor());
        StringBuffer sb = new StringBuffer()
                .append("channel_id=" + channelId + "&game_id=" + MyApplication.getFlavor() + "&time=" + time);
        sb.append("YOUR_SIGN_SALT");
        String signStr = sb.toString();
        p.put("sign", ConfigCreator.encode(signStr));

        try {
            String httpResult = new DefaultHttp().createGet().url(url).setParam(p, 0).getResultSynBeString();
            JSONObject json = new JSONObject(httpResult);
            int status = json.getInt("status");
            if (status == 1) {
                JSONObject data = json.getJSONObject("data");
                result = new String[2];
                result[0] = data.getString("token");
                result[1] = data.getString("ts");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Forwards to the OrderNetwork singleton as (payIndex, orderNo, goodsId, goodsInfo,
     * goodsName). Keep this order in step with createOrder if either signature changes.
     */
    public String createPayOrder(String orderNo, String goodsId, String goodsName, String goodsInfo,int payIndex) {
        String result = OrderNetwork.getInstance(null).createOrder(payIndex,orderNo,goodsId,goodsInfo,goodsName);
        return result;
    }

    /**
     * Only refreshes FlowerTask.flowerCount from FlowerStorage; the result is always null.
     */
    public String syncPayState(String orderNo) {
        FlowerTask.flowerCount = FlowerStorage.readFlowerCount();
        return null;
    }

    /**
     * Returns the cached banner list from LocalGameCache.
     */
    public List<DGameTvData> loadLocalGames(String gameId,String purchaseProductId, String gamePrice) {
        return LocalGameCache.getBannerList();
    }

    /**
     * Reads the server flower total for this device's uid and gindex and syncs it into memory and
     * storage. listener.onSuccess runs, and "OK" is returned, only when status is 1.
     */
    public String fetchTotalFlowers(int gindex, Context context,final CallBack.OnTotalFlowerListener listener) {
        String result = null;

        HashMap ps = new HashMap();
        ps.put("uid", DeviceUtil.getUid(context));
        ps.put("gindex", gindex + "");
        ps.put("plat", "315821");
        Logger2.info("------->sp获取鲜花", "getTotalFlowers: " + ps.toString());

        try {
            String httpResult = new DefaultHttp().createGet()
                    .url("http://oapi.goods-service.example/goods/v1/public/get_total_flower").setParam(ps,0).getResultSynBeString();
            JSONObject data = new JSONObject(httpResult);
            int status = data.getInt("status");
            if (status == 1) {
                int count = data.getJSONObject("data").getInt("flower");
                // One fixed gindex value has its server count replaced with 99.
                if (gindex == 723952){
                    count = 99;
                }
                // A negative count leaves FlowerTask untouched but is still saved and passed to
                // the listener. Example: server 5 with stored 3 gives FlowerTask 5/5,
                // saveFlowers(5, 5) and onSuccess(5). Server -1 with stored 3 gives
                // saveFlowers(-1, previous flowerCount).
                if(count >= 0){
                    FlowerTask.flowerCount = count;
                    FlowerTask.offlineFlowerCount = count;
                }
                // Storage is written only when its count differs, so an unchanged total causes no
                // write.
                if (FlowerStorage.readFlowerCount() != count) {
                    FlowerStorage.saveFlowers(count, FlowerTask.flowerCount);
                }
                listener.onSuccess(count);
                result = "OK";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same request and syncing as fetchTotalFlowers, but with no listener callback.
     */
    public String fetchTotalFlowersQuiet(int gindex, Context context) {
        String result = null;

        HashMap ps = new HashMap();
        ps.put("uid", DeviceUtil.getUid(context));
        ps.put("gindex", gindex + "");
        ps.put("plat", "315821");
        Logger2.info("------->sp获取鲜花", "getTotalFlowers: " + ps.toString());

        try {
            String httpResult = new DefaultHttp().createGet()
                    .url("http://oapi.goods-service.example/goods/v1/public/get_total_flower").setParam(ps,0).getResultSynBeString();
            JSONObject data = new JSONObject(httpResult);
            int status = data.getInt("status");
            if (status == 1) {
                int count = data.getJSONObject("data").getInt("flower");
                if (gindex == 723952){
                    count = 99;
                }
                if(count >= 0){
                    FlowerTask.flowerCount = count;
                    FlowerTask.offlineFlowerCount = count;
                }
                if (FlowerStorage.readFlowerCount() != count) {
                    FlowerStorage.saveFlowers(count, FlowerTask.flowerCount);
                }
                result = "OK";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
