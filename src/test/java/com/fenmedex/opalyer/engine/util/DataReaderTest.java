/*
 * Writes a tag, two ints, two booleans and two strings into a byte list, saves it under a
 * temporary folder and reads it back with BinaryReader in the same order. One string mixes CJK
 * with an accented letter and the other is empty. The readers alternate between paired names
 * (readInt and u32, readBoolean and bool, readString and utf8), so each name is expected to decode
 * what the writers produced.
 */
package com.fenmedex.opalyer.engine.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmedex.opalyer.weijing.util.BinaryReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataReaderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void whatTheWriterSavesReadsBackInOrder() {
        List<Byte> out = new ArrayList<>();
        BinaryReader.writeTag("OFAT01", out);
        DataReader.writeInt(0x12345678, out);
        DataReader.writeInt(-2, out);
        DataReader.writeBoolean(true, out);
        DataReader.writeBoolean(false, out);
        DataReader.writeString("晨星 é", out);
        DataReader.writeString("", out);
        // The save subfolder does not exist in the new temporary folder, so writeFile has to
        // create it.
        String path = new File(dir.getRoot(), "save/data.bin").getPath();
        DataReader.writeFile(path, out);

        BinaryReader in = new BinaryReader(path);
        assertEquals("OFAT01", in.readTag());
        assertEquals(0x12345678, in.readInt());
        // -2 must come back as the same Java int, so all 32 bits survive the round trip.
        assertEquals(-2, in.u32());
        assertTrue(in.readBoolean());
        assertFalse(in.bool());
        assertEquals("晨星 é", in.readString());
        assertEquals("", in.utf8());
        // The position ending exactly at the byte count shows that nothing was padded, left over
        // or skipped.
        assertEquals(out.size(), in.position);
        // past the end: zeros, and the position stays
        assertArrayEquals(new byte[4], in.readBytes(4));
        assertEquals(out.size(), in.position);
    }
}
