// Stand-in for the YunOS account (TYID) client library, which is not available here: the callback
// that receives the answer of an asynchronous call.
package com.aliyun.ams.tyid;

public interface TYIDManagerCallback<V> {
    void run(TYIDManagerFuture<V> future);
}
