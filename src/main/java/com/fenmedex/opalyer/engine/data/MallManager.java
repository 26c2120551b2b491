/*
 * Loads the game's core data and keeps the shop's local purchase state. The constructor restores
 * or initialises the purchase file, picks one of two shop formats, then reads Data/Game.bin0 in
 * order: system info, level data, a title, the chapter scripts and, for sceneIndex 104 or higher,
 * extra message blocks, adding to GameLoadView.progress along the way. Purchases are stored in
 * localItems (item id to owned count). localCoins, localLimit and localDate are saved with
 * localItems in mallLocalItems.bin. availableCoins is the flower count minus localCoins, and
 * counters hold per-key values capped by the owned counts.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.oplayer.GameLoadView;
import com.fenmedex.opalyer.engine.task.FlowerTask;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class MallManager
{
    public EventScript[] chapters;
    /**
     * Coins already spent in the shop; updateAvailable subtracts this from the flower count.
     */
    private int localCoins;
    /**
     * Day key from currentDateKey at the last daily reset.
     */
    private int localDate;
    /**
     * Remaining daily allowance, reset to 200 whenever the day key advances.
     */
    private int localLimit;
    public boolean hasChanges;
    public LevelData mapData;
    public SystemInfo gameInfo;
    public String title;
    public JSONObject localItems;
    public JSONObject counters;
    public int availableCoins;
    public MallData newMall;
    public MallData2 mallData;
    public MessageBlock[] extraItems;
    // The scenes name the system settings (mapData) systemData, system, config or systemConfig.
    public LevelData systemData, system, config, systemConfig;
    // The script's names: info for gameInfo, mall for newMall, shop for mallData (set once, here).
    public SystemInfo info;
    public MallData mall;
    public MallData2 shop;
    /** Stamina without a daily limit; nothing grants it, so the limit always applies. */
    public boolean unlimitedStamina;

    public MallManager() throws IOException
    {
        this.counters = new JSONObject();
        this.localItems = new JSONObject();
        this.hasChanges = false;
        // Without a saved file the allowance starts at 200 and the day key at 0, so the first
        // getDailyLimit call resets and saves it for the current day.
        if (this.hasLocalItems())
        {
            this.loadLocalItems();
        }
        else
        {
            this.localCoins = 0;
            this.localLimit = 200;
            this.localDate = 0;
        }
        // Exactly one of newMall or mallData is set, and buyItem chooses its price source by
        // testing newMall for null.
        if (this.hasNewMall())
        {
            this.newMall = this.mall = new MallData();
        }
        else
        {
            this.mallData = this.shop = new MallData2();
        }
        DataReader r = new DataReader(GameState.basePath + "Data/Game.bin0");
        this.gameInfo = this.info = new SystemInfo(r);
        GameLoadView.progress += 0.3f;
        // SystemInfo and LevelData are read back to back from the same reader, so their order must
        // match the file.
        this.mapData = new LevelData(r);
        this.systemData = this.system = this.config = this.systemConfig = this.mapData;
        GameLoadView.progress += 0.8f;
        // skip 4 bytes
        r.position += 4;
        this.title = r.utf8();
        final int chapterCount = checkedCount(r, r.u32());
        this.chapters = new EventScript[chapterCount];
        // The chapters share 98.8 of progress; for example, 4 chapters add 24.7 each. With zero
        // chapters the loop never runs.
        final float progressStep = 1.0f * (98.8f / chapterCount);
        for (int i = 0; i < chapterCount; ++i)
        {
            // If visibleState becomes 2 while loading, the reader is released and the constructor
            // returns early. Later chapters stay null and extraItems stays unset.
            if (GameLoadView.visibleState == 2)
            {
                r.release();
                return;
            }
            // Each chapter is preceded by an integer that is read only to advance the reader.
            r.u32();
            this.chapters[i] = new EventScript(r);
            GameLoadView.progress += progressStep;
        }
        if (GameState.sceneIndex >= 104)
        {
            final int extraCount = checkedCount(r, r.u32());
            this.extraItems = new MessageBlock[extraCount];
            for (int j = 0; j < extraCount; ++j)
            {
                if (GameLoadView.visibleState == 2)
                {
                    r.release();
                    return;
                }
                this.extraItems[j] = new MessageBlock(r);
            }
        }
        r.release();
    }

    /**
     * Linear search on the script's type field; returns the first match, or null if none matches.
     */
    public EventScript findChapterById(final int id)
    {
        for (final EventScript eventScript : this.chapters)
        {
            if (eventScript.type == id)
            {
                return eventScript;
            }
        }
        return null;
    }

    /**
     * Clears every chapter's command args and commands, then the chapter slots, so they can be
     * collected. Afterwards chapters is null.
     */
    public void releaseChapters()
    {
        if (this.chapters != null)
        {
            for (int i = 0; i < this.chapters.length; ++i)
            {
                if (this.chapters[i] != null && this.chapters[i].commands != null)
                {
                    for (int j = 0; j < this.chapters[i].commands.length; ++j)
                    {
                        // An exception from one command, such as a null element, is swallowed so
                        // clearing continues, and that slot is still set to null.
                        try
                        {
                            if (this.chapters[i].commands != null && this.chapters[i].commands[j].args != null)
                            {
                                for (int k = 0; k < this.chapters[i].commands[j].args.length; ++k)
                                {
                                    this.chapters[i].commands[j].args[k] = null;
                                }
                            }
                        }
                        catch (Exception ex) {}
                        this.chapters[i].commands[j] = null;
                    }
                    this.chapters[i] = null;
                }
            }
            this.chapters = null;
        }
    }

    /**
     * Counters are written as one JSON string via DataReader.writeString, the layout that
     * loadCounters reads back.
     */
    public void saveCounters(final String path)
    {
        if (this.counters != null)
        {
            final ArrayList<Byte> list = new ArrayList<Byte>();
            this.writeCounters(list);
            DataReader.writeFile(path, list);
        }
    }

    public void loadCounters(final String path)
    {
        final DataReader r = new DataReader(path, true);
        this.readCounters(r);
        r.release();
    }

    public void writeCounters(final List<Byte> list)
    {
        DataReader.writeString(this.counters.toString(), list);
    }

    /**
     * Missing data leaves counters unchanged. JSON that fails to parse is logged and also leaves
     * the current counters in place.
     */
    public void readCounters(final DataReader dataReader)
    {
        if (dataReader.data != null)
        {
            final String json = dataReader.utf8();
            try
            {
                this.counters = new JSONObject(json);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Layout: the JSON string of localItems, then localCoins, localLimit and localDate as ints.
     * loadLocalItems reads them back in this order.
     */
    public void saveLocalItems()
    {
        if (this.localItems != null)
        {
            final String path = GameState.basePath + "mallLocalItems.bin";
            final ArrayList<Byte> list = new ArrayList<Byte>();
            DataReader.writeString(this.localItems.toString(), list);
            DataReader.writeInt(this.localCoins, list);
            DataReader.writeInt(this.localLimit, list);
            DataReader.writeInt(this.localDate, list);
            DataReader.writeFile(path, list);
        }
    }

    private void loadLocalItems()
    {
        final String path = GameState.basePath + "mallLocalItems.bin";
        final DataReader dataReader = new DataReader(path, true);
        // If the file exists but is empty, nothing is read, and localCoins, localLimit and
        // localDate keep their default of 0.
        if (dataReader.data != null && dataReader.data.length > 0)
        {
            final String json = dataReader.utf8();
            this.localCoins = dataReader.u32();
            this.localLimit = dataReader.u32();
            this.localDate = dataReader.u32();
            dataReader.release();
            try
            {
                this.localItems = new JSONObject(json);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private boolean hasLocalItems()
    {
        return new File(GameState.basePath + "mallLocalItems.bin").exists();
    }

    /**
     * Adds amount to the key's counter and caps the total at the owned count from getItemLimit.
     * For example, owned 3, counter 2 and amount 5 give 7, which is capped to 3. With nothing
     * owned the cap is 0, so any positive total becomes 0.
     */
    public void addCounter(final String key, final int amount)
    {
        int total = this.counters.optInt(key, 0) + amount;
        final int itemLimit = this.getItemLimit(key);
        if (total > itemLimit)
        {
            total = itemLimit;
        }
        try
        {
            this.counters.put(key, total);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the owned count for key, or 0 when localItems is empty or has no such key.
     */
    public int getItemLimit(final String key)
    {
        if (this.localItems != null && this.localItems.length() > 0)
        {
            return this.localItems.optInt(key, 0);
        }
        return 0;
    }

    private boolean hasNewMall()
    {
        return GameState.resourceLoader.hasEntry("data/mallnew.bin");
    }

    /**
     * The unit price is the new-format product's sortOrder or the old-format entry's weight,
     * multiplied by count; weight 30 and count 2 give cost 60. The purchase succeeds only if
     * availableCoins covers the cost, which holds the flower count only after updateAvailable has
     * run. On success the owned count grows, the cost is added to localCoins, availableCoins is
     * recomputed and the file is saved.
     */
    public boolean buyItem(final String itemId, final int count)
    {
        int cost;
        if (this.newMall != null)
        {
            cost = this.newMall.findProduct(itemId).sortOrder * count;
        }
        else
        {
            cost = this.mallData.findEntry(itemId).weight * count;
        }
        final boolean affordable = this.availableCoins >= cost;
        if (affordable)
        {
            final int owned = this.localItems.optInt(itemId) + count;
            try
            {
                this.localItems.put(itemId, owned);
                this.localCoins += cost;
                this.updateAvailable();
                this.saveLocalItems();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return affordable;
    }

    /**
     * When the current day key is later than the stored one, resets the allowance to 200 and
     * saves, then returns the remaining allowance.
     */
    public int getDailyLimit()
    {
        final int currentDateKey = this.currentDateKey();
        if (currentDateKey > this.localDate)
        {
            this.localDate = currentDateKey;
            this.localLimit = 200;
            this.saveLocalItems();
        }
        return this.localLimit;
    }

    /**
     * Calendar fields 5, 1 and 2 are DAY_OF_MONTH, YEAR and MONTH. The key is year*10000 +
     * month*100 + day, with a zero-based month, so a later day always gives a larger key.
     */
    private int currentDateKey()
    {
        final Calendar instance = Calendar.getInstance();
        return instance.get(5) + (instance.get(1) * 10000 + instance.get(2) * 100);
    }

    /**
     * Applies the same daily reset as getDailyLimit, then subtracts amount and saves. The result
     * is not clamped at zero.
     */
    public void consumeDailyLimit(final int amount)
    {
        final int currentDateKey = this.currentDateKey();
        if (currentDateKey > this.localDate)
        {
            this.localDate = currentDateKey;
            this.localLimit = 200;
        }
        this.localLimit -= amount;
        this.saveLocalItems();
    }

    public void updateAvailable()
    {
        this.availableCoins = FlowerTask.getFlowerCount() - this.localCoins;
    }

    /**
     * This copy throws the checked IOException, which the constructor declares.
     */
    private static int checkedCount(final DataReader r, final int count) throws IOException
    {
        final int remaining = r.data != null ? r.data.length - r.position : 0;
        if (count < 0 || count > remaining)
        {
            throw new IOException("Invalid entry count: " + count);
        }
        return count;
    }
}
