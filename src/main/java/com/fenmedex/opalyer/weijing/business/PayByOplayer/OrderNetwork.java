package com.fenmedex.opalyer.weijing.business.PayByOplayer;

import android.content.Context;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.fenmedex.opalyer.weijing.Splash.SplashModel;
import com.fenmedex.opalyer.weijing.util.common.DeviceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The order calls of the flower shop: the balance of the current game and the creation of an
 * order at the config's create-order address. Blocking; call off the main thread.
 */
public class OrderNetwork {
    private static OrderNetwork instance;
    private Context context;

    public static synchronized OrderNetwork getInstance(Context context) {
        if (instance == null) {
            instance = new OrderNetwork();
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /** Fetches the current game's flower balance into FlowerTask; null when it failed. */
    public String getTotalFlowers() {
        int gindex = 0;
        try {
            gindex = Integer.parseInt(MyApplication.getFlavor());
        } catch (Exception e) {
            // no game chosen yet
        }
        return new SplashModel().fetchTotalFlowersQuiet(gindex, context != null ? context : MyApplication.appContext);
    }

    /**
     * Creates an order of payIndex items; the server answers {"status":1,"data":{"order_no":..}}.
     * Returns the order number, or null when the order was refused or the call failed.
     */
    public String createOrder(int payIndex, String orderNo, String goodsId, String goodsInfo, String goodsName) {
        OrgHasnMap ps = new OrgHasnMap()
                .put("uid", DeviceUtil.getUid(context != null ? context : MyApplication.appContext))
                .put("token", MyApplication.appUtility == null ? "" : MyApplication.appUtility.login.token)
                .put("gindex", MyApplication.getFlavor() == null ? "" : MyApplication.getFlavor())
                .put("pay_index", payIndex + "")
                .put("order_no", orderNo)
                .put("goods_id", goodsId)
                .put("goods_info", goodsInfo)
                .put("goods_name", goodsName);
        try {
            DResult result = new DefaultHttp().createPost().url(OrgConfigPath.pathGenerate).setParam(ps.getHashMap()).getResultSyn();
            if (result != null && result.isSuccess()) {
                Gson gson = new Gson();
                JsonObject data = gson.fromJson(gson.toJson(result.getData()), JsonObject.class);
                return data.get("order_no").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
