package com.fenmedex.opalyer.weijing.util;

import com.fenmedex.opalyer.engine.util.DataReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;

/**
 * The platform's name for the engine's DataReader: the same length-prefixed little-endian format
 * (int32, int32 length + UTF-8 bytes, int32 booleans, 6-byte raw tags), under the names the
 * platform code calls, plus the file operations of the download code. Paths are always read from
 * disk.
 */
public class BinaryReader extends DataReader {

    public BinaryReader(String path) {
        super(path, true);
    }

    public BinaryReader(String path, boolean isChapter) {
        super(path, isChapter);
    }

    public BinaryReader(byte[] data) {
        super(data);
    }

    public BinaryReader(InputStream stream) {
        super();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = stream.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        position = 0;
    }

    /** The 6-byte raw tag at the start of a file. */
    public String readTag() {
        return readString6();
    }

    public String readHeader() {
        return readString6();
    }

    public byte[] getData() {
        return data;
    }

    public void close() {
        release();
    }

    public static void append(int v, List<Byte> datas) {
        writeInt(v, datas);
    }

    /** Raw bytes of a tag, with no length before them. */
    public static void append(String tag, List<Byte> datas) {
        writeTag(tag, datas);
    }

    public static void writeTag(String tag, List<Byte> datas) {
        for (byte b : tag.getBytes()) {
            datas.add(b);
        }
    }

    public static void writeHeader(String tag, List<Byte> datas) {
        writeTag(tag, datas);
    }

    public static void appendText(String v, List<Byte> datas) {
        writeString(v, datas);
    }

    public static void appendString(String v, List<Byte> datas) {
        writeString(v, datas);
    }

    public static void saveToFile(String fileName, List<Byte> datas) {
        writeFile(fileName, datas);
    }

    public static void save(String fileName, List<Byte> datas) {
        writeFile(fileName, datas);
    }

    public static void writeToFile(String fileName, List<Byte> datas) {
        writeFile(fileName, datas);
    }

    /** Adds the bytes at the end of the file, creating it when absent. */
    public static void appendToFile(String fileName, byte[] bytes) {
        try {
            FileOutputStream out = new FileOutputStream(fileName, true);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the bytes at the offset; false when the write failed. */
    public static boolean writeAt(String fileName, int offset, byte[] bytes) {
        try {
            RandomAccessFile file = new RandomAccessFile(fileName, "rw");
            try {
                file.seek(offset);
                file.write(bytes);
            } finally {
                file.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** len bytes at off of the game file game.oge in the game directory dir. */
    public static byte[] readBytes(String dir, int off, int len) {
        return readFileRange(dir + "game.oge", off, len);
    }

    public static byte[] readBlock(String dir, int off, int len) {
        return readFileRange(dir + "game.oge", off, len);
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** Renames the file from to to inside dir, replacing to. */
    public static void renameFile(String dir, String from, String to) {
        File target = new File(dir, to);
        target.delete();
        new File(dir, from).renameTo(target);
    }

    public static int getFileSize(String path) {
        return (int) new File(path).length();
    }

    /** Deletes every file called name under dir. */
    public static void clearDirectory(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file, name);
            } else if (file.getName().equals(name)) {
                file.delete();
            }
        }
    }

    /** A size for people: 512 gives "512B", 1536 gives "1.5KB", 12900000 gives "12.3MB". */
    public static String formatSize(int bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fGB", bytes / 1024f / 1024f / 1024f);
    }
}
