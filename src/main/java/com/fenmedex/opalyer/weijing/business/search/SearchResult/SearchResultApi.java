/*
 * Builds GET requests against the configured api_base with an action, the keyword, a page, a limit
 * of 10 and the login token. It runs them synchronously, so callers must be off the main thread. A
 * successful result's data is turned back into JSON and parsed into the model class. A null
 * result, an unsuccessful one or any exception yields null.
 */
package com.fenmedex.opalyer.weijing.business.search.SearchResult;

import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.fenmedex.opalyer.weijing.business.search.model.AuthorSearchResult;
import com.fenmedex.opalyer.weijing.business.search.model.SearchPage;
import com.google.gson.Gson;

public class SearchResultApi {
    public AuthorSearchResult searchAuthor(String keyword) {
        // Author search always asks for page 1, and the token is read from the login state at each
        // call.
        OrgHasnMap res = new OrgHasnMap().put("action", "search_author").put("word", keyword).put("privacy", "0").put("page", "1").put("limit", "10").put("token", MyApplication.appUtility.login.token);
        try {
            // getResultSyn blocks until the response arrives; the presenter calls this from the io
            // scheduler.
            DResult result = new DefaultHttp().createGet().url(MyApplication.webConfig.api_base).setParam(res.getHashMap()).getResultSyn();
            if (result == null) {
                return null;
            }
            if (result.isSuccess()) {
                Gson gson = new Gson();
                // getData() goes through gson.toJson first and is then parsed into the model class.
                return gson.fromJson(gson.toJson(result.getData()), AuthorSearchResult.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public SearchPage searchPage(String keyword, int page) {
        // The page number is sent as a string, and callers pass 1 for the first page.
        OrgHasnMap res = new OrgHasnMap().put("action", "search_min").put("word", keyword).put("privacy", "0").put("page", String.valueOf(page)).put("limit", "10").put("token", MyApplication.appUtility.login.token);
        try {
            DResult result = new DefaultHttp().createGet().url(MyApplication.webConfig.api_base).setParam(res.getHashMap()).getResultSyn();
            if (result == null) {
                return null;
            }
            if (result.isSuccess()) {
                Gson gson = new Gson();
                return gson.fromJson(gson.toJson(result.getData()), SearchPage.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
