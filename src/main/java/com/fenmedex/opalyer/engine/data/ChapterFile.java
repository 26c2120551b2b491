/*
 * Parses one animation chapter record from a DataReader in a single constructor pass. Header
 * values go into public fields, then comes a list of Animator2 sections, each holding
 * FrameSequences of ItemRecords. Every read advances the reader, so the fixed order of reads is
 * the format itself, including reads whose results are dropped. Removing or reordering any read
 * shifts every later field.
 */
package com.fenmedex.opalyer.engine.data;

import app.animation.Animator2;
import app.animation.FrameSequence;
import app.animation.ItemRecord;
import com.fenmedex.opalyer.engine.util.DataReader;

import java.util.ArrayList;
import java.util.List;

public class ChapterFile
{
    public int version;

    public String name;

    public int width;
    public int height;
    public int frameCount;
    public int frameRate;

    public int columns;
    public int rows;

    public int tileWidth;
    public int tileHeight;
    public int tileCount;

    public List<Animator2> sections;
    public int flags;

    public ChapterFile(final DataReader dataReader)
    {
        this.sections = new ArrayList<Animator2>();
        // The leading string and the count-prefixed list of string pairs are read only to reach
        // the fields below. A pair count of zero skips the loop.
        dataReader.readString6();
        for (int pairCount = dataReader.u32(), i = 0; i < pairCount; ++i)
        {
            dataReader.utf8();
            dataReader.utf8();
        }
        dataReader.utf8();
        this.version = dataReader.u32();
        this.flags = dataReader.u32();
        this.name = dataReader.utf8();
        this.width = dataReader.u32();
        this.height = dataReader.u32();
        this.frameCount = dataReader.u32();
        this.frameRate = dataReader.u32();
        this.columns = dataReader.u32();
        this.rows = dataReader.u32();
        this.tileWidth = dataReader.u32();
        this.tileHeight = dataReader.u32();
        this.tileCount = dataReader.u32();
        // Two integers and two strings sit between the tile fields and the section count and are
        // read only to advance the reader.
        dataReader.u32();
        dataReader.u32();
        dataReader.utf8();
        dataReader.utf8();
        for (int sectionCount = dataReader.u32(), j = 0; j < sectionCount; ++j)
        {
            // Each section reads, in order: a skipped name, the loop flag, a count-prefixed list
            // of strings, two more strings, then the count-prefixed sequences.
            dataReader.utf8();
            final Animator2 animator = new Animator2();
            animator.setLoop(dataReader.bool());
            for (int skipCount = dataReader.u32(), k = 0; k < skipCount; ++k)
            {
                dataReader.utf8();
            }
            dataReader.utf8();
            dataReader.utf8();
            for (int sequenceCount = dataReader.u32(), l = 0; l < sequenceCount; ++l)
            {
                final FrameSequence sequence = new FrameSequence();
                for (int recordCount = dataReader.u32(), m = 0; m < recordCount; ++m)
                {
                    final String name = dataReader.utf8();
                    final int first = dataReader.u32();
                    final int second = dataReader.u32();
                    final int third = dataReader.u32();
                    // two values are read and discarded
                    dataReader.u32();
                    dataReader.u32();
                    // The record's value array holds eight ints: the first three values read, then
                    // the five read after the two discarded ones. Java evaluates array
                    // initializers left to right, so the u32 calls stay in stream order.
                    final int[] value =
                            {
                                    first, second, third, dataReader.u32(), dataReader.u32(), dataReader.u32(), dataReader.u32(), dataReader.u32()
                            };
                    final ItemRecord record = new ItemRecord(name, value);
                    sequence.addItem(record);
                    // Three trailing strings close each record and must be consumed before the
                    // next record starts.
                    dataReader.utf8();
                    dataReader.utf8();
                    dataReader.utf8();
                }
                animator.addSequence(sequence);
            }
            this.sections.add(animator);
        }
    }
}
