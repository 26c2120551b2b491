/*
 * Parses a pack index in this order: header strings, a data region whose byte range is recorded
 * but not read, named entries with integer pairs, and length-prefixed blocks recorded as byte
 * ranges. cursor mirrors the reader's absolute position, so the constructor can record offsets and
 * skip payloads by setting in.position. The reader is released at the end.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

import java.util.ArrayList;
import java.util.List;

public class PackFile
{

    public String name;
    public int version;
    public String author;
    public String description;
    public String url;
    public int dataLength;
    public int dataStart;
    public int dataEnd;
    public int entryCount;
    public int groupCount;
    public List<NamedIndex> entries;
    public List<DataRange> blocks;
    private int cursor;

    public PackFile(final DataReader in)
    {
        this.cursor = 0;
        this.name = in.readString6();
        // Each cursor step must equal the bytes the reader consumed: the leading name counts only
        // its encoded bytes, while each utf8 string adds 4 for its length prefix. For example, a
        // 2-byte name, the version, three empty strings and the length field give dataStart 22,
        // and a dataLength of 100 then gives dataEnd 122.
        this.cursor += this.name.getBytes().length;
        this.version = in.u32();
        this.cursor += 4;
        this.author = in.utf8();
        this.cursor += this.author.getBytes().length + 4;
        this.description = in.utf8();
        this.cursor += this.description.getBytes().length + 4;
        this.url = in.utf8();
        this.cursor += this.url.getBytes().length + 4;
        this.dataLength = in.u32();
        this.cursor += 4;
        this.dataStart = this.cursor;
        this.cursor += this.dataLength;
        this.dataEnd = this.cursor;
        // Moves the reader past the data region without reading it.
        in.position = this.cursor;
        this.entryCount = in.u32();
        this.cursor += 4;
        this.entries = new ArrayList<NamedIndex>();
        for (int i = 0; i < this.entryCount; ++i)
        {
            final NamedIndex entry = new NamedIndex();
            entry.key = in.utf8();
            this.cursor += entry.key.getBytes().length + 4;
            entry.pairCount = in.u32();
            this.cursor += 4;
            entry.readPairs(in);
            this.entries.add(entry);
            // Each pair is two 4-byte ints, so it advances the cursor by 8 bytes.
            this.cursor += entry.pairCount * 8;
        }
        this.groupCount = in.u32();
        this.cursor += 4;
        this.blocks = new ArrayList<DataRange>();
        for (int i = 0; i < this.groupCount; ++i)
        {
            final int len = in.u32();
            this.cursor += 4;
            // Ranges are absolute offsets with end = start + len, exclusive. The reader is then
            // moved past the block without reading it.
            final DataRange range = new DataRange(this.cursor, this.cursor + len);
            this.cursor += len;
            in.position = this.cursor;
            this.blocks.add(range);
        }
        in.release();
    }

    public class NamedIndex
    {
        public String key;
        public int pairCount;
        /**
         * pairs and parts refer to one shared list, so an item added through either name appears
         * in both.
         */
        public List<OffsetPair> pairs, parts;

        public NamedIndex()
        {
            // parts: the picture slots' name for the frames (block index, delay)
            this.pairs = this.parts = new ArrayList<OffsetPair>();
        }

        public void readPairs(final DataReader dataReader)
        {
            for (int i = 0; i < this.pairCount; ++i)
            {
                // Arguments evaluate left to right, so the first int read becomes size (and
                // blockIndex) and the second becomes offset (and delay).
                final OffsetPair pair = new OffsetPair(dataReader.u32(), dataReader.u32());
                this.pairs.add(pair);
            }
        }
    }

    public class OffsetPair
    {
        public int offset;
        public int size;
        // As frames of an animation: the block holding the image, and its delay.
        public int blockIndex, delay;

        public OffsetPair(final int size, final int offset)
        {
            this.offset = offset;
            this.size = size;
            this.blockIndex = size;
            this.delay = offset;
        }
    }

    public class DataRange
    {
        public int start;
        public int end;

        public DataRange(final int start, final int end)
        {
            this.start = start;
            this.end = end;
        }
    }
}
