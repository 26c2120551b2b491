/*
 * Loads the shop definition from Data/Mall.bin0 under GameState.basePath, in this order: shop-wide
 * settings, the item list, then an optional table of per-item purchase flags. Items are kept both
 * in file order in entries and in entryById under the decimal string of their id. findEntry and
 * the flag pass use the map, while findSelectedEntry scans the array. If the reader yields no
 * data, every field keeps its default, so entries and entryById stay null.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;

import java.util.HashMap;

public class MallData2
{
    public int flags;
    public MallItem[] entries;
    HashMap<String, MallItem> entryById; // item id → entry
    public int refreshRate;
    public String currencyName;
    public int discount;
    public int maxStock;
    public Text icon;
    public int shopVersion;
    public int minLevel;
    public int maxLevel;
    public int maxCarry;
    public int cols;
    public int rows;
    public Text background;
    public Text closeTrigger;
    public Text bonusImage;
    public Position buyTrigger;
    public Position sellTrigger;
    public Position soldOutTrigger;
    public Position restockTrigger;
    public Position giftTrigger;
    public Text overlay;
    public Text banner;

    public MallData2()
    {
        final DataReader r = new DataReader(GameState.basePath + "Data/Mall.bin0");
        if (r.data != null)
        {
            this.banner = new Text(r);
            this.icon = new Text(r);
            this.discount = r.u32();
            this.minLevel = r.u32();
            this.maxLevel = r.u32();
            this.refreshRate = r.u32();
            this.currencyName = r.utf8();
            this.shopVersion = r.u32();
            this.background = new Text(r);
            this.cols = r.u32();
            this.rows = r.u32();
            this.maxStock = r.u32();
            this.maxCarry = r.u32();
            this.buyTrigger = new Position(r);
            this.sellTrigger = new Position(r);
            this.soldOutTrigger = new Position(r);
            this.closeTrigger = new Text(r);
            this.restockTrigger = new Position(r);
            this.giftTrigger = new Position(r);
            this.bonusImage = new Text(r);
            this.overlay = new Text(r);
            // The item count is checked against the bytes left before the array is allocated, so a
            // corrupt count fails instead of sizing a huge array.
            final int itemCount = checkedCount(r, r.u32());
            this.entries = new MallItem[itemCount];
            this.entryById = new HashMap<String, MallItem>();
            for (int i = 0; i < itemCount; ++i)
            {
                this.entries[i] = new MallItem(r);
                // Keys are the id as a string, so id 7 is stored under "7" and lookups must pass
                // that form. A repeated id leaves the later item in the map, while both items stay
                // in entries.
                this.entryById.put(this.entries[i].id + "", this.entries[i]);
            }
            this.flags = r.u32();
            // Only a positive flags value means a flag table follows; zero or a negative value
            // skips it.
            if (this.flags > 0)
            {
                // Per-item flags keyed by item id
                final int flagCount = r.u32();
                for (int j = 0; j < flagCount; ++j)
                {
                    final int itemId = r.u32();
                    final boolean flag = r.bool();
                    r.utf8();
                    // Each flag record is an id, a boolean and a skipped string. Ids that are not
                    // in the map are read and ignored.
                    final MallItem mallItem = this.entryById.get(itemId + "");
                    if (mallItem != null)
                    {
                        mallItem.purchased = flag;
                    }
                }
            }
            r.release();
        }
    }

    private static int checkedCount(final DataReader r, final int count)
    {
        // With no data the remaining size counts as 0, so any positive count then throws. A
        // negative count always throws.
        final int remaining = r.data != null ? r.data.length - r.position : 0;
        if (count < 0 || count > remaining)
        {
            throw new IllegalArgumentException("Invalid entry count: " + count);
        }
        return count;
    }

    public MallItem findEntry(String s)
    {
        return entryById.get(s);
    }

    public MallItem findSelectedEntry()
    {
        // Returns the first item in file order that is marked purchased and has kind 1, or null if
        // there is none.
        for (int i = 0; i < this.entries.length; ++i)
        {
            if (this.entries[i].purchased && this.entries[i].kind == 1)
            {
                return this.entries[i];
            }
        }
        return null;
    }
}
