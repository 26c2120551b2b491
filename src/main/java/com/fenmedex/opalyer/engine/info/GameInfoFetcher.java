/*
 * Requests information for one game index from the web API and converts the matching entry of the
 * response into an AudioItem. It returns null when the request yields nothing, reports failure or
 * throws.
 */
package com.fenmedex.opalyer.engine.info;

import com.fenmedex.opalyer.engine.util.AudioItem;
import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.google.gson.Gson;

import java.util.HashMap;

public class GameInfoFetcher {


    public AudioItem fetchGameInfo(String gameIndex) {
        // 建立参数
        OrgHasnMap param = new OrgHasnMap()
                .put("action", "game_info")
                .put("gindex", gameIndex)
                .put("token", MyApplication.appUtility.login.token);
        try {
            // 同步请求
            DResult result = new DefaultHttp().createGet()
                    .url(MyApplication.webConfig.api_base)
                    .setParam(param.getHashMap())
                    .getResultSyn();
            if (result == null) {
                return null;
            }
            // 直接处理
            if (result.isSuccess()) {
                // 反序列化
                Gson gson = new Gson();
                // The response data is turned back into JSON and read as a map keyed by game
                // index; only the entry under gameIndex is converted, by the same round trip, into
                // an AudioItem.
                HashMap items = gson.fromJson(gson.toJson(
                        result.getData()), HashMap.class);
                return gson.fromJson(gson.toJson(items.get(gameIndex)), AudioItem.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
