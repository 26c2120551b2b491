/*
 * POST builder: each terminal call rebuilds the client, sends the parameters as a form-urlencoded
 * body to the bare URL and applies the non-GET cache policy, asking the HTTP cache neither to
 * serve nor store the reply. Unlike the GET builder it never reads or writes the file cache, so
 * nothing is answered offline. The synchronous calls block the caller and return null for a
 * missing URL or parameters or a non-2xx status; the asynchronous ones report on OkHttp's callback
 * thread.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac;

import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWeb;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWebUtility;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.impcallback.OrgWebOnListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Describe:普通post模式，目前未加密的数据直接put
 */
public class OrgWebPost  extends OrgWebBase {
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
    public ImpOrgWebBase setTimeout(int timeout) {
        return super.setTimeout(timeout);
    }

    @Override
    public ImpOrgWebBase setExpress(String express) {
        return super.setExpress(express);
    }

    /**
     * 同步请求
     */
    @Override
    public  String getResultSynBeString() throws Exception {
        String s = null;
        // Null here, rather than the empty string the GET builder returns.
        if (url == null || hashMap == null) {
            return s;
        }

        super.setTimeout();
        //设置请求内容
        RequestBody body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap, isUrlEncode));
        Request request =new Request.Builder().cacheControl (super.getCacheControl ()).url(url).post(body).build();//创建一个请求对象

        //发送请求获取响应
        Response response0 = client.newCall(request).execute();
        if (response0.isSuccessful()) {
           s = response0.body().string();

        }
        // Closes the response on both paths; after string() it is already closed and this does
        // nothing.
        response0.close();

        return s;
    }

    /**
     * 同步请求
     */
    @Override
    public  DResult getResultSyn() throws Exception {
        DResult res = null;
        if (url == null || hashMap == null) {
            return res;
        }
        super.setTimeout();
        //设置请求内容
        RequestBody body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON,  OrgWeb.hashMap2UrlPs(hashMap, isUrlEncode));
        Request request =
                new Request.Builder().url(url).cacheControl (super.getCacheControl ()).post(body).build();//创建一个请求对象

        //发送请求获取响应
        Response response0 = client.newCall(request).execute();
        // The finally releases the response even when Gson throws, and that exception still leaves
        // the method.
        try {
            if (response0.isSuccessful()) {
                res=new Gson().fromJson(response0.body().charStream(), DResult.class);
            }
        } finally {
            response0.close();
        }
        return res;
    }

  @Override
    public void execute(final OrgWebOnListener<DResult> orgWebOnListener) {
        try {
            // Returns without calling the listener when URL or parameters are missing.
            if (url == null || hashMap == null) {
                return;
            }
            super.setTimeout();
            //设置请求内容
            RequestBody body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap, isUrlEncode));
            Request request =
                    new Request.Builder().cacheControl (super.getCacheControl ()).url(url).post(body).build();//创建一个请求对象

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    orgWebOnListener.onFailed(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status, or a body that does not parse, goes to onFailed.
                    DResult dResult;
                    try {
                        if (!response.isSuccessful()) {
                            orgWebOnListener.onFailed(null);
                            return;
                        }
                        dResult = new Gson().fromJson(response.body().charStream(), DResult.class);
                    } catch (Exception e) {
                        orgWebOnListener.onFailed(null);
                        return;
                    } finally {
                        response.close();
                    }

                    // onSuccess runs only after the finally has closed the response, so a listener
                    // exception cannot leave it open.
                    orgWebOnListener.onSuccess (dResult);
                }
            });
        } catch (Exception e) {
            // Errors before enqueueing are only printed; unlike the GET builder, the listener is
            // not told.
            e.printStackTrace();
        }
    }

    @Override
    public void executeGetS(final OrgWebOnListener<String> orgWebOnListener) {
        try {
            // Missing URL or parameters end the call with no listener callback.
            if (url == null || hashMap == null) {
                return;
            }
            super.setTimeout();
            //设置请求内容
            RequestBody body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap, isUrlEncode));
            Request request =
                    new Request.Builder().cacheControl (super.getCacheControl ()).url(url).post(body).build();//创建一个请求对象

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    orgWebOnListener.onFailed(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // A 2xx body text goes to onSuccess, other statuses to onFailed. string() reads
                    // the whole body and closes it.
                    if (!response.isSuccessful()) {
                        response.close();
                        orgWebOnListener.onFailed(null);
                        return;
                    }
                    orgWebOnListener.onSuccess(response.body().string());

                }
            });
        } catch (Exception e) {
            // As in execute, a failure while building the request is printed and the listener gets
            // no call.
            e.printStackTrace();
        }
    }

}
