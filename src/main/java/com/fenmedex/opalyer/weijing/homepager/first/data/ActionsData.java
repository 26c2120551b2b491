/*
 * Ten public string fields for one action entry, held in TempHallOneData.GamesData.actions; dates
 * and status stay unparsed text.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

public class ActionsData {

    public String act_id;
    public String act_type;
    public String act_img_url;
    public String act_link_url;
    public String act_dsp_name;
    public String status;
    public String start_date;
    public String end_date;
    public String add_time;
    public String add_date;
}
