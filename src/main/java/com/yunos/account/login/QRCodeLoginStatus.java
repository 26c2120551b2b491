/*
 * Names the login states returned by the token poll and gives a text for each. The enum keeps each
 * code as a string because the poll compares it against the string read from the result Bundle.
 * The static getMessage(int) repeats the same texts in its own switch.
 */
package com.yunos.account.login;

public enum  QRCodeLoginStatus {
    LOGIN_SUCCESS("10006","login success"),

    LOGIN_START("10000","login start state"),
    LOGIN_SCAN_SUCCESS("10001","mobile scan QRCode success"),
    LOGIN_SCAN_FIELD("10002","mobile scan QRCode failed"),
    LOGIN_CANCLE("10003","mobile login cancel"),
    LOGIN_EXPIRED("10004","QRCode expired"),
    LOGIN_FAILED("10005","login failed"),

    LOGIN_NETWORK_ISSUE("-10000","login network issue");

    /**
     * Compared with equalsIgnoreCase against the Bundle's "code" string, not parsed.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * getMessage(10004) returns "QRCode expired", and any unlisted number such as 200 returns "".
     * These texts are separate from the constants' message fields, so a change to one must be made
     * in both.
     */
    public static String getMessage(int code){
        String message = "";
        switch (code){
            case 10006 :{
                message = "login success";
                break;
            }
            case 10000 :{
                message = "login start state";
                break;
            }
            case 10001 :{
                message = "mobile scan QRCode success";
                break;
            }
            case 10002 :{
                message = "mobile scan QRCode failed";
                break;
            }
            case 10003 :{
                message = "mobile login cancel";
                break;
            }
            case 10004 :{
                message = "QRCode expired";
                break;
            }
            case 10005 :{
                message = "login failed";
                break;
            }
            case -10000:{
                message = "login network issue";
                break;
            }
        }
        return message;
    }

    QRCodeLoginStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
