/*
 * Holds a byte array and a read cursor for decoding little-endian four-byte integers,
 * length-prefixed strings and raw byte runs, with static writers that append the same layout to a
 * List<Byte> and flush it to disk. The bytes come from a file, from GameState.resourceLoader when
 * GameState.autoSave is set, or from a caller's array. Every reader goes through readBytes, which
 * moves position only on a complete copy. Static helpers fetch one byte range of the packed game
 * data from an asset stream or a plain file, chosen by AudioState.musicEnabled, and delete files
 * recursively.
 */
package com.fenmedex.opalyer.engine.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import app.engine.core.Game;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 文件数据工具
 */
public class DataReader {

  public DataReader() {
  }

  /**
   * Shared by the file-reading constructors only so their finally blocks can close it; it stays
   * referenced after closing.
   */
  FileInputStream inputStream = null;

  /**
   * If opening or reading fails, the exception is dropped and data stays null, so every later read
   * yields zero-filled arrays (see readBytes).
   */
  public DataReader(String path) {
    try {
      if (!GameState.autoSave) {
        inputStream = new FileInputStream(path);
        // On a freshly opened FileInputStream, available() is the bytes left in the file, so the
        // buffer is sized to the whole file.
        data = new byte[inputStream.available()];
        inputStream.read(data);
      } else {
        data = GameState.resourceLoader.readStrippedEntry(path);
      }
      position = 0;
    } catch (Exception e) {
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Always reads from the file system, whatever GameState.autoSave is; on IOException, including a
   * missing file, data stays null.
   */
  public DataReader(String path, boolean isChapter) {
    try {
      inputStream = new FileInputStream(path);
      data = new byte[inputStream.available()];
      inputStream.read(data);
      position = 0;
    } catch (IOException e) {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Wraps the caller's array as is, without copying it; a null array behaves like a failed load.
   */
  public DataReader(byte[] data) {
    this.data = data;
    position = 0;
  }

  //读取原始字节数据
  public byte[] data;

  /**
   * After this, readBytes hits a NullPointerException inside its try and returns zeros of the
   * requested length.
   */
  public void release() {
    data = null;
  }

  //读取文件数据指针
  public int position = 0;

  //读取一个四字节整数
  public int readInt() {
    // Example: the bytes 01 02 00 00 give 1 + 2 * 256 = 513.
    int result = bytesToInt(readBytes(4));
    return result;
  }

  //读取字符串

  /**
   * 先读四字节长度，再读该长度的字节作为字符串
   */
  public String readString() {
    // The body is decoded with the platform default charset, while writeString encodes UTF-8. A
    // negative or over-limit length yields one zero byte, so a single NUL char, and the cursor
    // stays just after the length.
    int len = readInt();
    return new String(readBytes(len));
  }

  public String readUnicodeString() {
    String tmp = "";
    try {
      // Consumes exactly two bytes and decodes them as one little-endian UTF-16 code unit without
      // a byte-order mark, so the result is one char; an unsupported charset returns the empty
      // string.
      tmp = new String(readBytes(2), "UnicodeLittleUnmarked");
    } catch (UnsupportedEncodingException e) {
    }
    return tmp;
  }

  //读取布尔值
  public Boolean readBoolean() {
    // Any non-zero four-byte value counts as true, matching the 1 or 0 that writeBoolean writes.
    return (readInt() != 0);
  }

  // The names most of the data classes read with.
  public int u32() {
    return readInt();
  }

  public String utf8() {
    return readString();
  }

  public Boolean bool() {
    return readBoolean();
  }

  /**
   * Lengths above 20 MiB or below zero return a single zero byte without moving the cursor. A
   * range past the end returns len zero bytes and also leaves position unchanged: with data.length
   * 10, position 8 and len 4, 12 > 10 gives four zeros and position stays 8.
   */
  public byte[] readBytes(int len) {
    byte[] bytes = null;
    if (len > 20 * 1024 * 1024) {
      bytes = new byte[]{0};
    } else if (len < 0) {
      bytes = new byte[]{0};
    } else {
      bytes = new byte[len];
      try {
        if ((position + len) > data.length) {
          int iSize = 0;
          for (iSize = 0; iSize < bytes.length; iSize++)
            bytes[iSize] = 0;
        } else {
          System.arraycopy(data, position, bytes, 0, len);
          position += len;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return bytes;
  }

  //读取int4
  public static int bytesToInt(byte[] b) {

    int result = 0;
    for (int i = 0; i < 4; i++) {
      // Byte i is masked to 0..255 and shifted by 8 * i, so the first byte is the lowest; the
      // fourth byte sets the sign, and 00 00 00 80 gives Integer.MIN_VALUE.
      result += (b[i] & 0xff) << (i * 8);
    }
    return result;

  }

  //读取字符串
  public String readString6() {
    // Six raw bytes with no length prefix, decoded with the default charset.
    return new String(readBytes(6));
  }

  public static void writeInt(int v, List<Byte> datas) {
    byte[] b = new byte[4];
    b[3] = (byte) (v >> 24);
    // Each byte is moved to the top bits and shifted arithmetically back down, and the cast keeps
    // the low eight bits; the list gets the low byte first, the order bytesToInt reads. For v =
    // 513 it gets 01 02 00 00.
    b[2] = (byte) ((v << 8) >> 24);
    b[1] = (byte) ((v << 16) >> 24);
    b[0] = (byte) ((v << 24) >> 24);
    datas.add(b[0]);
    datas.add(b[1]);
    datas.add(b[2]);
    datas.add(b[3]);
  }

  public static void writeBoolean(boolean v, List<Byte> datas) {
    int b = v ? 1 : 0;
    writeInt(b, datas);
  }

  public static void writeString(String v, List<Byte> datas) {
    try {
      // The length prefix counts UTF-8 bytes, not chars: "é" writes length 2 followed by two
      // bytes.
      byte[] bytes = v.getBytes("UTF-8");
      writeInt(bytes.length, datas);
      for (int i = 0; i < bytes.length; i++) {
        datas.add(bytes[i]);
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  //读取一个长字符串-前四个字节代表长度长度
  public byte[] readLengthPrefixed() {
    byte[] mData = null;
    try {
      // Equivalent to readBytes(readInt()), so the size limits and past-end zero filling of
      // readBytes apply to the body.
      mData = readBytes(bytesToInt(readBytes(4)));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mData;
  }

  public static void writeFile(String fileName, List<Byte> datas) {
    File file = new File(fileName + ".tmp");
    try {
      // The data goes to fileName.tmp, which replaces the file only once all of it is written: an
      // IOException while writing (swallowed) leaves the old file as it was.
      if (!file.exists()) {
        // A new path gets its parent directories first; a leftover .tmp file is deleted and
        // recreated empty.
        file.getParentFile().mkdirs();
        file.createNewFile();
      } else {
        file.delete();
        file.createNewFile();
      }
    } catch (IOException e) {
      e.printStackTrace();
      Log.e("WEB", "ERROR:" + e.toString());
    }
    try {
      FileOutputStream outPutStream = new FileOutputStream(file);
      DataOutputStream dataOutputStream = new DataOutputStream(outPutStream);
      try {
        // Unboxes the List<Byte> into one array so the stream receives a single write.
        byte[] d = new byte[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
          byte x = datas.get(i);
          d[i] = x;
        }
        dataOutputStream.write(d);
        // Both streams are closed before renameTo, so the temp file is complete when it takes the
        // final name.
        outPutStream.close();
        dataOutputStream.close();
        file.renameTo(new File(fileName));
      } catch (IOException ex) {
      } finally {
        try {
          dataOutputStream.close();
        } catch (IOException ex) {
        }
      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
      Log.e("WEB", "ERROR:" + e.toString());
    }
  }

  public static String getExtension(String value) {
    if (value == null)
      return "";
    if (value.lastIndexOf(".") < 0) {
      return "";
    }
    // Returns the tail from the last dot, dot included: "Graphics/a.png" gives ".png", while null
    // or a name without a dot gives "". Only the last dot counts, even one inside a folder name.
    return value.substring(value.lastIndexOf("."), value.length());
  }

  public static byte[] readGameChunk(String gamePath, int offset, int size) {

    // offset and size locate one entry inside the packed data; with AudioState.musicEnabled set it
    // is read from a bundled asset, otherwise from the file gamePath + "game.oge".
    if (AudioState.musicEnabled) {
      return readAssetRange(gamePath + "game.oge", offset, size, true);
    } else {
      return readFileRange(gamePath + "game.oge", offset, size);
    }
  }

  public static byte[] readGameChunkFast(String gamePath, int offset, int size, boolean b) {
    // Same choice as readGameChunk, but the asset branch reads the graphics asset through
    // readGraphicsRange.
    if (AudioState.musicEnabled) {
      return readGraphicsRange(gamePath + "game.oge", offset, size, true, 0);
    } else {
      return readFileRange(gamePath + "game.oge", offset, size);
    }
  }

  public static byte[] readFileRange(String path, int offset, int size) {
    byte[] tmpData = null;
    InputStream fileInputStream = null;

    try {
      // The buffer is allocated before the stream opens, so a missing file gives size zero bytes
      // rather than null; only an OutOfMemoryError on this allocation deletes the file or folder
      // at path and returns null.
      tmpData = new byte[size];
      try {
        fileInputStream = new FileInputStream(path);
        fileInputStream.skip(offset);
        fileInputStream.read(tmpData);
        fileInputStream.close();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (fileInputStream != null) {
          try {
            fileInputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

    } catch (OutOfMemoryError e) {
      e.printStackTrace();

      //删除该文件
      try {
        deleteRecursive(new File(path));
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      tmpData = null;
    }

    return tmpData;
  }

  public static byte[] readAssetRange(String path, int offset, int size, boolean isGame) {
    byte[] tmpData = null;
    InputStream fileInputStream = null;
    try {
      tmpData = new byte[size];
      try {
        // With AudioState.musicEnabled set, path is not used for opening: the fixed asset is read
        // through its file descriptor. Otherwise "game.oge" is appended to path. An
        // OutOfMemoryError still deletes whatever is at path.
        if (!AudioState.musicEnabled) {
          fileInputStream = new FileInputStream(path + "game.oge");
        } else {
          AssetManager assetManager = Game.context.getAssets();
          AssetFileDescriptor afd = assetManager.openFd("game/game.ogg");
          fileInputStream = afd.createInputStream();
        }

        long read = fileInputStream.skip(offset);
        fileInputStream.read(tmpData);
        fileInputStream.close();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (fileInputStream != null) {
          try {
            fileInputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

    } catch (OutOfMemoryError e) {
      e.printStackTrace();

      //删除该文件
      try {
        deleteRecursive(new File(path));
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      tmpData = null;
    }

    return tmpData;
  }

  public static byte[] readGraphicsRange(String path, int offset, int size, boolean isGame,
      int retry) {
    byte[] tmpData = null;
    InputStream fileInputStream = null;
    try {
      tmpData = new byte[size];
      try {
        // Same steps as readAssetRange, but the asset branch opens the graphics asset.
        if (!AudioState.musicEnabled) {
          fileInputStream = new FileInputStream(path + "game.oge");
        } else {
          AssetManager assetManager = Game.context.getAssets();
          AssetFileDescriptor afd = assetManager.openFd("gamegraphics/game.ogg");
          fileInputStream = afd.createInputStream();
        }

        long read = fileInputStream.skip(offset);
        read = fileInputStream.read(tmpData);
        fileInputStream.close();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (fileInputStream != null) {
          try {
            fileInputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

    } catch (OutOfMemoryError e) {
      e.printStackTrace();

      //删除该文件
      try {
        deleteRecursive(new File(path));
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      tmpData = null;
    }

    return tmpData;
  }

  private static byte[] cache = null;

  public static void clearCache() {
    if (cache != null) {
      cache = null;
    }
  }

  public static byte[] copyRange(byte[] dataFile, int offset, int size) {
    byte[] tmpData = null;

    tmpData = new byte[size];
    try {
      // arraycopy checks bounds before copying anything, so an out-of-range request returns size
      // zeros: a 10-byte source with offset 8 and size 4 gives four zeros.
      System.arraycopy(dataFile, offset, tmpData, 0, tmpData.length);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return tmpData;
  }

  public static boolean deleteRecursive(File fileOrDirectory) {
    // Depth first: children go before their folder, and the first child that fails stops the walk
    // and returns false, leaving the rest in place.
    if (fileOrDirectory.isDirectory())
      for (String child : fileOrDirectory.list())
        if (!deleteRecursive(new File(fileOrDirectory, child)))
          return false;

    return fileOrDirectory.delete();
  }
}
