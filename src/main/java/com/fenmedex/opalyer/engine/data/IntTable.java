/*
 * Stores 9999 ints indexed from 0; an out-of-range get returns 0 and an out-of-range set is
 * ignored. writeTo saves a marker int followed by every value. readFrom accepts that form or,
 * without the marker, 999 bare ints. It also converts to and from a '|' text: a count, then
 * index/value pairs for the non-zero entries.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.cache.ValueCache;
import com.fenmedex.opalyer.engine.cloud.model.SystemDefine;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;

import java.util.List;

public class IntTable {
    private int[] values = new int[9999];

    public int get(int index) {
        return (index < 0 || index >= this.values.length) ? 0 : this.values[index];
    }

    public void set(int index, int value) {
        if (index >= 0 && index < this.values.length) {
            this.values[index] = value;
        }
    }

    public void writeTo(List<Byte> list) {
        DataReader.writeInt(2013122016, list);
        for (int i = 0; i < values.length; i++) {
            DataReader.writeInt(values[i], list);
        }
    }

    public void exportTo(SystemDefine systemDefine) {
        int count = 0;
        String text = "";
        for (int index = 0; index < values.length; index++) {
            if (values[index] != 0) {
                text += "|" + index + "|" + values[index];
                count++;
            }
        }
        // This is the same text as toText, split up. values[3]=7 and values[10]=-1 give
        // "2|3|7|10|-1", which becomes ["2","3","7","10","-1"].
        systemDefine.vars = (count + text).split("\\|");
    }

    public void readFrom(DataReader dataReader) {
        int header = dataReader.readInt();
        // With the marker all 9999 values are read; without it only the first 999 are, and the
        // other slots keep their current values.
        int length = header == 2013122016 ? this.values.length : 999;
        if (header != 2013122016) {
            // Older data has no header: step back so the value is read as the first entry
            dataReader.position -= 4;
        }
        for (int i = 0; i < length; i++) {
            this.values[i] = dataReader.readInt();
        }
    }

    public void loadFrom(String[] entries) {
        Integer count = Integer.valueOf(entries[0]);
        // A fresh array clears every slot not listed in the entries.
        this.values = new int[9999];
        // Pairs start at entries[1]. The loop ends after count pairs, or when a pair's value would
        // fall past the end of the array. Indexes outside 0..9998 are skipped, and entries[0] must
        // parse as an integer.
        for (int i = 0; i < count.intValue() && (i * 2) + 2 < entries.length; i++) {
            int index = Integer.valueOf(entries[(i * 2) + 1]).intValue();
            if (index >= 0 && index < this.values.length) {
                this.values[index] = Integer.valueOf(entries[(i * 2) + 2]).intValue();
            }
        }
        ValueCache.getInstance().fillArray(GameState.iconIndex, this.values);
    }

    public String toText() {
        int count = 0;
        String text = "";
        for (int index = 0; index < values.length; index++) {
            if (values[index] != 0) {
                text += "|" + index + "|" + values[index];
                count++;
            }
        }
        return count + text;
    }
}
