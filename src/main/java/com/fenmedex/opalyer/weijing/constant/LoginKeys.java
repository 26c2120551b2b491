package com.fenmedex.opalyer.weijing.constant;

/**
 * Names under which the login is cached in SharedPreferences; the values equal the keys
 * LoginModel.write stores.
 */
public class LoginKeys {
    public static final String orgUserInfoKey = "org_user_info";
    public static final String tokenKey = "token";
    public static final String deviceKey = "device";
    public static final String oneIdKey = "oneId";
    public static final String uidKey = "uid";
    public static final String userNameKey = "userName";
    public static final String passwordKey = "password";
    public static final String isLoginKey = "isLogin";
}
