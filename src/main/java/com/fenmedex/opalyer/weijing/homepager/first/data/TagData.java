/*
 * Four public string fields for one tag, each null until set.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

public class TagData {
    public String tid;
    public String tname;
    public String ticon;
    public String url;
}
