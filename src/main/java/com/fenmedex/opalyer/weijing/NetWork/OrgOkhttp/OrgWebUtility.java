/*
 * Shared settings for the clients built in OrgWebBase: the disk cache limit, the form-urlencoded
 * media type and a Cache-Control interceptor.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;

public class OrgWebUtility {

    /**
     * 30 MiB, i.e. 31,457,280 bytes.
     */
    public final static int OK_HTTP_CACHE_MAX_SIZE = 30 * 1024 * 1024;
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", String.format("max-age=%d",60)).build();

        }
    };

}
