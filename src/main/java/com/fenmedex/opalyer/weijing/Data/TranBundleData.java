package com.fenmedex.opalyer.weijing.Data;

import java.io.Serializable;

/**
 * What a launch or a notification hands on: type 1 shows content in TestBusiness, type 2 opens
 * the web page; gindex names the game.
 */
public class TranBundleData implements Serializable {
    public int type;
    public String gindex;
    public String content;

    public TranBundleData(int type, String gindex, String content) {
        this.type = type;
        this.gindex = gindex;
        this.content = content;
    }
}
