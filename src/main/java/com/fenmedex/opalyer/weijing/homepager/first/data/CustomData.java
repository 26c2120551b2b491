/*
 * Six public string fields for one CustomData entry, each null until set.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

public class CustomData {

    public String tid;
    public String tname;
    public String tsort;
    public String ttheme;
    public String ticon_url;
    public String main_custom_set;
}
