/*
 * Callback pair through which the web classes report a typed result or a failure.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.impcallback;

public interface OrgWebOnListener<T>
{
    void onSuccess(T t);

    void onFailed(T t);

}
