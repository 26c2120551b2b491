/*
 * Holds one game's listing fields, with name, author, thumbnail, flower, gindex, word count and
 * time values kept as strings, plus five boolean flags for updated, fine, new, completed and
 * classic games that all default to false.
 */
package com.fenmedex.opalyer.homepager.first.data;

public class GameData {
    public String check_level;
    public String classic_flag;
    public String complete_flag;
    public String pub_time;
    public String f_release_time;
    public String passed_time;
    public String author_uid;
    public String gname;// 游戏名
    public String real_thumb;
    public String flower;// 鲜花
    public String author_uname;// 作者名称
    public String fv_times;
    public String gindex;
    public String release_word_sum;// 字数

    public boolean if_update;
    public boolean if_fine;// 精品游戏
    public boolean if_new;// 最新游戏
    public boolean if_complate;// 完结游戏
    public boolean if_classic;// 经典游戏
}
