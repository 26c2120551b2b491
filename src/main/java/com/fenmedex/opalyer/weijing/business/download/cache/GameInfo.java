/*
 * Holds the metadata of one locally stored game and reads or writes it in a tagged binary form
 * through BinaryReader. The base fields always follow the tag in the same order. Only a file
 * tagged OFAT01 carries three extra trailing fields, and saveInfo always writes that tag and those
 * fields. After reading, the reading constructors count .jpg0 files, load the resource map and
 * restore the last open time. entryByName then lets callers look up a map entry by its lower-cased
 * relative path.
 */
package com.fenmedex.opalyer.weijing.business.download.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fenmedex.opalyer.engine.util.AudioState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWeb;
import com.fenmedex.opalyer.weijing.business.localgame.data.DGameDataRe;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.common.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.engine.core.BitmapUtils;

public class GameInfo {
    public String gameDir;
    public boolean isReady = false;
    public boolean isOpened = false;
    /**
     * Incremented by countJpgFiles on an RxJava io thread, so the count may still be rising after
     * a constructor returns.
     */
    public int jpgCount = 0;
    /**
     * "0" means no open time is recorded; loadOpenTime uses that value to decide whether to fall
     * back to ot.in.
     */
    public String openTime = "0";
    public String openTimeBackup = "";
    public DGameDataRe gameData;
    public int versionCode = -1;
    public List<MapEntry> entries;
    /**
     * Keys are lower-cased relative paths with forward slashes; the map is replaced each time
     * buildNameIndex runs.
     */
    public HashMap<String, MapEntry> entryByName;
    public String title;
    public String subtitle;
    public String thumbUrl;
    public int mapVersion;
    public int loadState = 0;
    public int mode;
    public boolean isInitialized;
    public String iconUrl;
    public String extraData;
    public int extraFlag;
    public String extraText;
    public int saveSlot = -1;

    public GameInfo() {

        BinaryReader binaryReader = new BinaryReader(gameDir);
        binaryReader.readTag();
        title = binaryReader.readString();
        subtitle = binaryReader.readString();
        gameDir = binaryReader.readString();
        thumbUrl = binaryReader.readString();
        mapVersion = binaryReader.readInt();
        versionCode = binaryReader.readInt();
        openTime = binaryReader.readString();
        mode = binaryReader.readInt();
        openTimeBackup = binaryReader.readString();
        iconUrl = binaryReader.readString();
        binaryReader.close();

        countJpgFiles();
        loadMapEntries();
        loadOpenTime();
        isInitialized = true;
    }


    /**
     * Reads an info file in the order saveInfo writes it. Files with any tag other than OFAT01 get
     * empty strings and 0 for the three extra fields, so those fields are not null after reading.
     */
    public GameInfo(String ganeInfoPath) {
        BinaryReader binaryReader = new BinaryReader(ganeInfoPath);
        String fileTag = binaryReader.readTag();

        title = binaryReader.readString();

        subtitle = binaryReader.readString();

        gameDir = binaryReader.readString();
        thumbUrl = binaryReader.readString();
        mapVersion = binaryReader.readInt();
        versionCode = binaryReader.readInt();
        openTime = binaryReader.readString();

        mode = binaryReader.readInt();

        openTimeBackup = binaryReader.readString();
        iconUrl = binaryReader.readString();

        if (fileTag.equals("OFAT01")) {
            extraData = binaryReader.readString();
            extraFlag = binaryReader.readInt();
            extraText = binaryReader.readString();
        } else {
            extraData = "";
            extraFlag = 0;
            extraText = "";
        }
        binaryReader.close();

        countJpgFiles();
        loadMapEntries();
        loadOpenTime();
        isInitialized = true;
    }

    /**
     * Builds the info from values already in hand without touching disk. openTimeBackup starts
     * equal to openTime, and entries and entryByName stay null until loadMapEntries runs.
     */
    public GameInfo(String gameTitle, String gameSubtitle, String gameGuid, String gameThumbUrl, int gameMapVersion, String gameOpenTime,
                    int gameVersionCode, int gameMode, String gameIconUrl, String gameExtraData, int gameExtraFlag, String gameExtraText) {
        title = gameTitle;
        subtitle = gameSubtitle;
        this.gameDir = gameGuid;
        thumbUrl = gameThumbUrl;
        mapVersion = gameMapVersion;
        versionCode = gameVersionCode;
        mode = gameMode;
        isInitialized = true;
        openTime = gameOpenTime;
        openTimeBackup = gameOpenTime;
        iconUrl = gameIconUrl;
        extraData = gameExtraData;
        extraFlag = gameExtraFlag;
        extraText = gameExtraText;
    }


