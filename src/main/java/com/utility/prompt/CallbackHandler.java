/*
 * Delivers queued callbacks on the thread whose Looper this Handler is bound to; UtilityBootstrap
 * creates it and hands it to CommonContext.init.
 */
package com.utility.prompt;

import android.os.Handler;
import android.os.Message;

import com.utility.common.CommonHelper;
import com.utility.common.ParseParam;

final class CallbackHandler extends Handler {


    @Override
    public final void handleMessage(Message msg) {
        // Messages with what values other than 2, 3 and 5 are ignored.
        switch (msg.what) {
            case 2:
                ParseParam param = (ParseParam) msg.obj;
                if (param != null) {
                    if (param.httpCallback != null) {
                        param.httpCallback.onState(param.state);
                        // The callback is cleared after it runs, so a ParseParam that reaches the
                        // handler again does not fire onState twice.
                        param.httpCallback = null;
                    }
                }
                break;
            case 3:
                CommonHelper helper = (CommonHelper) msg.obj;
                if (helper != null) {
                }
                break;
            case 5:
                ParseParam param2 = (ParseParam) msg.obj;
                if (param2 == null) {
                    break;
                } else {
                    if (param2.threadCallback != null) {
                        param2.threadCallback.onFinish();
                        // Same one-shot rule for threadCallback.onFinish on what 5.
                        param2.threadCallback = null;
                    }
                }
                break;
        }
    }
}
