/*
 * Callback with two methods, each given a response of the same type T.
 */
package com.fenmedex.opalyer.NetWork.OrgOkhttp.impcallback;

/**
 * okhttp回调接口
 */

public interface OrgWebOnListener<T> {
    void onSuccess(T response);
    void onFailed(T response);

}
