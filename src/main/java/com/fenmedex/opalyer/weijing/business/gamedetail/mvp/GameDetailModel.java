/*
 * Fetches a game's detail record and its quality/size record with blocking HTTP GET calls and
 * turns the response data into typed objects with Gson. Both methods send an action name, the game
 * index and the current login token as query parameters. Each returns null when the result is
 * null, reports failure, or any exception is thrown. Because the calls are synchronous, the
 * presenter in this document runs them on an io scheduler.
 */
package com.fenmedex.opalyer.weijing.business.gamedetail.mvp;

import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.business.gamedetail.data.GamedetailData;
import com.fenmedex.opalyer.weijing.business.gamedetail.data.TempGameSizeRes;
import com.google.gson.Gson;

import java.util.HashMap;

public class GameDetailModel {

    public GamedetailData loadGameDetail(String gameIndex) {
        Logger2.info("DSDS", "GameDetailModel -> loadGameDetail");
        // The token value is masked, so only whether it is present gets logged.
        Logger2.info("DSDS", "GameDetailModel -> MyApplication.userData.login.token : " + (MyApplication.appUtility.login.token != null ? "***" : "null"));
        OrgHasnMap sp = new OrgHasnMap().put("action", "game_info").put("gindex", gameIndex).put("token", MyApplication.appUtility.login.token);
        try {
            Logger2.info("DSDS", "GameDetailModel -> MyApplication.webConfig.api_base : " + MyApplication.webConfig.api_base);
            DResult rs = new DefaultHttp().createGet()
                    .url(MyApplication.webConfig.api_base).setParam(sp.getHashMap()).getResultSyn();
            Logger2.info("DSDS", "GameDetailModel rs : " + rs);
            if (null == rs) {
                return null;
            }
            if (rs.isSuccess()) {
                Gson json3 = new Gson();
                String jsonDetail = json3.toJson(rs.getData());//对 json 进行格式化

                // The response data is a map keyed by game index; a missing key yields null, which
                // Gson serialises to "null" and parses back to null.
                Object removeDetail = json3.fromJson(jsonDetail, HashMap.class).get(gameIndex);

                // Round-tripping through JSON converts the generic map Gson produced into a
                // GamedetailData.
                return json3.fromJson(json3.toJson(removeDetail), GamedetailData.class);//逆序列化
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public TempGameSizeRes getGameQuality(String gameIndex, String version) {
        OrgHasnMap sp = new OrgHasnMap().put("action", "get_game_quality").put("gindex", gameIndex).put("version", version).put("token", MyApplication.appUtility.login.token);
        try {
            // Unlike the detail request, this one goes to api_base_new.
            DResult rs = new DefaultHttp().createGet().url(MyApplication.webConfig.api_base_new)
                    .setParam(sp.getHashMap()).getResultSyn();
            if (null == rs) {
                return null;
            }
            if (rs.isSuccess()) {
                Gson json3 = new Gson();
                String object = json3.toJson(rs.getData());
                return json3.fromJson(object, TempGameSizeRes.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
