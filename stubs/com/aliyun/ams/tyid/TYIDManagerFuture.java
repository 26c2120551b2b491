// Stand-in for the YunOS account (TYID) client library, which is not available here: the answer
// of an asynchronous call, or the error that it ended with.
package com.aliyun.ams.tyid;

import java.io.IOException;

public interface TYIDManagerFuture<V> {
    V getResult() throws TYIDException, IOException;
}
