/*
 * Tracks the download of one game's resources: the resource map listing every file, the state of
 * each entry, and a down.status file that lets an interrupted download resume. The
 * string-parameter constructor prepares a new task with its map URL and local paths.
 * downloadAndParse then fetches the map and fills entries, downloadEntry fetches one resource by
 * its md5, and saveStatus writes everything so the path constructor can reload it. isAllReady
 * reports whether any entry is still in the pending state -1.
 */
package com.fenmedex.opalyer.weijing.business.download.cache;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWeb;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.util.BinaryReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapDownloadTask {
    /**
     * baseOffset and baseSize are read by DownloadStatistics.reportDownload when isUpdate is set;
     * nothing in this class assigns them.
     */
    public int baseOffset;
    public int baseSize;
    /**
     * Sum of entry sizes from the downloaded map.
     */
    public int totalSize = 0;
    /**
     * After reloading a status file, holds the summed size of entries in state 1 rather than the
     * stored value.
     */
    public int enabledSize = 0;
    public int validSize = 0;
    /**
     * Set to the entry count of the downloaded map and persisted after the marker in down.status.
     */
    public int flagValue = 0;
    public int downloadFlag;
    public String mapFileType;
    /**
     * Read from down.status, where saveStatus always writes 2 in this slot.
     */
    public int mapFlag = -1;
    private String mapUrl;
    public String gameName;
    public String gameCover;
    public String gameTag;
    public String gameGuid;
    public int gameType;

    public int mapVersion;

    public String localDir;

    public String gameFilePath;

    public List<MapEntry> entries;

    public boolean fileExists;

    public String speedText = "0B/s";

    public boolean isUpdate = false;

    public String appVersion;
    public int versionCode;
    public String extraInfo;


    public MapDownloadTask() {
    }

    /**
     * Restores a task from a down.status file in the order saveStatus writes it. fileExists is
     * false when the file is missing or any read throws, so callers should check it before
     * trusting the other fields.
     */
    public MapDownloadTask(String mapFilePath) {
        super();
        try {
            File file = new File(mapFilePath);

            if (!file.exists()) {
                fileExists = false;
            } else {
                fileExists = true;
            }

            BinaryReader binaryReader = new BinaryReader(mapFilePath);
            mapUrl = binaryReader.readString();
            gameName = binaryReader.readString();
            gameCover = binaryReader.readString();
            gameTag = binaryReader.readString();
            gameGuid = binaryReader.readString();
            gameType = binaryReader.readInt();

            mapVersion = binaryReader.readInt();
            localDir = binaryReader.readString();
            gameFilePath = binaryReader.readString();
            totalSize = binaryReader.readInt();
            enabledSize = binaryReader.readInt();
            mapFlag = binaryReader.readInt();

            int numEntries = binaryReader.readInt();
            entries = new ArrayList<>();
            int trueLength = 0;

            for (int i = 0; i < numEntries; i++) {
                MapEntry en = new MapEntry(binaryReader, true);
                // An entry that was downloading when the status was saved is fetched again.
                if (en.state == 0) {
                    en.state = -1;
                }
                entries.add(en);

                // Only finished entries (state 1) count toward the resumed progress size.
                if (en.state == 1) {
                    trueLength += en.size;
                }
            }

            // The four-field trailer is present only when this marker int follows the entries;
            // saveStatus always writes it.
            if (binaryReader.readInt() == 446289) {
                flagValue = binaryReader.readInt();
                appVersion = binaryReader.readString();
                versionCode = binaryReader.readInt();
                extraInfo = binaryReader.readString();
            } else {
                // no marker: step back over the int just read
                binaryReader.position -= 4;
            }
            // Both sizes take the recomputed finished size, replacing the enabledSize read from
            // the file.
            enabledSize = trueLength;
            validSize = enabledSize;
        } catch (Exception ex) {
            ex.printStackTrace();
            fileExists = false;
        }
    }

    /**
     * Prepares a new download. mapFileType "1" selects Map_32.bin and any other non-null value
     * selects Map.bin, both under url_baseres/web/guid/version/. Unless gameType equals the
     * special value, mapVersion must parse as an integer or Integer.valueOf throws. For the
     * special value, a fixed guid and version 24 are used, while mapUrl keeps the guid passed in.
     */
    public MapDownloadTask(String gameGuid, String mapVersion, String gameName, String gameCover, String gameTag, int nGameType, String nMapFileType, String appVersion, int versionCode, String extraInfo) {
        mapFileType = nMapFileType;
        if (mapFileType.equals("1"))
            mapUrl = MyApplication.webConfig.url_baseres + "/web/" + gameGuid + "/" + mapVersion + "/Map_32.bin";
        else
            mapUrl = MyApplication.webConfig.url_baseres + "/web/" + gameGuid + "/" + mapVersion + "/Map.bin";
        gameType = nGameType;
        if (gameType == 748794) {
            this.gameGuid = "af99aecdf42388cd6f914d1ead6771bf";
            this.mapVersion = 24;

        } else {
            this.gameGuid = gameGuid;
            this.mapVersion = Integer.valueOf(mapVersion);
        }

        entries = new ArrayList<>();

        this.gameName = gameName;
        this.gameCover = gameCover;
        this.gameTag = gameTag;
        this.appVersion = appVersion;
        this.versionCode = versionCode;
        this.extraInfo = extraInfo;

        localDir = OrgConfigPath.PathBase + gameType + "/";
        gameFilePath = localDir + "game.oge";
    }

    /**
     * Clears entries and totalSize, then downloads the map. If the first URL yields null, it tries
     * Map.bin once and sets downloadFlag to 0. Map records carry no state or checksum, so every
     * parsed entry starts at -1. Returns true only if at least one entry was parsed, so a failed
     * download or an empty map both give false.
     */
    public boolean downloadAndParse() {
        entries.clear();
        totalSize = 0;
        try {
            byte[] data = OrgWeb.downFile(mapUrl);
            Logger2.error("-------->", mapUrl);
            if (data == null) {
                mapUrl = MyApplication.webConfig.url_baseres + "/web/" + gameGuid + "/" + mapVersion + "/Map.bin";
                downloadFlag = 0;
                data = OrgWeb.downFile(mapUrl);
            }
            if (data == null)
                ;
            else {
                BinaryReader binaryReader = new BinaryReader(data);
                int numEntries = binaryReader.readInt();
                flagValue = numEntries;

                for (int i = 0; i < numEntries; i++) {
                    MapEntry entry = new MapEntry(binaryReader, false);
                    totalSize += entry.size;
                    entries.add(entry);
                }
                // Reports the size of the map data itself with a file count of 1.
                DownloadStatistics.getInstance().reportStat(gameGuid, binaryReader.getData().length, 1, gameType);
                binaryReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (entries.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when the list is non-empty and no entry is still -1; a null or empty list gives
     * false, so an unparsed map never counts as complete.
     */
    public boolean isAllReady() {
        if (entries != null && entries.size() > 0) {
            boolean num = true;

            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).state == -1) {
                    num = false;
                    break;
                }
            }
            return num;
        } else {
            return false;
        }
    }

    /**
     * Resources are stored by md5 in a folder named after the md5's first two characters; an md5
     * of ab12 would be fetched from url_baseres/shareres/ab/ab12. An IOException yields null,
     * while other exceptions propagate, and an out-of-range index throws from entries.get.
     */
    public byte[] downloadEntry(int entryIndex) throws Exception {
        MapEntry entry = entries.get(entryIndex);
        byte[] varData = null;
        if (entry != null) {
            String varUrl = entry.md5;
            varUrl = MyApplication.webConfig.url_baseres + "/shareres/" + entry.md5.substring(0, 2) + "/" + varUrl;
            try {

                varData = OrgWeb.downFile(varUrl);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return varData;
        } else {
            return varData;
        }
    }

    /**
     * Writes the fields in exactly the order the path constructor reads them, followed by the
     * marker and trailer, so a change here must be mirrored there. The local directory is created
     * if needed before down.status is written.
     */
    public void saveStatus() {
        ArrayList list = new ArrayList<>();
        BinaryReader.writeString(mapUrl, list);
        BinaryReader.writeString(gameName, list);
        BinaryReader.writeString(gameCover, list);
        BinaryReader.writeString(gameTag, list);
        BinaryReader.writeString(gameGuid, list);
        BinaryReader.writeInt(gameType, list);
        BinaryReader.writeInt(mapVersion, list);
        BinaryReader.writeString(localDir, list);
        BinaryReader.writeString(gameFilePath, list);
        BinaryReader.writeInt(totalSize, list);
        BinaryReader.writeInt(enabledSize, list);
        BinaryReader.writeInt(2, list);
        BinaryReader.writeInt(entries.size(), list);

        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).writeTo(list);
        }

        BinaryReader.writeInt(446289, list);
        BinaryReader.writeInt(flagValue, list);
        // Author, word count and cover go into game.in when the download finishes.
        BinaryReader.writeString(appVersion, list);
        BinaryReader.writeInt(versionCode, list);
        BinaryReader.writeString(extraInfo, list);
        File file = new File(localDir);

        if (!file.exists()) {
            file.mkdirs();
        }
        BinaryReader.writeFile(localDir + "down.status", list);
    }
}
