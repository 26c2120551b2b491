/*
 * Process-wide singleton that binds to a BI service in another package and forwards log uploads
 * and heartbeats to it over Binder. init stores the context and callback and starts the bind. The
 * ServiceConnection then sets or clears mHeliosBIService and reports the state through the
 * callback. uploadLog and heartBeat reach the service only after onServiceConnected has run;
 * before that, or after a disconnect, they log a warning and drop the call. destory unbinds and
 * detaches the callback.
 */
package com.alnofen.middleware.bi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * 黑洞数据上报接口
 *
 **/

public class HeliosBIManager {
    private static final String TAG = "HeliosBIManager";

    private static final String SERVICE_PACKAGE_NAME = "com.alnofen.middleware.iservice";
    private static final String ACTION_SERVICE_BI = "com.alnofen.middleware.bi";//服务端服务名

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; both forwarding
     * methods check it first.
     */
    private IHeliosBIService mHeliosBIService = null;
    /**
     * Static, so the first heartbeat creates one Binder identity lazily, and all later heartbeats
     * and death registrations in this process reuse it.
     */
    private static IBinder token = null;

    private static HeliosBIManager mInstance = null;
    private Context mContext;
    private HeliosBIServiceCallback mCallback;

    private HeliosBIManager() {
    }

    /**
     * 得到黑洞实例
     *
     * @return Instance
     */
    public synchronized static HeliosBIManager getInstance() {
        if (mInstance == null) {
            mInstance = new HeliosBIManager();
        }
        return mInstance;
    }

    /**
     * @param context Application的context
     */
    public void init(Context context, HeliosBIServiceCallback callback) {
        // Per the javadoc, pass the application context. It is kept for the manager's lifetime and
        // used for binding and for the package name sent after each heartbeat.
        mContext = context;
        mCallback = callback;
        bindServer();
    }

    /**
     * 上报log接口
     *
     * @param logUrl   上报服务器的地址
     * @param strategy 上报策略 NO_CACHE/UPLOAD_NOW 等
     * @param jsonlog  保存的json string数据
     */
    public void uploadLog(final LogUrl logUrl, final Strategy strategy, String jsonlog) {
        if (mHeliosBIService != null) {
            try {
                Log.d(TAG, "logUrl : " + logUrl + " strategy : " + strategy);
                // Enums travel as their integer ids, e.g. LogUrl.TV_PAYLOG with Strategy.NO_CACHE
                // sends 24 and 2. A null logUrl or strategy throws NullPointerException here, and
                // the RemoteException catch does not handle it.
                mHeliosBIService.uploadLog(logUrl.getId(), strategy.getStrategyId(), jsonlog);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "uploadLog - mHeliosBIService is null !");
        }
    }

    /**
     * 向黑洞发送心跳，并注册本进程的死亡监听
     */
    public void heartBeat(final LogUrl logUrl, long count, String params) {
        if (mHeliosBIService != null) {
            try {
                if (token == null) {
                    token = new Binder();
                }
                mHeliosBIService.heartBeat(token, logUrl.getId(), count, params);
                // Every heartbeat, not only the first, is followed by a registration with the same
                // token and this app's package name.
                mHeliosBIService.registerProcessDeath(token, mContext.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "heartBeat - mHeliosBIService is null !");
        }
    }

    private void bindServer() {
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SERVICE_BI);
            // Setting the package makes the intent explicit, so only that service package can
            // answer the action.
            intent.setPackage(SERVICE_PACKAGE_NAME);
            // Binding is asynchronous: the result arrives later in mServiceConnection, and
            // BIND_AUTO_CREATE starts the service if it is not already running.
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mHeliosBIService = null;
            if (mCallback != null) {
                mCallback.onCallback(false);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // asInterface returns the local object when the service lives in this process, and a
            // Proxy otherwise.
            mHeliosBIService = IHeliosBIService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onCallback(true);
            }
        }
    };

    public void destory() {
        if (mContext != null) {
            try {
                // unbindService throws IllegalArgumentException when this connection is not
                // registered, for example when destory runs twice; the broad catch absorbs that.
                mContext.unbindService(mServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCallback = null;
    }
}
