/*
 * Carries low and high sizes, two quality values and a version, each kept as a string.
 */
package com.fenmedex.opalyer.business.gamedetail.data;

public class TempGameSizeRes {
    public String low_size;
    public String high_size;
    public String quality_opl;
    public String quality_oph;
    public String version;
}