    /**
     * Writes the fields in the order the path constructor reads them, under the OFAT01 tag, to
     * gameDir + "game.in". Because paths are joined by plain concatenation, gameDir has to end
     * with a path separator.
     */
    public void saveInfo() {
        ArrayList<Byte> list = new ArrayList<>();

        BinaryReader.writeTag("OFAT01", list);
        BinaryReader.writeString(title, list);
        BinaryReader.writeString(subtitle, list);

        BinaryReader.writeString(gameDir, list);
        BinaryReader.writeString(thumbUrl, list);
        BinaryReader.writeInt(mapVersion, list);
        BinaryReader.writeInt(versionCode, list);
        BinaryReader.writeString(openTime, list);
        BinaryReader.writeInt(mode, list);
        BinaryReader.writeString(openTimeBackup, list);
        BinaryReader.writeString(iconUrl, list);

        try {
            // Downloads the icon and stores it as gameIcon.png0; a failed download is printed and
            // the save continues. This step only touches the bitmap file, so the byte order in
            // list is unaffected.
            ImageUtils.saveBitmap(gameDir + "gameIcon.png0", BitmapUtils.decodeBytes(OrgWeb.downFile(iconUrl)), Bitmap.CompressFormat.PNG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String exPath =  gameDir + "game.in";

        BinaryReader.writeString(extraData, list);
        BinaryReader.writeInt(extraFlag, list);
        BinaryReader.writeString(extraText, list);
        BinaryReader.writeFile(exPath, list);
        // The open time also goes to preferences, which loadOpenTime checks before ot.in.
        saveOpenTimeToPrefs();
    }
    /**
     * The key includes gameDir, so each game keeps its own value in the shared game_info store.
     */
    private void saveOpenTimeToPrefs() {
        PreferenceStore store = new PreferenceStore(MyApplication.appContext, "game_info");
        store.putString("game_open_time" + gameDir, openTime);
        store.commit();
    }
    /**
     * Looks in preferences first and reads ot.in only if the stored value is still "0". Any
     * exception resets openTime to "0".
     */
    public void loadOpenTime() {
        try {
            PreferenceStore store = new PreferenceStore(MyApplication.appContext, "game_info");
            openTime = store.getString("game_open_time" + gameDir, "0");
            if (TextUtils.equals(openTime, "0") && new File(gameDir + "ot.in").exists()) {
                BinaryReader reader = new BinaryReader(gameDir + "ot.in");
                openTime = reader.readString();
                reader.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            openTime = "0";
        }
    }

    public void release() {

    }


    /**
     * Reads map.oge from gameDir when AudioState.musicEnabled is false, and otherwise the bundled
     * asset game/map.oge. The mapVersion read here overwrites the value from the info file. Every
     * entry gets state 1. The name index is rebuilt at the end even if reading the asset failed.
     */
    public void loadMapEntries() {

        entries = new ArrayList<>();

        if (!AudioState.musicEnabled) {
            BinaryReader binaryReader = new BinaryReader(gameDir + "map.oge");
            binaryReader.readTag();
            mapVersion = binaryReader.readInt();
            int numEntries = binaryReader.readInt();

            for (int i = 0; i < numEntries; i++) {
                // Java evaluates arguments left to right, so the reads consume path, md5, size and
                // then the last int in file order. That last int lands in checksum, the same
                // position ResourceVerifier reads as a block offset.
                MapEntry entry = new MapEntry(binaryReader.readString(), binaryReader.readString(), binaryReader.readInt(), 1, binaryReader.readInt());
                entries.add(entry);
            }
        } else
            try {
                InputStream stream = AudioState.context.getAssets().open("game/map.oge");
                BinaryReader mapReader = new BinaryReader(stream);
                try {
                    mapReader.readTag();
                    mapVersion = mapReader.readInt();
                    int nEntries = mapReader.readInt();

                    for (int i = 0; i < nEntries; i++) {
                        MapEntry mapEntry = new MapEntry(mapReader.readString(), mapReader.readString(), mapReader.readInt(), 1, mapReader.readInt());
                        entries.add(mapEntry);
                    }
                } finally {
                    // The finally block closes both the reader and the stream even when a record
                    // is cut short.
                    mapReader.close();
                    stream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        buildNameIndex();
    }

    /**
     * A later entry whose lower-cased path equals an earlier one's replaces it. When entries is
     * null the result is an empty map, not null.
     */
    public void buildNameIndex() {
        entryByName = new HashMap<>();

        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                entryByName.put(entries.get(i).relativePath.toLowerCase(), entries.get(i));
            }
        }
    }

    /**
     * Reset to 0, then counted asynchronously on the io scheduler; the method returns before
     * counting finishes, and an empty gameDir leaves the count at 0.
     */
    public void countJpgFiles() {
        jpgCount = 0;
        if (!gameDir.equals("")) {
            File file = new File(gameDir);
            if (file.exists()) {
                // counts the .jpg0 files one level below the game directory
                rx.Observable.from(file.listFiles()).flatMap(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        File dir = (File) o;
                        File[] children = dir.listFiles();
                        // listFiles returns null for plain files, so files directly inside gameDir
                        // become an empty stream and are not counted.
                        return children == null ? rx.Observable.empty() : rx.Observable.from(children);
                    }
                }).filter(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        String name = ((File) o).getName();
                        return name.endsWith(".jpg0");
                    }
                }).map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        // The count is a side effect; the null returned is discarded by the
                        // argument-less subscribe.
                        jpgCount++;
                        return null;
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).subscribe();
            }
        }
    }
}
