// Stand-in for the TV middleware's service identity (not available here): the box has no
// middleware service, so there is no token, service id or group id, and each answer is null.
package com.alnofen.middleware.base;

public final class Core {

    private Core() {
    }

    public static String getServiceToken() {
        return null;
    }

    public static String getServiceID() {
        return null;
    }

    public static String getGroupID() {
        return null;
    }
}
