/*
 * Holds a tag's id, name, url and icon, all as strings.
 */
package com.fenmedex.opalyer.homepager.first.data;

public class TagData {
    public String tid;
    public String tname;
    public String url;
    public String ticon;
}
