/*
 * Wraps a Gson-filled map from string keys to GamedetailData records.
 */
package com.fenmedex.opalyer.weijing.business.gamedetail.data;

import java.util.HashMap;

public class TempGameDetal{
    public HashMap<String,GamedetailData> data;
}
