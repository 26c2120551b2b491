/*
 * Holds the Thumbnail section's base64 value, empty by default.
 */
package com.fenmedex.opalyer.engine.cloud.model;

public class ThumbnailData {
    public String base64Data = "";
}
