/*
 * Retrofit service with one GET to m/cfg.php, resolved against the base URL. Its JSON reply
 * becomes a DBasePathUrl.
 */
package com.fenmedex.opalyer.weijing.NetWork;

import com.fenmedex.opalyer.weijing.NetWork.Data.DBasePathUrl;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OrglHttpServer {

    @GET("m/cfg.php")
    Observable<DBasePathUrl> getString(@Query("device") String device, @Query("andriod_ver") String androidVer);

}
