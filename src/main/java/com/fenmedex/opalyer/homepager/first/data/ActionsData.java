package com.fenmedex.opalyer.homepager.first.data;

/**
 * One activity entry. Its dates, times and status are kept as strings.
 */
public class ActionsData {
    public String act_dsp_name;// 活动描述名称
    public String act_id; // 活动ID
    public String act_img_url;// 活动图片URL
    public String act_link_url;// 活动链接URL
    public String act_type;// 活动类型
    public String add_date;// 添加日期
    public String add_time;// 添加时间
    public String end_date;// 结束日期
    public String start_date;// 开始日期
    public String status;// 状态

}
