/*
 * Holds the state shared by the request builders and the steps their terminal calls run in order:
 * setTimeout() replaces the client with one built from the fields, readUrlCache() answers from the
 * file cache only when offline, getCacheControl() picks the HTTP cache policy by request type, and
 * wtiteCache() stores response text. Setters only record values, so they must come before the
 * terminal call.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.Cache.OkHttpCache;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWebUtility;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.impcallback.OrgWebOnListener;
import com.fenmedex.opalyer.weijing.util.common.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

/**
 * Describe:外调使用
 */
public abstract class OrgWebBase implements ImpOrgWebBase {
    /**
     * Starts as the shared singleton client; setTimeout() swaps it for a rebuilt one before each
     * request.
     */
    protected OkHttpClient client =  OKHttpGet.getInstance().getOkHttpClient();

    protected  boolean isUrlEncode= true;

    protected    String url;
    protected    HashMap<String, String> hashMap;
    public    String express;

    /**
     * Connect timeout in milliseconds, default 30 s. The next field's default is 15 days in
     * milliseconds, 1,296,000,000, which still fits in an int.
     */
    protected int timeout =  30000;
       //cache 过期时间，默认十五天，时间单位是毫秒
    protected int chcheTime = 15 *24* 60*60*1000;


    @Override
    public ImpOrgWebBase url(String url) {
        this.url=url;
        return this;
    }

    @Override
    public ImpOrgWebBase setParam(HashMap<String, String> hashMap){
    this.hashMap=hashMap;
        // Writes the version, platform and channel keys into the caller's own map, overwriting
        // same-named entries; the map must not be null.
        this.hashMap.put("android__cur_ver", MyApplication.sdkHelper.getVersion());
        this.hashMap.put("plat_type","android_tv");
        this.hashMap.put("channel",MyApplication.sdkHelper.getChannel() );

    return this;
    }
    @Override
    public ImpOrgWebBase setParam(HashMap<String, String> hashMap,int time){
        // Stores the map as given, without the version, platform and channel keys; time is not
        // used.
        this.hashMap=hashMap;
        return this;
    }


    @Override
    public ImpOrgWebBase setParam(HashMap<String, String> hashMap, boolean b) {

        this.hashMap=hashMap;
        this.hashMap.put("android__cur_ver", MyApplication.sdkHelper.getVersion());
        this.hashMap.put("plat_type","android_tv");
        this.hashMap.put("channel",MyApplication.sdkHelper.getChannel() );
        // b decides whether hashMap2UrlPs URL-encodes the values.
        this.isUrlEncode=b;
        return this;
    }

    @Override
    public ImpOrgWebBase setExpress(String express) {
        // Only an OrgWebPostEncrypt keeps the value; on other builders the call has no effect.
        if (this instanceof OrgWebPostEncrypt) {
            this.express=express;
        }
        return this;
    }


    @Override
    public ImpOrgWebBase setTimeout(int i) {
        this.timeout=i;
        return this;
    }

    @Override
    public ImpOrgWebBase setCache(int i) {
        this.chcheTime =i;
        return this;
    }

    protected void setTimeout()
    {
        // Builds a new client from the current timeout on each call, so setTimeout(int) takes
        // effect at the next terminal call.
        if (client != null)
        {
            //设置缓存路径和缓存大小
            Cache cache = getSharedCache();
            //连接超时默认30s，读写超时20s
            client = new OkHttpClient.Builder()
                    .connectTimeout(timeout,TimeUnit.MILLISECONDS)
                    .readTimeout(20,TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(20,TimeUnit.SECONDS)//设置写的超时时间
                    .cache(cache)
                    .addInterceptor(OrgWebUtility.REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .build();

        }
    }

    private static Cache sharedCache;

    /**
     * One Cache object for the httpcache directory under OrgConfigPath.PathBase, shared by every
     * rebuilt client instead of opening one per request.
     */
    private static synchronized Cache getSharedCache() {
        if (sharedCache == null) {
            sharedCache = new Cache(new File(OrgConfigPath.PathBase, "httpcache"), OrgWebUtility.OK_HTTP_CACHE_MAX_SIZE);
        }
        return sharedCache;
    }

   //构建缓存控制
     protected CacheControl getCacheControl(){
       // GET requests may be served from the HTTP cache for up to chcheTime; every other type
       // bypasses it and asks that nothing be stored.
       if(this instanceof OrgWebGet)  return new CacheControl.Builder().maxAge(chcheTime,TimeUnit.MILLISECONDS).build();
         else
           return new CacheControl.Builder().maxAge(0, TimeUnit.MILLISECONDS).noCache().noStore().build();
     }

     //写本地缓存
    protected void wtiteCache(String path,String context){
    OkHttpCache.setCache(path,context);
    }

    private String readCache(String path){
        return OkHttpCache.getCache (path);
    }
//无网络时读取本地缓存
    protected String readUrlCache(String path){
        // Online this returns an empty string, which callers treat as a miss and fetch instead.
        if(!NetworkUtil.isConnected(MyApplication.appContext)) {
            return readCache( path);
        }else
            return "";
    }

    @Override
    public abstract  void execute(final OrgWebOnListener<DResult> orgWebOnListener);


  @Override
    public abstract void executeGetS(final OrgWebOnListener<String> orgWebOnListener);

   @Override
    public abstract  DResult getResultSyn() throws Exception;


@Override
    public abstract  String getResultSynBeString() throws Exception;


}
