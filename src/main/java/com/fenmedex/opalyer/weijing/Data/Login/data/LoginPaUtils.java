/*
 * String names for parameters and an action in login requests, kept as public static final
 * constants so callers share one spelling. DECIEC_CODE_KEY holds the same text as
 * UrlParam.DEVICE_CODE_KEY, so both constants name the same parameter. Changing a value here
 * changes the name that is sent.
 */
package com.fenmedex.opalyer.weijing.Data.Login.data;

public class LoginPaUtils {

    public static  final  String R_KEY             = "r";
    public static  final  String TOKEN_INIT_ACTION = "token_init";
    public static  final  String VERIFY_KEY        = "verify";
    public static  final  String DECIEC_CODE_KEY   = "device_code";
    public static  final  String DEVIEC_KEY        = "device";
    public static  final  String USERNAME_KEY      = "username";
    public static  final  String PASSWORD_KEY      = "password";
    public static  final  String REAL_NAME_SYSTEM_LOGIN_KEY      = "real_name_system_login";
    public static  final  String DECIEC_ID_KEY     = "device_id";
    public static  final  String UID_KEY           = "uid";
    public static  final  String SID_KEY           = "sid";
    public static  final  String USER_INFO_KEY     = "user_info";
    public static  final  String PAID_GAMES_KEY    = "paid_games";
    public static  final  String LOGOUT_KEY        = "logout";

}
