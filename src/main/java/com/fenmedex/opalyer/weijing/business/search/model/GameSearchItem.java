/*
 * One search hit parsed by Gson; SearchResAdapter shows every field except position.
 */
package com.fenmedex.opalyer.weijing.business.search.model;

public class GameSearchItem {
    public String imageUrl;
    public String gameName;
    public String authorName;
    public int winCount;
    public int flag;
    public String description;
    public int position;
}
