/*
 * Holds one mall product, filled entirely in its constructor from the DataReader that MallData
 * passes while it walks its product list. Ints, booleans, strings and nested Tag, Bounds, Text,
 * Position and SizeData records are read once each, in a fixed sequence. Moving, adding or
 * dropping any read shifts every later field and every product after this one.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class MallProduct {
    public int productId;
    public int price;
    public int stock;
    public String productName;
    public Tag tagInfo;
    public int level;
    public int minRank;
    public int sortOrder;
    public int kind;
    public Tag subTag;
    public int quantity;
    public int limit;
    public String description;
    public Tag nameTag;
    public Bounds bounds;
    public Text imageRef;
    public int cooldown;
    public int duration;
    public Text priceRef;
    public int radius;
    public int range;
    public int value;
    public int power;
    public Text labelRef;
    public int weight;
    public int durability;
    public int rarity;
    public int slot;
    public int category;
    public int tier;
    public Position position;
    public Text iconRef;
    public Text effectRef;
    public boolean soldFlag;
    public int selectedState;
    public boolean selectedFlag;
    public boolean lockedFlag;
    public String productNote;
    public SizeData[] options;

    public MallProduct(DataReader reader) {
        // The first int is discarded before productId, but it must still be consumed to keep the
        // stream aligned.
        reader.readInt();
        productId = reader.readInt();
        price = reader.readInt();
        stock = reader.readInt();
        productName = reader.readString();
        tagInfo = new Tag(reader);
        level = reader.readInt();
        minRank = reader.readInt();
        sortOrder = reader.readInt();
        kind = reader.readInt();
        subTag = new Tag(reader);
        quantity = reader.readInt();
        limit = reader.readInt();
        description = reader.readString();
        nameTag = new Tag(reader);
        bounds = new Bounds(reader);
        imageRef = new Text(reader);
        cooldown = reader.readInt();
        duration = reader.readInt();
        priceRef = new Text(reader);
        radius = reader.readInt();
        range = reader.readInt();
        value = reader.readInt();
        power = reader.readInt();
        labelRef = new Text(reader);
        weight = reader.readInt();
        durability = reader.readInt();
        rarity = reader.readInt();
        slot = reader.readInt();
        category = reader.readInt();
        tier = reader.readInt();
        position = new Position(reader);
        iconRef = new Text(reader);
        effectRef = new Text(reader);
        soldFlag = reader.readBoolean();
        // selectedState is an int read between two booleans; MallData.findSelectedProduct counts a
        // product as selected only when selectedFlag is true and this value is 1.
        selectedState = reader.readInt();
        selectedFlag = reader.readBoolean();
        lockedFlag = reader.readBoolean();
        productNote = reader.readString();
        // Options close the record as a count followed by that many SizeData records, so a count
        // of 0 leaves an empty array and the next product starts right after it.
        int len = reader.readInt();
        options = new SizeData[len];
        for (int i = 0; i < len; i++) {
            options[i] = new SizeData(reader);
        }
    }
}
