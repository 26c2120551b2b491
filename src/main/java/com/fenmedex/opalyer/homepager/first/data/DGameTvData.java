/*
 * Carries a game's gindex, name and thumbnail URL; the no-argument constructor leaves all three
 * null.
 */
package com.fenmedex.opalyer.homepager.first.data;

public class DGameTvData {
    public String gindex;
    public String gname;
    public String real_thumb;

    public DGameTvData() {
    }

    public DGameTvData(String gindex, String gname, String real_thumb) {
        this.gindex = gindex;
        this.gname = gname;
        this.real_thumb = real_thumb;
    }
}
