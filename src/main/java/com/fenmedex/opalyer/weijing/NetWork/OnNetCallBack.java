/*
 * Listener driven by OrgRetrofit.callBack: onSuccess for each item, then either onFailed or
 * onCompleted.
 */
package com.fenmedex.opalyer.weijing.NetWork;

public interface OnNetCallBack<T> {

    void onSuccess(T data);

    void onFailed();

    void onCompleted();

}
