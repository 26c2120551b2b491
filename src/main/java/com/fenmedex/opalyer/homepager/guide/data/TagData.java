/*
 * A plain tag record. The id, name, game count and icon are all held as strings, and the
 * constructor copies its four arguments in order.
 */
package com.fenmedex.opalyer.homepager.guide.data;

public class TagData {
    public String tid;
    public String tname;
    public String game_count;
    public String tag_icon;

    public TagData(String id, String name, String count, String icon) {
        this.tid = id;
        this.tname = name;
        this.game_count = count;
        this.tag_icon = icon;
    }
}
