package com.fenmedex.opalyer.weijing.Data.Login;

import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;

/**
 * Contract for the persistence and server operations behind DLogin. Each method reads or updates
 * the DLogin passed in, and a boolean result reports whether the server call succeeded.
 */
public interface ImpLogin {
    public void getLocalInfo(DLogin theLogin);
    public int tokeninit(DLogin theLogin);
    public void login(DLogin theLogin);
    public boolean loginRealName(DLogin theLogin, String userName,  String password, DResult<Object> loginResult, String verify, String sid);//直接登录
    public void loginThird(DLogin theLogin);
    public boolean logout(DLogin theLogin);
    public boolean getUserInfo(DLogin theLogin);
    public boolean getCustomChannel(DLogin theLogin);
    public void readCache(DLogin theLogin);
    public void writeCache(DLogin theLogin);
    public void clearCache();

}
