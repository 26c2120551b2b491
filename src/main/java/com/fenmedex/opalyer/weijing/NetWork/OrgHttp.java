/*
 * Lazily creates an OrgHttp on the first getInstance call and returns the stored one after that.
 * Creation is unsynchronized.
 */
package com.fenmedex.opalyer.weijing.NetWork;

public class OrgHttp {

    private static OrgHttp orgHttp;
    public OrgRetrofit orgRetrofit;
    private void  OrgRetrofit(){
        orgHttp=new OrgHttp();
    }

    public static  OrgHttp getInstance(){
        if (orgHttp==null){
            orgHttp=new OrgHttp();
        }
        return  orgHttp;
    }

}
