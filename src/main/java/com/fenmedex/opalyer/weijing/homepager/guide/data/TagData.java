/*
 * Holds one tag as four public strings: id, name, game count and icon URL, with the count kept as
 * text.
 */
package com.fenmedex.opalyer.weijing.homepager.guide.data;

public class TagData {

    public String tid;
    public String tname;
    public String game_count;
    public String tag_icon;

    public TagData(String tid, String tname, String game_count, String tag_icon) {
        this.tid = tid;
        this.tname = tname;
        this.game_count = game_count;
        this.tag_icon = tag_icon;
    }
}
