/*
 * Writes and reads save slots, the variable table, the id lists and the audio settings as files,
 * all through DataReader. A local slot N goes to save<N>.oge: a date string and a display label
 * come first, then script, switch table, strings, engine state, message history, the slot index
 * and window and menu flags. loadGame reads that sequence back in the same order, skipping the two
 * leading strings that readSaveInfo returns. Cloud slots instead fill a SaveData tree, encode it
 * with CloudInfoReader into save<N>.oges and cache it in CloudState.cloudFiles. Each save and its
 * matching load must stay in step, field for field.
 */
package com.fenmedex.opalyer.engine.data;

import android.util.Log;

import com.fenmedex.opalyer.engine.cloud.CloudInfoReader;
import com.fenmedex.opalyer.engine.cloud.CloudState;
import com.fenmedex.opalyer.engine.cloud.model.CanvasData;
import com.fenmedex.opalyer.engine.cloud.model.LogicNode;
import com.fenmedex.opalyer.engine.cloud.model.MusicData;
import com.fenmedex.opalyer.engine.cloud.model.ReplayData;
import com.fenmedex.opalyer.engine.cloud.model.SaveData;
import com.fenmedex.opalyer.engine.cloud.model.SaveHeader;
import com.fenmedex.opalyer.engine.cloud.model.SystemDefine;
import com.fenmedex.opalyer.engine.menu.ChoiceMenuScene;
import com.fenmedex.opalyer.engine.message.MessageWindow;
import com.fenmedex.opalyer.engine.message.MessageWindow2;
import com.fenmedex.opalyer.engine.util.AudioState;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaveManager {

    /**
     * Placed between basePath and "save" only in cloud slot file names; it starts empty.
     */
    public static String savePrefix = "";

    public static void saveGame(int saveIndex) {
        // Slot 3 writes save3.oge, plus the side files save3.ogem for the file cache and
        // save3.ogemall for the project counters.
        String saveFile = GameState.basePath + "save" + saveIndex + ".oge";
        List<Byte> buffer = new ArrayList<>();
        Date date = new Date();
        // The first string is the save time as two-digit year, month and day, then hours and
        // minutes; readSaveInfo returns it as ret[0].
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
        DataReader.writeString(dateFormat.format(date), buffer);

        String[] storyParts = null;
        // The label is split only when GameState.iconIndex equals 50116 and the current label is
        // longer than 7 characters, on an ASCII colon first and otherwise on a full-width one.
        if (GameState.iconIndex == 50116 && GameState.scriptData.currentLabel.length() > 7) {
            if (GameState.scriptData.currentLabel.contains(":")) {
                storyParts = GameState.scriptData.currentLabel.split(":");
            } else if (GameState.scriptData.currentLabel.contains("：")) {
                storyParts = GameState.scriptData.currentLabel.split("：");
            }
        }
        String displayName = GameState.scriptData.currentLabel;
        // The piece after the first colon becomes the name, so "Ch1:Home:Door" gives "Home"; with
        // no colon, or nothing after it, the whole label is kept.
        if (storyParts != null && storyParts.length > 1) {
            displayName = storyParts[1];
        }
        try {
            // The second string is the URL-decoded name joined by "|" to 1 or 0 for
            // CloudState.limitFree, e.g. "Home|1"; if decoding throws, the raw name is written
            // with no suffix.
            DataReader.writeString(URLDecoder.decode(displayName, "utf-8") + "|" + (CloudState.getInstance().limitFree ? 1 : 0), buffer);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            DataReader.writeString(displayName, buffer);
        }
        // These writes run in exactly the order loadGame reads them back.
        GameState.scriptData.saveTo(buffer);
        GameState.saveData.switchTable.writeTo(buffer);
        GameState.saveData.strings.writeTo(buffer);
        GameState.engineCore.writeState(buffer);
        GameState.saveData.messageHistory.writeMessages(buffer);
        DataReader.writeInt(GameState.saveSlot, buffer);
        // Without a message window a single false is written; loadGame reads a boolean at this
        // point and, when it is true, hands the reader to a new MessageWindow.
        if (GameState.engineCore.messageWindow != null) {
            GameState.engineCore.messageWindow.writeState(buffer);
        } else {
            DataReader.writeBoolean(false, buffer);
        }
        if (GameState.engineCore.choiceMenu == null) {
            DataReader.writeBoolean(false, buffer);
        } else {
            // The last value is whether the choice menu has a visible slot, or false when there is
            // no menu.
            DataReader.writeBoolean(GameState.engineCore.choiceMenu.hasVisibleSlot(), buffer);
        }
        DataReader.writeFile(saveFile, buffer);
        buffer.clear();
        // The cache and the counters go to their own files named from saveFile, and loadGame reads
        // them only after it has released the main reader.
        GameState.engineCore.fileCache.saveTo(saveFile + "m");
        GameState.gameProject.saveCounters(saveFile+"mall");
    }

    /**
     * With useCloud false this is just saveGame; otherwise slot N is written to save<N>.oges, with
     * savePrefix before "save".
     */
    public static void saveGameSlot(int saveIndex, boolean useCloud) {
        if (!useCloud) {
            saveGame(saveIndex);
        } else {
            String saveFile = GameState.basePath + savePrefix + "save" + saveIndex + ".oges";
            SaveData cloudSave = new SaveData();
            // flags stores the slot index plus one, so slot 0 is stored as 1.
            cloudSave.flags = saveIndex + 1;
            cloudSave.header = new SaveHeader();
            cloudSave.header.platform = "Android";
            cloudSave.header.version = "1.0.0.0913";
            cloudSave.header.name = String.valueOf(GameState.iconIndex);
            // saveTime is epoch milliseconds, which readSaveInfoSlot formats for display.
            cloudSave.header.saveTime = System.currentTimeMillis();
            cloudSave.header.storyName = GameState.scriptData.currentLabel;
            cloudSave.header.isFreeLimit = CloudState.getInstance().limitFree ? 1 : 0;
            cloudSave.logic = new LogicNode();
            GameState.scriptData.saveState(cloudSave.logic);
            cloudSave.systemDefine = new SystemDefine();
            GameState.saveData.switchTable.exportTo(cloudSave.systemDefine);
            GameState.saveData.strings.exportTo(cloudSave.systemDefine);
            cloudSave.canvas = new CanvasData();
            cloudSave.music = new MusicData();
            // The engine fills canvas and music in one call; cuiIndex and weatherType are then set
            // on canvas afterwards.
            GameState.engineCore.exportSave(cloudSave.canvas, cloudSave.music);
            cloudSave.replay = new ReplayData();
            GameState.saveData.messageHistory.exportMessages(cloudSave.replay);
            cloudSave.canvas.cuiIndex = GameState.saveSlot;
            cloudSave.canvas.weatherType = GameState.engineCore.renderBatch.getWeatherType();
            // floatStatus 1 means the menu had a visible slot, and -1 means it had none or there
            // was no menu; loadGameSlot treats any value other than -1 as visible.
            if (GameState.engineCore.choiceMenu == null) {
                cloudSave.canvas.floatStatus = -1;
            } else {
                cloudSave.canvas.floatStatus = GameState.engineCore.choiceMenu.hasVisibleSlot() ? 1 : -1;
            }
            // The whole tree is encoded into one string and written to the file as a single
            // DataReader string.
            String serialized = new CloudInfoReader().encodeInfo(cloudSave, true);
            ArrayList<Byte> buffer = new ArrayList<>();
            DataReader.writeString(serialized, buffer);
            DataReader.writeFile(saveFile, buffer);
            // Updating the cached entry lets later loads and info reads for this slot use the new
            // save without rereading the file.
            CloudState.getInstance().cloudFiles.set(saveIndex, cloudSave);
        }
    }

    /**
     * Returns false and changes nothing when save<N>.oge is missing. Otherwise it restores state
     * in the order saveGame wrote it and returns true, because failures in the window, menu and
     * cache steps are only printed.
     */
    public static boolean loadGame(int saveIndex) {
        boolean success;
        String saveFile = GameState.basePath + "save" + saveIndex + ".oge";
        if (new File(saveFile).exists()) {
            success = true;
            DataReader reader = new DataReader(saveFile, false);
            // Skips the date and display-name strings, which only readSaveInfo uses.
            reader.readString();
            reader.readString();
            GameState.scriptData.restoreFrom(reader);
            GameState.saveData.switchTable.readFrom(reader);
            GameState.saveData.strings.readFrom(reader);
            GameState.engineCore.readState(reader);
            GameState.saveData.messageHistory.readMessages(reader);
            GameState.saveSlot = reader.readInt();
            try {
                boolean hasMessage = reader.readBoolean();
                // The current window is disposed and cleared before any saved one is rebuilt, so a
                // save with no window leaves none on screen.
                if (GameState.engineCore.messageWindow != null) {
                    GameState.engineCore.messageWindow.dispose();
                    GameState.engineCore.messageWindow = null;
                }
                if (hasMessage) {
                    GameState.engineCore.messageWindow = new MessageWindow(reader, false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A new ChoiceMenuScene always replaces the current one, and setSlotVisible is
                // called with -1 and the saved flag.
                GameState.engineCore.choiceMenu = new ChoiceMenuScene();
                GameState.engineCore.choiceMenu.setSlotVisible(-1, reader.readBoolean());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The main reader is released before save<N>.ogem and save<N>.ogemall are read.
            reader.release();
            try {
                GameState.engineCore.fileCache.loadFrom(saveFile + "m");
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameState.gameProject.loadCounters(saveFile+"mall");
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Returns 1 on success and 2 when no save exists. It returns -1 when the cloud restoreState
     * reports false or applying the cloud data throws; local loads give only 1 or 2.
     */
    public static int loadGameSlot(int slot, boolean useCloud) {
        int ret;
        if (!useCloud) {
            ret = loadGame(slot) ? 1 : 2;
        } else {
            // A null list, a list too short for slot, a null entry or any exception leaves
            // loadedData null, and the .oges file is then read instead.
            SaveData loadedData = null;
            try {
                if (CloudState.getInstance().cloudFiles == null || CloudState.getInstance().cloudFiles.size() <= slot || CloudState.getInstance().cloudFiles.get(slot) == null) {
                    loadedData = null;
                } else {
                    loadedData = CloudState.getInstance().cloudFiles.get(slot);
                }
            } catch (Exception e) {
            }
            if (loadedData == null) {
                String filename = GameState.basePath + savePrefix + "save" + slot + ".oges";
                loadedData = new CloudInfoReader().readCloudInfo(slot, filename);
            }
            if (loadedData == null) {
                ret = 2;
            } else {
                try {
                    // A false result stops the load with -1 before anything else is applied; an
                    // exception here is only printed and the load goes on.
                    if (!GameState.scriptData.restoreState(loadedData.logic, -1)) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // These steps share one try, so the first failure returns -1 even if earlier
                    // steps in it have already changed state.
                    GameState.saveData.switchTable.loadFrom(loadedData.systemDefine.vars);
                    GameState.saveData.strings.loadFrom(loadedData.systemDefine.strings);
                    GameState.engineCore.applySave(loadedData);
                    GameState.saveData.messageHistory.importMessages(loadedData.replay);
                    GameState.saveSlot = loadedData.canvas.cuiIndex;
                } catch (Exception e) {
                    Log.e("SaveManager", e.toString());
                    e.printStackTrace();
                    return -1;
                }
                try {
                    if (GameState.engineCore.messageWindow != null) {
                        GameState.engineCore.messageWindow.dispose();
                        GameState.engineCore.messageWindow = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    GameState.engineCore.choiceMenu = new ChoiceMenuScene();
                    // Any floatStatus other than -1 counts as visible, mirroring how saveGameSlot
                    // sets it.
                    boolean visible = loadedData.canvas.floatStatus != -1;
                    GameState.engineCore.choiceMenu.setSlotVisible(-1, visible);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * Returns the first two strings of save<N>.oge, the date and then the display string, or null
     * when the file is missing; the display string keeps its "|0" or "|1" suffix when saveGame
     * added one.
     */
    public static String[] readSaveInfo(int i) {
        String[] ret = new String[2];
        DataReader reader;
        String saveFile = GameState.basePath + "save" + i + ".oge";
        if (!new File(saveFile).exists()) {
            ret = null;
        } else {
            reader = new DataReader(saveFile, true);
            ret[0] = reader.readString();
            ret[1] = reader.readString();
            reader.release();
        }
        return ret;
    }

    /**
     * For cloud slots, returns the header saveTime formatted with seconds and the raw story label,
     * or null when cloudFiles is null or holds null at that index.
     */
    public static String[] readSaveInfoSlot(int saveIndex, boolean useCloud) {
        String[] ret;
        if (!useCloud) {
            ret = readSaveInfo(saveIndex);
        } else {
            ret = new String[2];
            if (CloudState.getInstance().cloudFiles == null || CloudState.getInstance().cloudFiles.get(saveIndex) == null) {
                return null;
            }
            ret[0] = new SimpleDateFormat("yy/MM/dd HH:mm:ss").format(Long.valueOf(CloudState.getInstance().cloudFiles.get(saveIndex).header.saveTime));
            ret[1] = CloudState.getInstance().cloudFiles.get(saveIndex).header.storyName;
        }
        return ret;
    }

    /**
     * Writes to varsExXM.oge when CloudState.limitFree is set and to varsEx.oge otherwise,
     * deleting any existing file at that path first.
     */
    public static void saveVars() {
        String savePath;
        if (CloudState.getInstance().limitFree) {
            savePath = GameState.basePath + "varsExXM.oge";
        } else {
            savePath = GameState.basePath + "varsEx.oge";
        }
        File saveFile = new File(savePath);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        ArrayList<Byte> buffer = new ArrayList<>();
        GameState.saveData.variableTable.writeTo(buffer);
        DataReader.writeFile(savePath, buffer);
    }

    /**
     * Reads varsEx.oge into the variable table; returns true once it is read, and false when the
     * file is missing or reading throws.
     */
    public static boolean loadVars() {
        boolean success = false;
        String savePath = GameState.basePath + "varsEx.oge";
        try {
            if (new File(savePath).exists()) {
                DataReader saveReader = new DataReader(savePath, false);
                GameState.saveData.variableTable.readFrom(saveReader);
                saveReader.release();
                success = true;
            } else {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * The settings (auto, the volumes) in the game's config file, which GameLauncher names in
     * AudioState.currentPath: the settings screen writes them when it closes, the load view reads
     * them after it creates the settings.
     */
    public static void saveSettings() {
        List<Byte> buffer = new ArrayList<>();
        DataReader.writeBoolean(GameState.saveData.flagA, buffer);
        DataReader.writeInt(GameState.saveData.bgmVolume, buffer);
        DataReader.writeInt(GameState.saveData.effectVolume, buffer);
        DataReader.writeInt(GameState.saveData.voiceVolume, buffer);
        DataReader.writeInt(GameState.saveData.clickVolume, buffer);
        DataReader.writeFile(AudioState.currentPath, buffer);
    }

    /**
     * Reads the five values in the order saveSettings writes them; when the file is missing the
     * current settings stay as they are.
     */
    public static void loadSettings() {
        if (new File(AudioState.currentPath).exists()) {
            DataReader reader = new DataReader(AudioState.currentPath, true);
            GameState.saveData.flagA = reader.readBoolean();
            GameState.saveData.bgmVolume = reader.readInt();
            GameState.saveData.effectVolume = reader.readInt();
            GameState.saveData.voiceVolume = reader.readInt();
            GameState.saveData.clickVolume = reader.readInt();
            reader.release();
        }
    }

    /**
     * The in-memory log of recent messages, written into local saves and exported to or imported
     * from cloud ReplayData.
     */
    public static class MessageHistory {
        public List<String> messages = new ArrayList<>();

        public void addMessage(String message) {
            // The oldest entry is dropped only when more than 50 are held, so the list settles at
            // 51: adding to 51 removes one and adds one.
            if (messages.size() > 50) {
                messages.remove(0);
            }
            messages.add(MessageWindow2.stripCodes(message));
        }

        public void writeMessages(List<Byte> buffer) {
            int i;
            // The count is written first and then each string, the layout that readMessages
            // expects.
            DataReader.writeInt(messages.size(), buffer);
            for (i = 0; i < messages.size(); i++) {
                DataReader.writeString(messages.get(i), buffer);
            }
        }

        public void exportMessages(ReplayData cloudMessageHistory) {
            int i;
            int offset = 0;
            // With 60 messages offset is 10, so entries 10 to 59 fill steps[0] to steps[49]; with
            // 50 or fewer, every message is copied.
            if (messages.size() > 50) {
                offset = messages.size() - 50;
                cloudMessageHistory.steps = new String[50];
            } else {
                cloudMessageHistory.steps = new String[messages.size()];
            }
            int startIndex = offset;
            try {
                for (i = offset; i < messages.size(); i++) {
                    if (i < startIndex) {
                        messages.remove(i);
                        i--;
                        startIndex--;
                    } else {
                        // Only the newest 50 messages are exported
                        cloudMessageHistory.steps[i - offset] = messages.get(i);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Clearing first makes the loaded list replace the current one rather than extend it.
         */
        public void readMessages(DataReader reader) {
            messages.clear();
            int count = reader.readInt();
            for (int i = 0; i < count; i++) {
                messages.add(reader.readString());
            }
        }

        /**
         * Copies every step in order, with no 50-entry trim.
         */
        public void importMessages(ReplayData cloudMessageHistory) {
            messages.clear();
            for (int i = 0; i < cloudMessageHistory.steps.length; i++) {
                messages.add(cloudMessageHistory.steps[i]);
            }
        }
    }

    /**
     * Two id lists without duplicates, stored in huge.oge; the constructor calls loadIds, so
     * creating one reads that file.
     */
    public static class IntListStore {
        public List<Integer> doneIds = new ArrayList<>();
        public List<Integer> pendingIds = new ArrayList<>();

        public IntListStore() {
            loadIds();
        }

        public void addPendingId(int id) {
            // indexOf boxes the int and compares by value, so an id that is already present is not
            // added again.
            if (pendingIds.indexOf(id) <= -1) {
                pendingIds.add(id);
            }
        }

        public void addDoneId(int id) {
            if (doneIds.indexOf(id) <= -1) {
                doneIds.add(id);
            }
        }

        /**
         * File layout is the pending count and ids, then the done count and ids, then the variable
         * table.
         */
        public void saveIds() {
            int i;
            String IDFileName = GameState.basePath + "huge.oge";
            List<Byte> buffer = new ArrayList<>();
            DataReader.writeInt(pendingIds.size(), buffer);
            for (i = 0; i < pendingIds.size(); i++) {
                DataReader.writeInt(pendingIds.get(i).intValue(), buffer);
            }
            DataReader.writeInt(doneIds.size(), buffer);
            for (i = 0; i < doneIds.size(); i++) {
                DataReader.writeInt(doneIds.get(i).intValue(), buffer);
            }
            GameState.saveData.variableTable.writeTo(buffer);
            DataReader.writeFile(IDFileName, buffer);
        }

        /**
         * When huge.oge is missing both lists keep their current contents; when it exists, both
         * are cleared and refilled from the file.
         */
        public void loadIds() {
            int i;
            String IDFileName = GameState.basePath + "huge.oge";
            if (new File(IDFileName).exists()) {
                DataReader reader = new DataReader(IDFileName, true);
                pendingIds.clear();
                doneIds.clear();
                int len = reader.readInt();
                for (i = 0; i < len; i++) {
                    pendingIds.add(Integer.valueOf(reader.readInt()));
                }
                len = reader.readInt();
                for (int i2 = 0; i2 < len; i2++) {
                    doneIds.add(Integer.valueOf(reader.readInt()));
                }
            }
        }
    }
}
