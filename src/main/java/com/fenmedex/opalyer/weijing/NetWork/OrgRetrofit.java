/*
 * Wraps Retrofit. GetOrgServer builds an OrglHttpServer proxy for a base URL. callBack runs a
 * returned Observable on an io thread, delivers its results on the Android main thread and
 * forwards them to an OnNetCallBack.
 */
package com.fenmedex.opalyer.weijing.NetWork;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Function : 网络请求的封装
 */

public class OrgRetrofit {
    private static OrgRetrofit orgRetrofit;

    private OrgRetrofit() {
    }

    public static OrgRetrofit getInstance() {
        if (orgRetrofit == null) {
            orgRetrofit = new OrgRetrofit();
        }
        return orgRetrofit;
    }

    public OrglHttpServer GetOrgServer(String url, int time_out) {
        // A fresh OkHttpClient is built on every call, and only its connect timeout, in seconds,
        // is set. Retrofit rejects a baseUrl that does not end in '/'.
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder okBuilder = okHttpClient.newBuilder();
        // 设置请求超时时间
        okBuilder.connectTimeout(time_out, TimeUnit.SECONDS);
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(okBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(OrglHttpServer.class);
    }

    /**
     * Uses raw types, so onSuccess receives Object. Under the RxJava contract the callback gets
     * onFailed or onCompleted, never both, after any onSuccess calls.
     */
    public void callBack(Observable observable, final OnNetCallBack callBack) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        callBack.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The Throwable is dropped, so callers only learn that the request failed.
                        callBack.onFailed();
                    }

                    @Override
                    public void onNext(Object o) {
                        callBack.onSuccess(o);
                    }
                });
    }
}
