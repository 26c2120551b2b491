/*
 * Plain holder for user profile values as public fields with no accessors. Most are Strings, a few
 * are int counters or flags, and fav_list holds Integers.
 */
package com.fenmedex.opalyer.weijing.Data.Login.data;

import java.util.List;

public class UserInfoData {

    public String uid;
    public String uname;
    public String status;
    public String avatar;
    public String email;
    public String vip_level;
    public String rest_flower;
    public int client_flag;
    public String editor_flag;
    public String author_level;
    public String author_flag;
    public String client_type;
    public String silver_vip;
    public int client_vip;
    public int client_vip_timeline;
    public int puppet;
    public String user_level;
    public String user_exp;
    public String temp_vip_level;
    public String temp_vip_end_time;
    public int rest_rainbow;
    public String username;
    public int coin4;
    public int coin3;
    public String flowerbas_timeline;
    public int flowerbasket_rest;
    public String super_title;
    public int user_level_dsp;
    /**
     * Stays null unless something assigns it, because no empty list is created here.
     */
    public List<Integer> fav_list;
    public String org_encode_sub_array_key;

}
