/*
 * Holds one listed game's fields as strings: author, gindex, name, flower, thumbnail, tag, weight,
 * word count.
 */
package com.fenmedex.opalyer.homepager.first.data;

public class EditorFavData {
    public String author_uname;
    public String gindex;
    public String gname;
    public String flower;
    public String real_thumb;
    public String tag;
    public String weight;
    public String release_word_sum;
}
