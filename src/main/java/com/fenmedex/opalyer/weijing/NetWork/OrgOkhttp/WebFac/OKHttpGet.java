/*
 * Lazily created process-wide holder for one OkHttpClient, shared by OrgWeb's file calls and used
 * as the starting client of every OrgWebBase builder.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac;

import com.fenmedex.opalyer.weijing.Root.log.Logger2;

import okhttp3.OkHttpClient;

public class OKHttpGet {
    private String TAG = "OKHttpGet";
    /**
     * 唯一实例
     */
    private   volatile static  OKHttpGet  instance;

    /**
     * 构造方法
     */
    private OKHttpGet() {
        Logger2.debug(TAG,"OKHttpGet new ");
        okHttpClient = new OkHttpClient();
    }
    /** 实际上执行请求的OkHttpClient对象 */
    private OkHttpClient okHttpClient;

     /**
      * Synchronized so two threads cannot each create a replacement client.
      */
     public synchronized OkHttpClient getOkHttpClient() {


         if (okHttpClient == null) {
             okHttpClient = new OkHttpClient();
         }


         return okHttpClient;
     }

    /**
     * 唯一实例的入口
     */
     public static OKHttpGet getInstance(){
         if (instance == null) {

             synchronized (OKHttpGet.class) {
                 // Second check under the lock: two threads can both pass the first one, and only
                 // the first to lock may construct; volatile publishes the finished instance.
                 if (instance == null) {
                     instance = new OKHttpGet();
                 }
             }

         }
        return instance;
    }

}
