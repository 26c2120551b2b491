// Stand-in for the YunOS account (TYID) sign-in service, which is not available here. It hands out
// QR sign-in codes and answers "waiting" for each of them, so the box stays signed out, until a
// phone confirms the code. No phone exists here: confirmQrSignIn(loginId) is that confirmation, and
// a test or the start command calls it. The confirmed code then yields a token, and logging in with
// that token signs the account in for this process.
package com.aliyun.ams.tyid;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TYIDManager {

    private static TYIDManager instance;

    /** Issued codes by access token, in the order they were issued. */
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Set<String> signedIn = new HashSet<String>();
    private String loginId;

    private static final class Session {
        final long time;
        final String accessToken;
        String confirmedId;
        String token;

        Session(long time, String accessToken) {
            this.time = time;
            this.accessToken = accessToken;
        }
    }

    private TYIDManager() {
    }

    public static synchronized TYIDManager get(Context context) throws TYIDException {
        return getInstance();
    }

    private static synchronized TYIDManager getInstance() {
        if (instance == null) {
            instance = new TYIDManager();
        }
        return instance;
    }

    /**
     * The phone's side of the QR sign-in: confirms the code issued last for the account loginId.
     * Returns false when no code is waiting.
     */
    public static boolean confirmQrSignIn(String loginId) {
        TYIDManager manager = getInstance();
        synchronized (manager) {
            Session last = null;
            for (Session session : manager.sessions.values()) {
                last = session;
            }
            if (last == null || last.confirmedId != null || loginId == null || loginId.length() == 0) {
                return false;
            }
            last.confirmedId = loginId;
            last.token = UUID.randomUUID().toString();
            return true;
        }
    }

    /** Issues a new QR code: success, the code's text (url), its time (t) and access token (at). */
    public void yunosGetBarCode(TYIDManagerCallback<Bundle> callback, Handler handler) {
        Bundle result = new Bundle();
        synchronized (this) {
            Session session = new Session(System.currentTimeMillis(), UUID.randomUUID().toString().replace("-", ""));
            sessions.put(session.accessToken, session);
            result.putBoolean("success", true);
            result.putString("url", "tyid-qrlogin:" + session.time + ":" + session.accessToken);
            result.putLong("t", session.time);
            result.putString("at", session.accessToken);
        }
        deliver(callback, handler, result);
    }

    /**
     * State of a code: "10000" while it waits for the phone, "10006" with the sign-in token once
     * confirmed, "10005" for a code this service did not issue.
     */
    public void yunosGetQrCodeToken(long time, String accessToken, TYIDManagerCallback<Bundle> callback, Handler handler) {
        Bundle result = new Bundle();
        synchronized (this) {
            Session session = sessions.get(accessToken);
            if (session == null || session.time != time) {
                result.putString("code", "10005");
            } else if (session.token != null) {
                result.putString("code", "10006");
                result.putString("token", session.token);
            } else {
                result.putString("code", "10000");
            }
        }
        deliver(callback, handler, result);
    }

    /** Signs in with the token of a confirmed code: code 200, or 10005 for an unknown token. */
    public void yunosLoginByBarCode(String token, TYIDManagerCallback<Bundle> callback, Handler handler) {
        Bundle result = new Bundle();
        synchronized (this) {
            int code = 10005;
            for (Session session : sessions.values()) {
                if (token != null && token.equals(session.token)) {
                    loginId = session.confirmedId;
                    signedIn.add(loginId);
                    code = 200;
                }
            }
            result.putInt("code", code);
        }
        deliver(callback, handler, result);
    }

    /** 200 when an account is signed in, 0 otherwise. */
    public synchronized int yunosGetLoginState() {
        return loginId != null ? 200 : 0;
    }

    public synchronized String yunosGetLoginId() {
        return loginId;
    }

    /** Whether the account signed in with this service in this process. */
    public synchronized boolean isSignedIn(String accountId) {
        return signedIn.contains(accountId);
    }

    /** Answers on the handler's thread, or on the main thread when there is none. */
    private static void deliver(final TYIDManagerCallback<Bundle> callback, Handler handler, final Bundle result) {
        if (callback == null) {
            return;
        }
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        target.post(new Runnable() {
            @Override
            public void run() {
                callback.run(new TYIDManagerFuture<Bundle>() {
                    @Override
                    public Bundle getResult() {
                        return result;
                    }
                });
            }
        });
    }
}
