// Stand-in for the TV's BI system service (the middleware's com.alnofen.middleware.bi, not available here), which
// HeliosBIManager binds: it uploads nothing and keeps what it is sent, one line a call, in the order received.
package com.alnofen.middleware.iservice;

import android.os.IBinder;

import com.alnofen.middleware.bi.IHeliosBIService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HeliosBIService extends IHeliosBIService.Stub {
    public final List<String> calls = new CopyOnWriteArrayList<>();

    @Override
    public void uploadLog(int logId, int type, String content) {
        calls.add("upload " + logId + " " + type + " " + content);
    }

    @Override
    public void heartBeat(IBinder token, int type, long count, String params) {
        calls.add("heartBeat " + (token != null) + " " + type + " " + count + " " + params);
    }

    @Override
    public void registerProcessDeath(IBinder token, String packageName) {
        calls.add("registerProcessDeath " + (token != null) + " " + packageName);
    }
}
