/*
 * Mutable session record for the current user: device and account identifiers, token, balances,
 * VIP and flower counters, and favourite games. Its methods delegate to an ImpLogin, here a
 * LoginModel created in the constructor, which reads and writes these public fields directly, so
 * both share state through this one object. Construction first loads cached state from the
 * preference store or the local file, then logs a summary. Network calls such as tokeninit and
 * getUserInfo are synchronous and fill the fields in place.
 */
package com.fenmedex.opalyer.weijing.Data.Login;

import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class DLogin {
    private String TAG="DLogin";
    private ImpLogin impLogin;


    /**
     * impLogin must be assigned before getLocalInfo, since that call delegates to it. Field
     * initializers run before this body, so the cached values loaded here are not overwritten by
     * the defaults declared below.
     */
    public DLogin() {
        impLogin = new LoginModel();

        getLocalInfo(this);
        displayLog();
    }

    public int flowersBasketRest = 0;
    public String token = "";
    public String device;
    public String oneId;
    public String uid;
    public String userName;
    public String passWord;
    public boolean isLogin;
    public int money = 0;
    public int tatolmoney;
    public String facePath;
    public int VipTime;
    public String angel = "0";
    public String author;
    public int phone_vip ;
    public String restFlowers = "0";
    public String flowerBasketTimeline = "0";
    public int restRainbow = 0;
    public boolean isAssistant = false;
    public String nickName="";
    public int myHuiZhangCount = 0;
    public int countBuyedGames;
    public int countFavGames;
    public int countMyGame;
    public String editorFlag = "0";
    public List<Integer> FavGame = new ArrayList<>();
    public int addFlowers;

    public int combo;
    public String tokenBuyPay;
    public String tsByPay;
    public String codeBuyPay;


    public void login() {

    }

    public void loginThird() {

    }

    public int tokeninit(){
        return impLogin.tokeninit(this);
    }
    public boolean getUserInfo(){
        return impLogin.getUserInfo(this);
    }
    /**
     * Answers false locally without consulting impLogin.
     */
    public boolean getCustomChannel(){
        return false;
    }
    public boolean loginRealName(DLogin theLogin, String userName,  String password, DResult loginResult, String verify, String sid){
        return impLogin.loginRealName(theLogin, userName,password,loginResult, verify, sid);
    }
    public boolean logout(){
        return impLogin.logout(this);
    }
    /**
     * The argument is ignored, and the model receives this instance.
     */
    public void getLocalInfo(DLogin theLogin) {
        impLogin.getLocalInfo(this);
    }
    public void readCache(){
        impLogin.readCache(this);
    }
    public void writeCache(){
        impLogin.writeCache(this);
    }

    public void displayLog(){
        // the token itself is masked so it never reaches the log
        String log = "token:" + (token == null || token.length() == 0 ? token : "***")
                +"\n" + "device " + device
                +"\n" + "oneId " + oneId
                +"\n" + "uid " + uid
                +"\n" + "userName " + userName
                +"\n" + "isLogin " + isLogin
                +"\n";
        Logger2.debug(TAG,log);
    }




}
