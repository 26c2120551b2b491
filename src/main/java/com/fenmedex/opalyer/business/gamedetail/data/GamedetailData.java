/*
 * Holds one game's detail record as parsed by Gson, with public fields named after the JSON keys.
 * It covers size, author, score and counters, text blocks, price and a thumbnail list. A key that
 * is missing from the JSON leaves its field at the Java default: 0, false or null.
 */
package com.fenmedex.opalyer.business.gamedetail.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GamedetailData {

    public int version;
    public int height;
    public int width;
    public String name;
    public String guid;
    public int author_uid;
    public String author_name;
    public int check_level;
    public int size;
    public int entergame;
    public double score;
    public int score_num;
    public int gindex;
    public int market_version;
    public int word_num;
    public int flower_unlock;
    public int free_dl;
    public int complete_flag;
    public int buy_time;
    // "new" is a Java keyword, so the JSON key is mapped onto newX
    @SerializedName("new")
    public int newX;
    public int update_time;
    public String hot_description;
    public String description;
    public String friendly_link;
    public String friendly_link_new;
    public String ending_info;
    public String disclaimer;
    public int fv_times;
    public int d_verison;
    public int share_times;
    public int open_vote;
    public int flower_unlock_num;
    public int price;
    public boolean debug;
    public String status;
    public String title;
    public List<String> thumbs;
}
