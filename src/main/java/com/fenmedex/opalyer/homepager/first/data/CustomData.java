/*
 * Describes one tag entry: id, name, icon URL, sort, theme and main_custom_set, all strings.
 */
package com.fenmedex.opalyer.homepager.first.data;

public class CustomData {

    public String main_custom_set;
    public String ticon_url;// 标签图标
    public String tid;// 标签ID
    public String tname;// 标签名称
    public String tsort;// 标签排序
    public String ttheme;// 标签主题
}
