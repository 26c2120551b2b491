/*
 * GET builder whose terminal calls share one sequence: rebuild the client, append the parameters
 * to the URL as a query string, return file-cached text if offline, otherwise request that URL
 * with the GET cache policy and save a 2xx body to the file cache under the full URL. The
 * synchronous calls block the caller; the asynchronous ones call the listener on the caller's
 * thread for an offline hit, or on OkHttp's callback thread after a network reply.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac;

import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWeb;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.impcallback.OrgWebOnListener;
import com.fenmedex.opalyer.weijing.util.common.StringUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Describe:正常会话get模式
 */
public class OrgWebGet extends OrgWebBase {
    @Override
    public ImpOrgWebBase url(String url) {
        return super.url(url);
    }

    @Override
    public ImpOrgWebBase setParam(HashMap<String, String> hashMap) {
        return super.setParam(hashMap);
    }

    @Override
    public ImpOrgWebBase setParam(HashMap<String, String> hashMap, int t) {
        return super.setParam(hashMap,t);
    }

    @Override
    public ImpOrgWebBase setExpress(String express) {
        return super.setExpress(express);
    }

    @Override
    public ImpOrgWebBase setTimeout(int timeout) {
        return super.setTimeout(timeout);
    }

    @Override
    public String getResultSynBeString() throws Exception {

        // Missing URL or parameters give an empty string here, while a non-2xx status gives null.
        if (url == null || hashMap == null) {
            return "";
        }

        super.setTimeout();
        String urlAll = String.format("%s?%s", url, OrgWeb.hashMap2UrlPs(hashMap, isUrlEncode));
        //先去读取缓存
        String response = super.readUrlCache(urlAll);
        if(StringUtil.isEmpty(response)) {
            Request request = new Request.Builder()
                    .cacheControl(super.getCacheControl())
                    .url(urlAll)
                    .build();
            Response response0 = client.newCall(request).execute();
            if (response0.isSuccessful()) {
                // string() reads the whole body and closes it, so only the failure branch closes
                // response0 explicitly.
                response = response0.body().string();
                super.wtiteCache(urlAll,response);
            } else {
                response = null;
                response0.close();
            }
        }

        return response;
    }

    /**
     * 同步请求
     */
    @Override
    public  DResult getResultSyn() throws Exception {
        DResult res = null;

        // Returns null without a request when URL or parameters are missing, and null on a non-2xx
        // status.
        if (url == null || hashMap == null) {
            return res;
        }

        super.setTimeout();

        String urlAll = String.format("%s?%s", url, OrgWeb.hashMap2UrlPs(hashMap, isUrlEncode));
        //先去读取缓存
        String response =  super.readUrlCache (urlAll);
        if(!StringUtil.isEmpty(response)){
            // An offline hit is parsed here; text that does not parse throws out of the method.
            res =  new Gson().fromJson(response, DResult.class);
            return res;
        }

        Request request = new Request.Builder()
                .cacheControl(super.getCacheControl ())
                .url(urlAll)
                .build();
        Response response0 = client.newCall(request).execute();
        if (response0.isSuccessful()) {
            response = response0.body().string();
            res = new Gson().fromJson(response, DResult.class);
            // Written only after parsing succeeds, so a reply Gson rejects is neither returned nor
            // stored.
            super.wtiteCache (urlAll,response);
        } else {
            response0.close();
        }
        return res;
    }

    /**
     * 异步请求
     * @param orgWebOnListener 结果回调
     */
    @Override
    public void execute(final OrgWebOnListener<DResult> orgWebOnListener) {
        try {

        // Returns silently: the listener gets no call at all when URL or parameters are missing.
        if (url == null || hashMap == null) {
            return;
        }
            super.setTimeout();

            final String urlAll = String.format( "%s?%s",url, OrgWeb.hashMap2UrlPs(hashMap, isUrlEncode ));
            final String response =  super.readUrlCache(urlAll);
            if(!StringUtil.isEmpty(response)){
                // An offline hit calls onSuccess synchronously, before execute returns.
                orgWebOnListener.onSuccess (new Gson().fromJson(response, DResult.class));
                return;
            }

        Request request = new Request.Builder()
                .cacheControl(super.getCacheControl ())
                .url(urlAll)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors reach the listener as onFailed(null); the exception itself is
                // dropped.
                orgWebOnListener.onFailed(null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                // string() buffers the whole body in memory and closes the response.
                String    context = response.body().string();
                    Gson g = new Gson();
                    DResult dResult;
                    try {
                        dResult = g.fromJson(context, DResult.class);
                    } catch (Exception e) {
                        orgWebOnListener.onFailed(null);
                        return;
                    }
                    // The body is cached only after it parses.
                    OrgWebGet.this.wtiteCache( urlAll,context);
                    orgWebOnListener.onSuccess (dResult);
                } else {
                    response.close();
                    orgWebOnListener.onFailed(null);
                }
            }

        });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors before the call is enqueued, such as a failure building the query string,
            // also end in onFailed.
            orgWebOnListener.onFailed(null);
        }
    }


    /**
     * 异步请求
     * @param orgWebOnListener 结果回调
     */
    @Override
    public void executeGetS(final OrgWebOnListener<String> orgWebOnListener) {
        // Same flow as execute, but the listener gets the raw text, and a 2xx body is cached
        // without being checked as JSON.
        try {

            if (url == null || hashMap == null) {
                // As in execute, missing URL or parameters end the call with no listener callback.
                return;
            }
            super.setTimeout();
            final String urlAll = String.format( "%s?%s",url, OrgWeb.hashMap2UrlPs(hashMap, isUrlEncode ));

            final String response =  super.readUrlCache(urlAll);
            if(!StringUtil.isEmpty(response)){
                // Cached text goes to onSuccess on the caller's thread.
                orgWebOnListener.onSuccess (response);
                return;
            }

            Request request = new Request.Builder()
                    .cacheControl(super.getCacheControl ())
                    .url(urlAll)
                    .build();
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    orgWebOnListener.onFailed(null);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                      String   context = response.body().string();

                        OrgWebGet.this.wtiteCache( urlAll,context);
                        orgWebOnListener.onSuccess (context);
                    } else {
                        response.close();
                        orgWebOnListener.onFailed(null);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            orgWebOnListener.onFailed(null);
        }
    }

}
