/*
 * Public fields for one game, held in TempHallGames.games. Counts and times stay unparsed strings,
 * while the if_ flags are booleans that default to false, so a flag that is never set reads as
 * false.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

public class GameData{

    public String gindex;
    public String gname;
    public String check_level;
    public String author_uid;
    public String release_word_sum;
    public String author_uname;
    public String complete_flag;
    public String f_release_time;
    public String pub_time;
    public String passed_time;
    public String real_thumb;
    public boolean if_new;
    public String flower;
    public boolean if_fine;
    public boolean if_classic;
    public boolean if_update;
    public boolean if_complate;
    public String fv_times;
    public String classic_flag;
}
