/*
 * Public string fields for one game entry, shared by several list holders; numbers such as flower
 * stay text.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

public class EditorFavData {

    public String gindex;
    public String gname;
    public String author_uname;
    public String real_thumb;
    public String tag;
    public String release_word_sum;
    public String flower;
    public String weight;

}
