package com.fenmedex.opalyer.weijing.business.localgame.data;

/**
 * Plain data holder with public fields and no behaviour; unset fields stay null or 0.
 */
public class DGameDataRe {

    public String	guid; //guid
    public String name; //作品名称
    public String title; //作品标题
    public int flower;
    public int flower_unlock;
    public int flower_unlock_num;

    public String	description; //游戏描述
    public int	version; //游戏版本号
    public String	author_name; //作者
    public int	price; //价格
    public int	word_num;//字数
    public int	gindex; //游戏索引
    public int	update_time; //最后更新时间
    public int	size;
    public int	entergame; //是否可以进入
}
