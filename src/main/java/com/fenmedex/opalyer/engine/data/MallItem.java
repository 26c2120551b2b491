/*
 * Reads one shop item as a fixed sequence of integers, strings, booleans, Text records and a
 * Position, followed by a count-prefixed array of SizeData effects. The assignments below follow
 * the stream order. Each read moves the reader, so inserting, removing or reordering one read
 * shifts every later field.
 */
package com.fenmedex.opalyer.engine.data;

import app.engine.core.Color2;
import com.fenmedex.opalyer.engine.util.DataReader;

public class MallItem
{
    public int count;
    public int level;
    public String name;
    public String description;
    public Text iconRef;
    public Text imageRef;
    public Text priceRef;
    public Text effectRef;
    public Text graphicRef;
    public int slot;
    public Color2 icon;
    public int id;
    public int typeId;
    public int category;
    public int kind;
    public int price;
    public int stock;
    public int sortOrder;
    public String note;
    public SizeData[] effects;
    public Position priceTable;
    public String tag;
    public boolean purchased;
    public int minRank;
    public int quantity;
    public int limit;
    public int cooldown;
    public int duration;
    public int radius;
    public int range;
    public int weight;
    public int value;
    public int power;
    public int durability;
    public int rarity;
    public boolean consumable;
    public boolean hidden;

    public MallItem(final DataReader dataReader)
    {
        // purchased is not part of the record; MallData2 sets it afterwards from its flag table.
        this.purchased = false;
        // The first integer is read only to advance the reader.
        dataReader.u32();
        this.id = dataReader.u32();
        this.typeId = dataReader.u32();
        this.price = dataReader.u32();
        this.stock = dataReader.u32();
        this.level = dataReader.u32();
        this.name = dataReader.utf8();
        this.category = dataReader.u32();
        this.minRank = dataReader.u32();
        this.sortOrder = dataReader.u32();
        this.description = dataReader.utf8();
        // The icon is built from a plain string, unlike the other visual references, which are
        // Text records.
        this.icon = new Color2(dataReader.utf8());
        this.quantity = dataReader.u32();
        this.imageRef = new Text(dataReader);
        this.count = dataReader.u32();
        this.limit = dataReader.u32();
        this.priceRef = new Text(dataReader);
        this.cooldown = dataReader.u32();
        this.duration = dataReader.u32();
        this.radius = dataReader.u32();
        this.range = dataReader.u32();
        this.weight = dataReader.u32();
        this.value = dataReader.u32();
        this.power = dataReader.u32();
        this.durability = dataReader.u32();
        this.rarity = dataReader.u32();
        this.slot = dataReader.u32();
        this.tag = dataReader.utf8();
        this.consumable = dataReader.bool();
        this.kind = dataReader.u32();
        this.hidden = dataReader.bool();
        this.iconRef = new Text(dataReader);
        this.effectRef = new Text(dataReader);
        this.priceTable = new Position(dataReader);
        this.graphicRef = new Text(dataReader);
        this.note = dataReader.utf8();
        // The effect count is checked against the remaining bytes before allocation. A negative
        // count or one above the bytes left throws IllegalArgumentException, and zero gives an
        // empty array.
        final int effectCount = checkedCount(dataReader, dataReader.u32());
        this.effects = new SizeData[effectCount];
        for (int i = 0; i < effectCount; ++i)
        {
            this.effects[i] = new SizeData(dataReader);
        }
    }

    private static int checkedCount(final DataReader r, final int count)
    {
        // When data is null the remaining size counts as 0.
        final int remaining = r.data != null ? r.data.length - r.position : 0;
        if (count < 0 || count > remaining)
        {
            throw new IllegalArgumentException("Invalid entry count: " + count);
        }
        return count;
    }
}
