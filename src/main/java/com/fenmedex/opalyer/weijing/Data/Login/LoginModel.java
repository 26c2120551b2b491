/*
 * Implements the login contract against a server and two local stores. The session identity
 * (token, device, oneId, uid, names and login flag) is kept both in a preference store and in a
 * binary file under OrgConfigPath.PathBase. readCache prefers the preferences, falls back to the
 * file, and copies whatever it loaded into the other store so the two stay in step. Server calls
 * are synchronous HTTP requests to endpoints taken from MyApplication.webConfig, and their results
 * are written straight into the DLogin fields. Each phase reports its start, success or failure
 * through ActivityTracker, and the model itself keeps no state.
 */
package com.fenmedex.opalyer.weijing.Data.Login;

import com.fenmedex.opalyer.weijing.Data.Login.data.TokenData;
import com.fenmedex.opalyer.weijing.Data.Login.data.UserInfoData;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DParamValue;
import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.Data.UrlParam;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.fenmedex.opalyer.weijing.Root.ActivityTracker;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.constant.LoginKeys;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.common.DeviceUtil;
import com.fenmedex.opalyer.weijing.util.common.FileCleaner;
import com.fenmedex.opalyer.weijing.util.common.PreferenceStore;
import com.fenmedex.opalyer.weijing.util.common.ServerClock;
import com.fenmedex.opalyer.weijing.util.common.StringUtil;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginModel implements ImpLogin {

    public LoginModel(){
    }
    /**
     * Counters and the login flag are reset before loading, so values that the cache does not hold
     * start at zero; readCache may still restore isLogin from a store.
     */
    @Override
    public void getLocalInfo(DLogin theLogin) {
        theLogin.isLogin = false;
        theLogin.VipTime = 0;
        theLogin.countBuyedGames = 0;
        theLogin.countFavGames = 0;
        theLogin.countMyGame = 0;
        theLogin.addFlowers = 0;//奖励鲜花数
        readCache(theLogin);
    }

    /**
     * The file layout must match the read order in readCache: token, device, oneId, uid, userName,
     * an empty placeholder string, isLogin, nickName. Adding or reordering a field here requires
     * the same change there.
     */
    public void write(DLogin theLogin,int x,String pathBase,PreferenceStore prefs){//1是写文件，2是写缓存，3是都写
        if (x==1||x==3) {
            ArrayList<Byte> gi_string = new ArrayList<>();
            BinaryReader.writeString(theLogin.token, gi_string);
            BinaryReader.writeString(theLogin.device, gi_string);
            BinaryReader.writeString(theLogin.oneId, gi_string);
            BinaryReader.writeString(theLogin.uid, gi_string);
            BinaryReader.writeString(theLogin.userName, gi_string);
            // This placeholder slot is read and discarded by readCache, and it must stay so that
            // the later fields remain aligned.
            BinaryReader.writeString("", gi_string);
            BinaryReader.writeBoolean(theLogin.isLogin, gi_string);
            BinaryReader.writeString(theLogin.nickName,gi_string);
            //写入用户信息
            BinaryReader.save(pathBase, gi_string);
        }
        if(x==2||x==3){
            prefs.putString("token", theLogin.token);
            prefs.putString("device", theLogin.device);
            prefs.putString("oneId", theLogin.oneId);
            prefs.putString("uid", theLogin.uid);
            prefs.putString("userName",theLogin.userName);
            prefs.putBoolean("isLogin", theLogin.isLogin);
            prefs.putString("nickName",theLogin.nickName);
        }
    }
    /**
     * Returns -1 when no reply arrives or anything throws, 0 when the server reports failure, and
     * the server's hpAdd value on success. On success, token, uid, addFlowers and combo are
     * overwritten. A null device or oneId makes length() throw, which lands in the catch and
     * yields -1.
     */
    @Override
    public int tokeninit(DLogin theLogin) {
        Logger2.info("DSDS","LoginModel -> tokeninit");
        int hp_increase=-1;
        try {
            //如果设备ID没有初始化
            if (theLogin.device.length() <= 0) {
                theLogin.device = DeviceUtil.getDeviceId();
                // If the device lookup also comes back empty, a fixed placeholder is used so the
                // request always carries a device code.
                if (theLogin.device.length() <= 0) {
                    theLogin.device = "unknown_devices";
                }
            }
            //如果oneId没有初始化
            if (theLogin.oneId.length() <= 0) {
                // A fresh oneId is the device prefix followed by the current server clock value.
                theLogin.oneId = DeviceUtil.getPrefix() + ServerClock.now();
            }
            // For step 3 the second argument is 0 before the request, 1 on success and 2 on any
            // failure.
            ActivityTracker.getInstance().reportStep(3, 0, false);
            HashMap<String, String> param = new OrgHasnMap().put("action", "token_init")
                    .put("device", "android").put("device_code", theLogin.device)
                    .put("device_id", theLogin.oneId)
                    .put("token", theLogin.token).getHashMap();

            DResult rs = new DefaultHttp().createGet().url(MyApplication.webConfig.api_base).setParam(param).getResultSyn();
            Logger2.info("DSDS","LoginModel rs: "+rs);
            if (rs == null) {
                ActivityTracker.getInstance().reportStep(3, 2, false);
            } else if (rs.isSuccess() == true) {
                ActivityTracker.getInstance().reportStep(3, 1, false);
                Gson gson = new Gson();
                // The data arrives as a generic object, so it is serialized back to JSON and
                // parsed again to obtain a typed TokenData.
                String string = gson.toJson(rs.getData());
                TokenData tokenData = gson.fromJson(string, TokenData.class);
                theLogin.token = tokenData.token;
                theLogin.uid = String.valueOf(tokenData.uid);
                theLogin.addFlowers=tokenData.addflower;
                theLogin.combo=tokenData.combo;
                hp_increase=tokenData.hpAdd;
            } else {
                //返回值错误
                ActivityTracker.getInstance().reportStep(3, 2, false);
                hp_increase=0;
            }
        } catch (Exception e1) {
            ActivityTracker.getInstance().reportStep(3, 2, false);

        }
        return hp_increase;
    }
    @Override
    public void login(DLogin theLogin) {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("action", "login");
            param.put("username", URLEncoder.encode(theLogin.userName, "UTF-8"));
            param.put("password", URLEncoder.encode(theLogin.passWord, "UTF-8"));
            param.put("token", theLogin.token);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }
    //应用内登录
    @Override
    public boolean loginRealName(DLogin theLogin, String userName, String password, DResult<Object> loginResult, String verify, String sid){
        // Sends a signed, encrypted real_name_system_login request. A reply with a positive status
        // stores the given userName and password on theLogin and returns true. Only a non-positive
        // status reports the step 2 failure; a null reply or an exception returns false without
        // that report.
        ActivityTracker.getInstance().reportStep(2, 0, false);
        String api_base_new = MyApplication.webConfig.api_base_new;
        // This is the server time in seconds, and the same value feeds both the URL parameters and
        // the signed payload, so the two agree.
        long rsTs = ServerClock.now() / 1000;
        List<DParamValue> mtemVals = UrlParam.getBaseUrlInfo(theLogin.token, "", "real_name_system_login", rsTs);
        HashMap<String, String> paramValues = new HashMap<String, String>();
        // The credentials travel only inside this signed auth value, not as separate parameters.
        paramValues.put("auth", getLoginLogic(userName, password, loginResult, verify, sid, rsTs));
        try {
            //response returned http request
            DResult response = new DefaultHttp().createPostEncrypt().url(api_base_new)
                    .setExpress(UrlParam.getHashValues(mtemVals))
                    .setParam(paramValues).getResultSyn();
            if (response == null) {
                //服务器连接错误
                return false;
            } else if (response.getStatus() > 0) {
                ActivityTracker.getInstance().reportStep(2, 1, false);
                theLogin.userName=userName;
                theLogin.passWord=password;
                return true;
            }else {
                //用户名或密码错误
                ActivityTracker.getInstance().reportStep(2, 2, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 登录加密逻辑
     */
    private String getLoginLogic(String userName, String password, DResult<Object> loginResult, String verify, String sid, Long rsTs) {
        // A null sid becomes empty so the JSON carries the key. If building or signing throws, an
        // empty string is returned as the auth value.
        if (sid == null) {
            sid = "";
        }
        String sign_api = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("action", "real_name_system_login");
            obj.put("password", password);
            obj.put("verify", verify);
            obj.put("sid", sid);
            obj.put("username", userName);
            // The r field is derived from the same timestamp used for the URL parameters.
            obj.put("r", UrlParam.getMiS(rsTs));
            sign_api = UrlParam.EncrySign(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign_api;
    }

    @Override
    public void loginThird(DLogin theLogin) {

    }

    //退出
    @Override
    public  boolean logout(DLogin theLogin){

        // Returns true only when the server confirms the logout; a null reply, a failed result or
        // an exception all fall through to the failure report and false. The local token and
        // caches are left untouched here.
        ActivityTracker.getInstance().reportLogoutStep(1, 0, true);
        HashMap<String, String> param = new OrgHasnMap().put("action", "logout")
                .put("token", theLogin.token).getHashMap();
        try {
            DResult rs = new DefaultHttp().createGet().url(MyApplication.webConfig.api_base).setParam(param).getResultSyn();
            if (rs == null) {
                //服务器连接错误
            } else if (rs.isSuccess() == true) {
                ActivityTracker.getInstance().reportLogoutStep(1, 1, false);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityTracker.getInstance().reportLogoutStep(1, 2, false);
        return  false;
    }

    //获得个人信息，比如余额，是不是VIP等
    @Override
    public boolean getUserInfo(DLogin theLogin){
        // FavGame is emptied first, so after a failed call it stays empty instead of holding stale
        // entries; on success it is replaced by the server's list.
        if (theLogin.FavGame != null) {
            theLogin.FavGame.clear();
        } else {
            theLogin.FavGame = new ArrayList<Integer>();
        }
        //读取用户中心中的余额
        HashMap<String, String> param = new OrgHasnMap().put("action", "user_info")
                .put("uid", theLogin.uid).put("token", theLogin.token).getHashMap();
        try {
            DResult rs = new DefaultHttp().createGet().url(MyApplication.webConfig.api_base).setParam(param).getResultSyn();
            if (rs == null) {
                //服务器连接错误
            } else if (rs.isSuccess() == true) {
                Gson gson = new Gson();
                String string = gson.toJson(rs.getData());//再次转成string
                JSONObject json = new JSONObject(string);//以json串形式存在
                // The data is an object keyed by uid. If it has no entry for this uid, optString
                // yields an empty string, Gson returns null, and the resulting
                // NullPointerException is caught, so the method returns false.
                string = json.optString(theLogin.uid);//最后解析成当前用户的字符串对象
                UserInfoData userInfo = gson.fromJson(string, UserInfoData.class);//转成json对象
                // The fields are assigned one by one, so an exception partway through leaves the
                // earlier ones updated while the method returns false.
                theLogin.money = userInfo.coin3;
                // Integer division drops the remainder; for example, 12345 becomes 123.
                theLogin.tatolmoney =(int)(Long.valueOf(userInfo.coin4)/100);//已经除以100了
                theLogin.facePath = userInfo.avatar;
                theLogin.VipTime = userInfo.client_vip_timeline;
                theLogin.author = userInfo.author_flag;//是否是官方作者
                theLogin.phone_vip = userInfo.client_vip;
                theLogin.angel = userInfo.silver_vip;
                theLogin.flowerBasketTimeline = userInfo.flowerbas_timeline;
                theLogin.restFlowers = userInfo.rest_flower;
                theLogin.restRainbow = userInfo.rest_rainbow;
                theLogin.flowersBasketRest = userInfo.flowerbasket_rest;//当前鲜花篮可用的鲜花数
                theLogin.nickName=userInfo.username;
                theLogin.editorFlag = userInfo.editor_flag;//是不是编辑
                theLogin.FavGame = userInfo.fav_list;
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean getCustomChannel(DLogin theLogin) {
        return false;
    }

    /**
     * The sources are tried in order: the preferences when they hold a non-empty token, then the
     * binary file, otherwise fresh defaults. Whichever store supplied the data is copied into the
     * other through write, so a store that is missing is rebuilt on the next load.
     */
    @Override
    public void readCache(DLogin theLogin) {
        String pathBase = OrgConfigPath.PathBase + "info.oge";
        PreferenceStore prefs = new PreferenceStore(MyApplication.appContext, LoginKeys.orgUserInfoKey);
        // The empty default lets the emptiness check decide which source wins.
        theLogin.token = prefs.getString(LoginKeys.tokenKey, "");//不存在的化为""
        if (!StringUtil.isEmpty(theLogin.token)) {
            theLogin.token = prefs.getString(LoginKeys.tokenKey);
            theLogin.device = prefs.getString(LoginKeys.deviceKey);
            theLogin.oneId = prefs.getString(LoginKeys.oneIdKey);
            theLogin.uid = prefs.getString(LoginKeys.uidKey);
            theLogin.userName = prefs.getString(LoginKeys.userNameKey);
            // The stored password entry is blanked on every read, and passWord on theLogin is not
            // loaded from either store.
            prefs.putString(LoginKeys.passwordKey, "");
            theLogin.isLogin = prefs.getBoolean(LoginKeys.isLoginKey, false);
            theLogin.nickName = prefs.getString("nickName");
            write(theLogin,1,pathBase,prefs);
        } else if (FileCleaner.exists(pathBase)) {
            BinaryReader user_info_reader = new BinaryReader(pathBase);
            theLogin.token = user_info_reader.readString();
            theLogin.device = user_info_reader.readString();
            theLogin.oneId = user_info_reader.readString();
            theLogin.uid = user_info_reader.readString();
            theLogin.userName = user_info_reader.readString();
            user_info_reader.readString();
            theLogin.isLogin = user_info_reader.readBoolean();
            theLogin.nickName = user_info_reader.readString();
            user_info_reader.close();
            write(theLogin,2,pathBase,prefs);
        } else {
            // When neither store exists, a new device id and oneId are generated but nothing is
            // saved until writeCache runs. isLogin keeps the value it had before the call.
            theLogin.token = "";
            theLogin.device = DeviceUtil.getDeviceId();//设备ID
            theLogin.oneId = DeviceUtil.getPrefix() + ServerClock.now();
            theLogin.uid = "";
            theLogin.userName = "";
            theLogin.nickName = "";
        }
    }

    /**
     * Persists the current identity fields to both the file and the preferences.
     */
    @Override
    public void writeCache(DLogin theLogin) {
        String pathBase = OrgConfigPath.PathBase + "info.oge";
        PreferenceStore prefs = new PreferenceStore(MyApplication.appContext, LoginKeys.orgUserInfoKey);
        write(theLogin,3,pathBase,prefs);
    }

    /**
     * Clears both stores but leaves the in-memory DLogin fields unchanged; a later readCache falls
     * through to generating fresh ids.
     */
    @Override
    public void clearCache() {
        PreferenceStore prefs = new PreferenceStore(MyApplication.appContext, LoginKeys.orgUserInfoKey);
        prefs.clear();
        String pathBase = OrgConfigPath.PathBase + "info.oge";
        FileCleaner.delete(pathBase);
    }

}
