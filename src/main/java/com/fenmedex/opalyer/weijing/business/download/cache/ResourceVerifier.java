/*
 * Checks a downloaded game.oge against the resource map. loadMapIndex has to run first, filling
 * two parallel lists with each record's size and offset from map.oge. verifyFiles then reads each
 * block at those offsets, hashes it with MD5 and compares the hash with the md5 of the entry at
 * the same index. The md5 values come from the MapDownloadTask when isMapDown is true and from
 * gameInfo otherwise.
 */
package com.fenmedex.opalyer.weijing.business.download.cache;

import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.common.HashUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceVerifier {
    private String dirPath;
    /**
     * sizes and offsets are parallel: index i in both refers to the same map record and to the
     * entry at index i.
     */
    private List<Integer> sizes;
    private List<Integer> offsets;
    private MapDownloadTask mapInfo;
    private GameInfo gameInfo;

    public ResourceVerifier(MapDownloadTask mapInfo) {
        this.mapInfo = mapInfo;
        this.dirPath = mapInfo.localDir;
        this.offsets = new ArrayList<>();
        this.sizes = new ArrayList<>();
    }

    /**
     * Returns false when map.oge is missing or reading throws. Each call appends to the lists, so
     * a second call repeats every record.
     */
    public boolean loadMapIndex(boolean ignored) {
        boolean loaded = false;
        try {
            if (!(new File(dirPath + "map.oge")).exists()) {
                return loaded;
            } else {
                BinaryReader reader = new BinaryReader(this.dirPath + "map.oge");
                reader.readTag();
                // map version, not needed here
                reader.readInt();
                int count = reader.readInt();

                // The path and md5 strings are skipped; only size and the final int, used as the
                // offset, are kept.
                for (int i = 0; i < count; ++i) {
                    reader.readString();
                    reader.readString();
                    int size = reader.readInt();
                    this.sizes.add(size);
                    int offset = reader.readInt();
                    this.offsets.add(offset);
                }
                loaded = true;
                return loaded;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return loaded;
        }
    }

    /**
     * Returns false when game.oge is missing, when an exception occurs, or, for a map download,
     * when a block cannot be read. Otherwise it returns true once every indexed block has been
     * hashed.
     */
    public boolean verifyFiles(Boolean isMapDown) {
        boolean verified = false;
        boolean mapDown = isMapDown;

        try {
            if (mapDown) {
                if (!(new File(dirPath + "game.oge")).exists()) {
                    return verified;
                }

                for (int i = 0; i < offsets.size(); i++) {
                    byte[] data = BinaryReader.readBlock(dirPath, offsets.get(i), sizes.get(i));
                    if (data == null) {
                        return verified;
                    }

                    String checksum = mapInfo.entries.get(i).md5;
                    // Lower-cases the expected md5 and strips an .mp3 suffix so it compares with
                    // the bare hex hash.
                    checksum = checksum.toLowerCase().replaceAll(".mp3", "");
                    String hash = HashUtil.md5(data);

                    // a mismatch is tolerated
                    if (!hash.toLowerCase().equals(checksum) && mapInfo.entries.get(i).state == 1) {
                    }
                }

            } else {
                if (!(new File(dirPath + "game.oge")).exists()) {
                    return verified;
                }

                for (int i = 0; i < offsets.size(); i++) {
                    String checksum = gameInfo.entries.get(i).md5;
                    checksum = checksum.toLowerCase().replaceAll(".mp3", "");
                    byte[] data = BinaryReader.readBlock(dirPath, offsets.get(i), sizes.get(i));
                    String hash = HashUtil.md5(data);

                    // a mismatch is tolerated
                    if (!hash.toLowerCase().equals(checksum.toLowerCase())) {
                        if (gameInfo.entries.get(i).state == 1) {

                        }
                    }
                }
            }
            verified = true;
            return verified;
        } catch (Exception ex) {
            ex.printStackTrace();
            return verified;
        }
    }
}
