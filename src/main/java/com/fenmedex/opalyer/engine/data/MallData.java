/*
 * Loads the mall configuration from Data/MallNew.bin0 under GameState.basePath, all of it in the
 * constructor, by reading fields in a fixed order from one DataReader. Nested Text, MallCategory,
 * Position, Tag and GameMapData readers each take their own part of the same stream. The product
 * list comes last, as a count followed by that many MallProduct records. Each product is also
 * indexed by its productId as a decimal string for findProduct, while findSelectedProduct scans
 * the array.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MallData {
    public int version;
    public Text banner;
    public Text icon;
    public int discount;
    public int minLevel;
    public boolean refreshable;
    public MallCategory category;
    public Position anchor;
    public Tag mainTag;
    public Text headline;
    public int rowCount;
    public int colCount;
    public int maxStock;
    public int maxCarry;
    public int sortMode;
    public int refreshRate;
    public GameMapData gameMap;
    public Text footer;
    public int cooldown;
    public int duration;
    public int radius;
    public int range;
    public boolean enabled;
    public boolean locked;
    public boolean visible;
    public MallProduct[] products;
    private HashMap<String, MallProduct> productIndex;

    public MallData() {
        // When the file can't be read, reader.data is null and every field keeps its Java default,
        // so products and productIndex stay null.
        DataReader reader = new DataReader(GameState.basePath + "Data/MallNew.bin0");
        if (reader.data != null) {
            version = reader.readInt();
            banner = new Text(reader);
            icon = new Text(reader);
            discount = reader.readInt();
            minLevel = reader.readInt();
            refreshable = reader.readBoolean();
            category = new MallCategory(reader);
            anchor = new Position(reader);
            mainTag = new Tag(reader);
            headline = new Text(reader);
            rowCount = reader.readInt();
            colCount = reader.readInt();
            maxStock = reader.readInt();
            maxCarry = reader.readInt();
            sortMode = reader.readInt();
            refreshRate = reader.readInt();
            gameMap = new GameMapData(reader);
            footer = new Text(reader);
            cooldown = reader.readInt();
            duration = reader.readInt();
            radius = reader.readInt();
            range = reader.readInt();
            enabled = reader.readBoolean();
            locked = reader.readBoolean();
            visible = reader.readBoolean();
            // The product count comes just before the product records; a count of 0 gives an empty
            // array and an empty index.
            int len = reader.readInt();
            products = new MallProduct[len];
            productIndex = new HashMap<>();
            for (int i = 0; i < len; i++) {
                products[i] = new MallProduct(reader);
                // Keys are productId as a string, so id 42 becomes "42"; a duplicate id overwrites
                // the earlier map entry while both stay in products, and findProduct then returns
                // the later one.
                productIndex.put(products[i].productId + "", products[i]);
            }
        }
    }

    /**
     * Returns the product indexed under id, or null when no product has that id; callers must pass
     * the id as its decimal string.
     */
    public MallProduct findProduct(String id) {
        if (productIndex.containsKey(id)) {
            return productIndex.get(id);
        }
        return null;
    }

    /**
     * Returns the first product in file order whose selectedFlag is true and whose selectedState
     * is exactly 1, or null if none matches.
     */
    public MallProduct findSelectedProduct() {
        for (int i = 0; i < products.length; i++) {
            if (products[i].selectedFlag && products[i].selectedState == 1) {
                return products[i];
            }
        }
        return null;
    }

    public class MallTag {
        public int tagId;
        public String tagName;
        public int tagValue;

        public MallTag(DataReader reader) {
            // The leading int is discarded but must still be read so that tagId starts at the
            // right place in the stream.
            reader.readInt();
            tagId = reader.readInt();
            tagName = reader.readString();
            tagValue = reader.readInt();
        }
    }

    public class MallCategory {
        public String name;
        public List<MallTag> tags;
        public Text icon;

        /**
         * Reads a skipped int, the name, a count-prefixed list of MallTag records and then an icon
         * Text; the count has to be read before the tags for the stream to stay in step.
         */
        public MallCategory(DataReader reader) {
            reader.readInt();
            name = reader.readString();
            tags = new ArrayList<>();
            int len = reader.readInt();
            for (int i = 0; i < len; i++) {
                tags.add(new MallTag(reader));
            }
            icon = new Text(reader);
        }
    }
}
