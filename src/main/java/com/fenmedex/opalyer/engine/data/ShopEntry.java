/*
 * Reads a shop entry: a skipped integer, type and subtype, then a ProductInfo and a PriceInfo
 * record that follow in the stream. After reading, both inner records copy their values into a
 * second set of field names. The int and boolean copies are independent, so changing one name
 * later does not change its alias. The Text fields share the same object.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;

public class ShopEntry
{
    public ProductInfo productInfo;
    public PriceInfo priceInfo;
    public int type;
    public int subtype;

    /**
     * Only type 1 counts as enabled; any other value, including 0, is disabled.
     */
    public boolean isEnabled()
    {
        return this.type == 1;
    }

    public ShopEntry(final DataReader dataReader)
    {
        dataReader.u32();
        this.type = dataReader.u32();
        this.subtype = dataReader.u32();
        this.productInfo = new ProductInfo(dataReader);
        this.priceInfo = new PriceInfo(dataReader);
    }

    /**
     * Used by ProductInfo for its region count. A negative count or one larger than the remaining
     * bytes throws IllegalArgumentException; with no data the remaining size is 0.
     */
    private static int checkedCount(final DataReader r, final int count)
    {
        final int remaining = r.data != null ? r.data.length - r.position : 0;
        if (count < 0 || count > remaining)
        {
            throw new IllegalArgumentException("Invalid entry count: " + count);
        }
        return count;
    }

    public class ProductInfo
    {
        public int productType;
        public int width;
        public int height;
        public int stockLimit;
        public int productId;
        public int flagBits;
        public int valueScale;
        public int rarityLevel;
        public Text nameRef;
        public Text descRef;
        public Position[] regions;
        // The message window's names for the fields (frame image and position, text area, side image).
        public Text image;
        public String sideImage;
        public int x, marginY, textOffsetX, textOffsetY, textWidth, textHeight, sideOffsetX, sideOffsetY;

        public ProductInfo(final DataReader dataReader)
        {
            dataReader.u32();
            this.productId = dataReader.u32();
            this.productType = dataReader.u32();
            this.nameRef = new Text(dataReader);
            this.descRef = new com.fenmedex.opalyer.engine.data.Text(dataReader);
            this.width = dataReader.u32();
            this.height = dataReader.u32();
            this.stockLimit = dataReader.u32();
            // A negative stockLimit becomes 0 only when GameState.useFontAtlas is false; for
            // example, -1 stays -1 when the flag is set. The resulting value also feeds
            // textOffsetX.
            if (this.stockLimit < 0 && !GameState.useFontAtlas)
            {
                this.stockLimit = 0;
            }
            this.rarityLevel = dataReader.u32();
            this.valueScale = dataReader.u32();
            this.flagBits = dataReader.u32();
            // The region count is validated before allocation; zero gives an empty array.
            this.regions = new Position[checkedCount(dataReader, dataReader.u32())];
            for (int i = 0; i < this.regions.length; ++i)
            {
                this.regions[i] = new Position(dataReader);
            }
            // The aliases are assigned after every read because they copy values as they stand at
            // this point.
            this.image = this.nameRef;
            // sideImage takes descRef's string value at this moment, not a reference to the Text.
            this.sideImage = this.descRef.value;
            this.x = this.productId;
            this.marginY = this.productType;
            this.textWidth = this.width;
            this.textHeight = this.height;
            this.textOffsetX = this.stockLimit;
            this.textOffsetY = this.rarityLevel;
            this.sideOffsetX = this.valueScale;
            this.sideOffsetY = this.flagBits;
        }
    }



    public class PriceInfo
    {
        public int basePrice;
        public int discountPrice;
        public boolean discounted;
        public int minCount;
        public int maxCount;
        public com.fenmedex.opalyer.engine.data.Text priceRef;
        // The message window's names for the fields of the name box.
        public Text image;
        public int offsetX, offsetY, textOffsetX, textOffsetY;
        public boolean centerText;

        public PriceInfo(final DataReader dataReader)
        {
            dataReader.u32();
            this.basePrice = dataReader.u32();
            this.discountPrice = dataReader.u32();
            this.priceRef = new Text(dataReader);
            this.discounted = dataReader.bool();
            this.minCount = dataReader.u32();
            this.maxCount = dataReader.u32();
            // The same aliasing applies here: the Text is shared, while the ints and the boolean
            // are copies.
            this.image = this.priceRef;
            this.offsetX = this.basePrice;
            this.offsetY = this.discountPrice;
            this.centerText = this.discounted;
            this.textOffsetX = this.minCount;
            this.textOffsetY = this.maxCount;
        }
    }
}
