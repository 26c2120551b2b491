/*
 * Holds one DLogin, built at construction, which loads cached login state.
 */
package com.fenmedex.opalyer.weijing.Data;

import com.fenmedex.opalyer.weijing.Data.Login.DLogin;

public class AppUtilityData {
    public DLogin login=new DLogin();
    public AppUtilityData()
    {

    }
}
