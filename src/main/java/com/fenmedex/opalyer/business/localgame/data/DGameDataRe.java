/*
 * Plain data record for one game entry, exposing public fields only; it has no methods, so callers
 * read and write the fields directly.
 */
package com.fenmedex.opalyer.business.localgame.data;

public class DGameDataRe
{
    public int gindex;
    public String name;
    public String title;
    public String author_name;
    public int word_num;
    public int price;
    public int entergame;
    public int flower;
    public int update_time;
    public int size;
    public String description;
    public int flower_unlock;
    public int version;
    public int flower_unlock_num;
    public String guid;
}
