// Stand-in for the YunOS account (TYID) client library, which is not available here: its checked
// exception, thrown when the sign-in service cannot be reached or answers with an error.
package com.aliyun.ams.tyid;

public class TYIDException extends Exception {

    public TYIDException(String message) {
        super(message);
    }
}
