/*
 * Save metadata, mapped field by field to the Header section's keys.
 */
package com.fenmedex.opalyer.engine.cloud.model;

public class SaveHeader {
    public String platform;
    public String version;
    public String name;
    public String storyName;
    public int isFreeLimit;
    public long saveTime;
}
