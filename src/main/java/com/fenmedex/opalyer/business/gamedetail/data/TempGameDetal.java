/*
 * Wraps a JSON object whose data map holds GamedetailData records keyed by string.
 */
package com.fenmedex.opalyer.business.gamedetail.data;

import java.util.HashMap;

public class TempGameDetal {
    public HashMap<String, GamedetailData> data;
}
