/*
 * Data holder for one game's detail record, filled by Gson from JSON whose keys match the field
 * names. Fields absent from the JSON keep their Java defaults of 0, false or null.
 */
package com.fenmedex.opalyer.weijing.business.gamedetail.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GamedetailData {

    public String guid;
    public int flower_unlock;
    public int flower_unlock_num;
    public int buy_time;

    public String hot_description;

    public int width;
    public int height;
    public int d_verison;
    /**
     * The JSON key is the Java keyword new, so the annotation maps it onto newX.
     */
    @SerializedName("new")
    public int newX;

    public int open_vote;
    public int complete_flag;

    public int share_times;
    public int version;

    public int gindex;

    public int score_num;

    public int word_num;

    public String name;

    public String description;
    public String title;

    public int author_uid;

    public int check_level;

    public String disclaimer;

    public double score;

    public String author_name;

    public int free_dl;

    public int fv_times;
    public int entergame;
    public String friendly_link;
    public int size;
    /**
     * thumbs is null, not an empty list, when the key is missing.
     */
    public List<String> thumbs;
    public boolean debug;
    public int market_version;
    public String friendly_link_new;
    public int update_time;
    public String ending_info;
    public String status;
    public int price;
}
