/*
 * Stores 9999 strings indexed from 0, using the same formats as IntTable. Saving writes a marker
 * int followed by every string. Reading without the marker takes 999 bare strings. The '|' text
 * holds a count, then index/value pairs for the non-empty entries.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.cloud.model.SystemDefine;
import com.fenmedex.opalyer.engine.util.DataReader;

import java.util.List;

public class StringTable {
    private String[] strings = new String[9999];

    public String getString(int index) {
        // Unset slots read as "". An out-of-range index returns an error message followed by that
        // index instead of throwing.
        return (index < 0 || index >= this.strings.length) ? "字符串非法索引  " + index : this.strings[index] != null ? this.strings[index] : "";
    }

    public void setString(int index, String value) {
        if (index >= 0 && index < this.strings.length) {
            this.strings[index] = value;
        }
    }

    public void writeTo(List<Byte> list) {
        DataReader.writeInt(2013122016, list);
        for (int i = 0; i < strings.length; i++) {
            // Going through getString writes unset slots as empty strings, so every slot has a
            // string in the output.
            DataReader.writeString(getString(i), list);
        }
    }

    public void exportTo(SystemDefine systemDefine) {
        int count = 0;
        String text = "";
        for (int index = 0; index < strings.length; index++) {
            String value = getString(index);
            if (value != null && !"".equals(value)) {
                text += "|" + index + "|" + value;
                count++;
            }
        }
        systemDefine.strings = (count + text).split("\\|");
    }

    public void readFrom(DataReader dataReader) {
        int header = dataReader.readInt();
        // With the marker all 9999 strings are read; without it only the first 999, and the other
        // slots keep their current values.
        int length = header == 2013122016 ? this.strings.length : 999;
        if (header != 2013122016) {
            // Older data has no header: step back so the value is read as the first entry
            dataReader.position -= 4;
        }
        for (int i = 0; i < length; i++) {
            this.strings[i] = dataReader.readString();
        }
    }

    public void loadFrom(String[] entries) {
        int count = Integer.valueOf(entries[0]).intValue();
        this.strings = new String[9999];
        // A fresh array clears every slot not listed. Pairs start at entries[1], and indexes
        // outside 0..9998 are skipped.
        for (int i = 0; i < count && (i * 2) + 2 < entries.length; i++) {
            int index = Integer.valueOf(entries[(i * 2) + 1]).intValue();
            if (index >= 0 && index < this.strings.length) {
                this.strings[index] = entries[(i * 2) + 2];
            }
        }
    }
}
