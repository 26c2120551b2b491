/*
 * Plain holder for a token string and four int fields; uid is an int here but a String in
 * UserInfoData.
 */
package com.fenmedex.opalyer.weijing.Data.Login.data;

public class TokenData {

    public String token;
    public int hpAdd;
    public int combo;
    public int addflower;
    public int uid;
}
