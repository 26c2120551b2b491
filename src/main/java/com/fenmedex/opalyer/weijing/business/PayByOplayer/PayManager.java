package com.fenmedex.opalyer.weijing.business.PayByOplayer;

import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.fenmedex.opalyer.weijing.homepager.first.data.DGameTvData;
import com.fenmedex.opalyer.weijing.homepager.first.data.TempDGameTVData;
import com.fenmedex.opalyer.weijing.util.common.ServerClock;
import com.google.gson.Gson;
import com.xmxgame.pay.TVPayment;

import java.util.ArrayList;
import java.util.List;

import app.engine.core.Game;

/**
 * The platform's side of paying: the TV game list of the home page, flower purchases through the
 * TV billing SDK, and the pay cache.
 */
public class PayManager {

    /**
     * The TV game list from the server ({api_base}?action=get_tv_game_list), data
     * {"count":n,"game":[{gindex,gname,real_thumb}]}. Blocking. An empty, changeable list on failure.
     */
    public List<DGameTvData> getGameTvList() {
        List<DGameTvData> list = new ArrayList<>();
        OrgHasnMap ps = new OrgHasnMap()
                .put("action", "get_tv_game_list")
                .put("token", MyApplication.appUtility == null ? "" : MyApplication.appUtility.login.token);
        try {
            DResult result = new DefaultHttp().createGet().url(MyApplication.webConfig.api_base).setParam(ps.getHashMap()).getResultSyn();
            if (result != null && result.isSuccess()) {
                Gson gson = new Gson();
                TempDGameTVData data = gson.fromJson(gson.toJson(result.getData()), TempDGameTVData.class);
                if (data != null && data.game != null) {
                    list.addAll(data.game);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Buys quantity flowers: creates the order, then pays it through the TV billing SDK. The result
     * goes to the player screen: 1 paid, 0 not paid, 401 no order.
     */
    public void pay(final int quantity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String goodsName = quantity + " flowers";
                String orderNo = OrderNetwork.getInstance(Game.context).createOrder(quantity,
                        "tv" + ServerClock.now(), "flower", goodsName, goodsName);
                if (orderNo == null) {
                    report(401);
                    return;
                }
                TVPayment.pay(Game.context, orderNo, goodsName, quantity, new TVPayment.PayCallback() {
                    @Override
                    public void onResult(boolean paid, String message) {
                        report(paid ? 1 : 0);
                    }
                });
            }
        }).start();
    }

    /** To the player screen (Game.context), on its thread; a result of the pay screen reaches its onActivityResult. */
    private static void report(final int code) {
        if (Game.context instanceof OrgPlayerActivity) {
            final OrgPlayerActivity player = (OrgPlayerActivity) Game.context;
            player.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.onPayResult(code);
                }
            });
        }
    }

    /** Drops the stored flower balance, so the next game reads it from the server. */
    public void clearPayCache() {
        FlowerStorage.clear();
    }
}
