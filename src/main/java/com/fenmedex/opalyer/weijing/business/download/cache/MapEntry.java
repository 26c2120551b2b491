/*
 * Describes one resource in a game's map: its relative path, size, the md5 used to fetch and check
 * it, its download state and one more int. The reader constructor reads state and checksum only
 * when hasFlag is true, which matches what writeTo emits; records read without them keep state -1.
 */
package com.fenmedex.opalyer.weijing.business.download.cache;

import com.fenmedex.opalyer.weijing.util.BinaryReader;

import java.util.List;

public class MapEntry {
    public String relativePath;
    public int size;
    public String md5;
    public int state = -1;
    public int checksum;
    public int retryCount = 0;

    public MapEntry(BinaryReader init, Boolean hasFlag) {
        relativePath = init.readString();
        size = init.readInt();
        md5 = init.readString();
        if (hasFlag) {
            state = init.readInt();
            checksum = init.readInt();
        }
    }

    public MapEntry(String relativePath, String md5, int size, int state, int checksum) {
        // Backslashes become forward slashes so that paths match lookups by name.
        this.relativePath = relativePath.replaceAll("\\\\", "/");
        this.md5 = md5;
        this.size = size;
        this.state = state;
        this.checksum = checksum;
    }

    public void writeTo(List<Byte> list) {
        BinaryReader.writeString(relativePath, list);
        BinaryReader.writeInt(size, list);
        BinaryReader.writeString(md5, list);
        BinaryReader.writeInt(state, list);
        BinaryReader.writeInt(checksum, list);
    }
}
