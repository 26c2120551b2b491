/*
 * Builds signed POST requests on top of OrgWebBase and sends them through its OkHttp client.
 * Results are either queued and delivered to an OrgWebOnListener, or fetched in a blocking call
 * and returned. Every entry point works on the shared fields set beforehand through url, setParam,
 * setExpress and setTimeout. It appends the app version to express, derives a lowercase MD5 sign
 * from the UrlParam-processed express plus a fixed key, appends that sign, moves express into the
 * query string and posts hashMap as the body. The caller gets either the raw body text or a
 * DResult parsed by Gson.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac;

import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.Data.UrlParam;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWeb;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWebUtility;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.impcallback.OrgWebOnListener;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.util.common.HashUtil;
import com.fenmedex.opalyer.weijing.util.common.StringUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OrgWebPostEncrypt extends OrgWebBase
{
    /**
     * The four builder overrides only hand off to OrgWebBase and return its result, so the call
     * chain behaves exactly as in the base class.
     */
    @Override
    public ImpOrgWebBase url(String s)
    {
        return super.url(s);
    }

    @Override
    public ImpOrgWebBase setParam(HashMap<String, String> hashMap)
    {
        return super.setParam(hashMap);
    }

    @Override
    public ImpOrgWebBase setExpress(String string)
    {
        return super.setExpress(string);
    }

    @Override
    public ImpOrgWebBase setTimeout(int time)
    {
        return super.setTimeout(time);
    }

    /**
     * Queues the request and reports on an OkHttp callback thread: a parsed DResult goes to
     * onSuccess, while a network failure, a non-2xx status or a parse error sends null to
     * onFailed.
     */
    @Override
    public void execute(final OrgWebOnListener<DResult> listener)
    {
        try
        {
            // Without a url or a parameter map nothing is sent and no listener method is ever
            // called, so the caller gets no callback at all.
            if (url == null || hashMap == null)
            {
                return;
            }
            setTimeout();
            // The version is appended before signing so that the sign covers it; the other three
            // entry points do the same.
            express = express + "&android_cur_ver=" + (MyApplication.sdkHelper.getVersionName());
            List ch = UrlParam.ValuseToHash(express);
            UrlParam.sorthash(ch);
            String sortMessqge = UrlParam.getHashValues(ch);
            // The sign input is the string UrlParam builds from express with the fixed key string
            // concatenated at the end, hashed as MD5 over the platform-default bytes and
            // lowercased.
            sortMessqge = sortMessqge + "YOUR_SIGN_KEY";
            String sign = HashUtil.md5(sortMessqge.getBytes()).toLowerCase();
            // The sign is appended only after hashing, so it is never part of its own input.
            express = express + "&sign=" + sign;
            // This rewrites the url field itself and joins the query with a single question mark,
            // so url must carry no query of its own.
            url = url + "?" + express;
            RequestBody body;
            // isUrlEncode only selects the second argument passed to OrgWeb.hashMap2UrlPs; either
            // way the body is labelled with OrgWebUtility.MEDIA_TYPE_JSON.
            if(isUrlEncode){
                body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap, true));
            }else{
                body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap,false));
            }
            Request request = new Request.Builder().cacheControl(getCacheControl()).url(url).post(body).build();
            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    listener.onFailed(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    Gson gson = new Gson();
                    // An error status, or a body that does not parse, goes to onFailed.
                    DResult result;
                    try
                    {
                        if (!response.isSuccessful())
                        {
                            listener.onFailed(null);
                            return;
                        }
                        result = gson.fromJson(response.body().charStream(), DResult.class);
                    }
                    catch (Exception e)
                    {
                        listener.onFailed(null);
                        return;
                    }
                    finally
                    {
                        // Closing here, before onSuccess runs, is fine because result has already
                        // been parsed from the stream.
                        response.close();
                    }
                    listener.onSuccess(result);
                }
            });
        }
        catch (Exception e)
        {
            // Exceptions while building or queueing the request are only printed, and no listener
            // method runs.
            e.printStackTrace();
        }
    }

    /**
     * Signs and posts the same way as execute, but the listener receives the raw response body as
     * a String instead of a parsed DResult.
     */
    @Override
    public void executeGetS(final OrgWebOnListener<String> listener)
    {
        try
        {
            if (url == null || hashMap == null)
            {
                return;
            }
            setTimeout();
            express = express + "&android_cur_ver=" + (MyApplication.sdkHelper.getVersionName());
            List ch = UrlParam.ValuseToHash(express);
            UrlParam.sorthash(ch);
            String sortMessqge = UrlParam.getHashValues(ch);
            sortMessqge = sortMessqge + "YOUR_SIGN_KEY";
            String sign = HashUtil.md5(sortMessqge.getBytes()).toLowerCase();
            express = express + "&sign=" + sign;
            url = url + "?" + express;

            RequestBody body;
            if(isUrlEncode){
                body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap, true));
            }else{
                body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap,false));
            }
            Request request = new Request.Builder().cacheControl(getCacheControl()).url(url).post(body).build();
            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    listener.onFailed(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    if (!response.isSuccessful())
                    {
                        // The response is closed before failure is reported; on success,
                        // body().string() reads the full body and closes it itself.
                        response.close();
                        listener.onFailed(null);
                        return;
                    }
                    listener.onSuccess(response.body().string());
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Blocking form that returns the body text. It returns null when express is empty, url or
     * hashMap is missing, or the status is not 2xx. It runs on the calling thread, so on Android
     * it must not be called from the main thread.
     */
    @Override
    public String getResultSynBeString() throws Exception
    {
        String string = null;
        if (StringUtil.isEmpty(express) || url == null || hashMap == null)
        {
            return string;
        }
        setTimeout();
        express = express + "&android_cur_ver=" + (MyApplication.sdkHelper.getVersionName());
        List ch = UrlParam.ValuseToHash(express);
        UrlParam.sorthash(ch);
        String sortMessqge = UrlParam.getHashValues(ch);
        sortMessqge = sortMessqge + "YOUR_SIGN_KEY";
        String sign = HashUtil.md5(sortMessqge.getBytes()).toLowerCase();
        express = express + "&sign=" + sign;
        Logger2.debug("WEB", "express:"+express);
        url = url + "?" + express;
        RequestBody body;
        if(isUrlEncode){
            body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap, true));
        }else{
            body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap,false));
        }
        Request request = new Request.Builder().cacheControl(getCacheControl()).url(url).post(body).build();
        // Network errors from execute reach the caller as IOException through the throws clause.
        Response response = client.newCall(request).execute();
        try
        {
            if (response.isSuccessful())
            {
                return response.body().string();
            }
        }
        finally
        {
            // The finally block closes the response on both paths, including after body().string()
            // has produced the returned text.
            response.close();
        }
        return string;
    }
    /**
     * Blocking form of execute that returns the body parsed by Gson into DResult. It returns null
     * under the same conditions as getResultSynBeString, and IO and parse exceptions propagate to
     * the caller.
     */
    @Override
    public DResult getResultSyn() throws Exception
    {
        DResult dResult = null;
        if (StringUtil.isEmpty(express) || url == null || hashMap == null)
        {
            return dResult;
        }

        setTimeout();
        express = express + "&android_cur_ver=" + (MyApplication.sdkHelper.getVersionName());
        List ch = UrlParam.ValuseToHash(express);
        UrlParam.sorthash(ch);
        String sortMessqge = UrlParam.getHashValues(ch);
        sortMessqge = sortMessqge + "YOUR_SIGN_KEY";
        String sign = HashUtil.md5(sortMessqge.getBytes()).toLowerCase();
        express = express + "&sign=" + sign;
        url = url + "?" + express;
        RequestBody body;
        if(isUrlEncode){
            body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap, true));
        }else{
            body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON, OrgWeb.hashMap2UrlPs(hashMap,false));
        }
        Request request = new Request.Builder().cacheControl(getCacheControl()).url(url).post(body).build();
        Response response = client.newCall(request).execute();
        try
        {
            if (response.isSuccessful())
            {
                Gson gson = new Gson();
                dResult = gson.fromJson(response.body().charStream(), DResult.class);
            }
        }
        finally
        {
            response.close();
        }
        return dResult;
    }
}
