/*
 * Callback contract giving a total flower count on success or a network error code.
 */
package com.fenmedex.opalyer.weijing.Data;

public class CallBack {
    public interface OnTotalFlowerListener {

        public void onSuccess(int totalFlower);

        public void onFailed(int netErrorCode);
    }

}
