/*
 * Looks up named entries of the packed game data by lowercase name, using each entry's checksum
 * field as its byte offset and size as its length, and reads them through DataReader's range
 * readers. loadImage decodes an entry to a Bitmap, the read methods return raw bytes, and
 * openAsDescriptor exposes an entry as a file descriptor through a temp file. The preload methods
 * parse "Graphics/" entries into PackFile or ChapterFile objects cached in GameState maps.
 */
package com.fenmedex.opalyer.engine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenmedex.opalyer.engine.data.ChapterFile;
import com.fenmedex.opalyer.engine.data.PackFile;
import com.fenmedex.opalyer.engine.message.MessageWindow2;
import com.fenmedex.opalyer.weijing.business.download.cache.MapEntry;

import app.engine.core.BitmapUtils;
import app.engine.core.Game;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GraphicsLoader {

  public Bitmap loadImage(String fileName) {
    Bitmap bitmap = null;
    MapEntry mapEntry = null;
    // GameState.pendingCache is checked before GameState.dataCache; a name found in neither throws
    // an uncaught NullPointerException.
    if ((mapEntry = GameState.pendingCache.get(fileName.toLowerCase())) == null) {
      int start = GameState.dataCache.get(fileName.toLowerCase()).checksum;
      int size = GameState.dataCache.get(fileName.toLowerCase()).size;
      byte[] data = DataReader.readGameChunk(GameState.basePath, start, size);
      bitmap = BitmapUtils.decodeBytes(data);
    } else {
      //数据块的偏移值
      int start = mapEntry.checksum;
      int size = mapEntry.size;
      long now0 = System.currentTimeMillis();

      byte[] data = DataReader.readGameChunkFast(GameState.basePath, start, size, true);

      long now2 = System.currentTimeMillis();
      try {
        // Decoding goes through a mutable ARGB_8888 copy. Undecodable bytes make decodeByteArray
        // return null, copy then throws, and BitmapUtils.decodeBytes is tried instead.
        bitmap = decodeArgbCopy(fileName, data);
      } catch (Exception err) {
        bitmap = BitmapUtils.decodeBytes(data);
      }
      now2 = System.currentTimeMillis();
    }

    return bitmap;
  }

  private Bitmap decodeArgbCopy(String fileName, byte[] data) throws InterruptedException {
    Bitmap bitmap;
    Bitmap bitmap2;
    bitmap2 = BitmapFactory.decodeByteArray(data, 0, data.length);
    bitmap = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
    return bitmap;
  }

  //读取一个项目数据 函数会去掉基础路径和末尾的一个字符
  public byte[] readStrippedEntry(String fileName) {
    byte[] bytes = null;
    // Removes every occurrence of GameState.basePath and then the final character before the
    // lowercase lookup: basePath "/g/" turns "/g/Map/m1x" into "Map/m1". An unknown name returns
    // null.
    fileName = stripTrailingChar(fileName);
    int start;
    int size;
    try {
      start = GameState.dataCache.get(fileName.toLowerCase()).checksum;
      size = GameState.dataCache.get(fileName.toLowerCase()).size;
      bytes = DataReader.readGameChunk(GameState.basePath, start, size);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bytes;
  }

  //读取一个项目数据
  public byte[] readEntry(String fileName) {
    int start = 0;
    int size = 0;
    byte[] bytes = null;
    try {
      // The lookup lowercases the name but keeps backslashes, unlike hasEntry; an unknown name
      // returns null.
      start = GameState.dataCache.get(fileName.toLowerCase()).checksum;
      size = GameState.dataCache.get(fileName.toLowerCase()).size;
      bytes = DataReader.readGameChunk(GameState.basePath, start, size);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bytes;
  }

  public byte[] readEntryLogged(String fileName) {
    int start;
    int size;
    byte[] bytes = null;
    try {
      start = GameState.dataCache.get(fileName.toLowerCase()).checksum;
      size = GameState.dataCache.get(fileName.toLowerCase()).size;
      bytes = DataReader.readGameChunk(GameState.basePath, start, size);
    } catch (Exception e) {
      e.printStackTrace();
      // Same as readEntry, except that the failure is also written to the Android log.
      Log.e("WEB", e.toString());
    }
    return bytes;
  }

  //读取数据块
  public FileDescriptor openAsDescriptor(String fileName) {
    FileDescriptor fileDescriptor = null;
    FileInputStream inputStream = null;
    FileOutputStream outputStream = null;
    try {
      try {
        // The entry is written to a temp file in the cache dir, marked for deletion at JVM exit.
        // The input stream over that file stays open because closing it would invalidate the
        // returned descriptor. A missing entry makes write throw a NullPointerException, so null
        // comes back.
        File tmpFile = File.createTempFile("temp", "mp3", Game.context.getCacheDir());
        tmpFile.deleteOnExit();
        outputStream = new FileOutputStream(tmpFile);
        byte[] bytes = readEntryLogged(fileName.toLowerCase());
        outputStream.write(bytes);
        outputStream.close();
        inputStream = new FileInputStream(tmpFile);
        fileDescriptor = inputStream.getFD();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (outputStream != null) {
          try {
            outputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    return fileDescriptor;
  }

  private String stripTrailingChar(String fileName) {
    fileName = fileName.replace(GameState.basePath, "");
    fileName = fileName.substring(0, fileName.length() - 1);
    return fileName;
  }

  public void preloadImage(String[] args) {
    String fileName = null;
    //预编译图片
    if (args.length > 11 && args[11].equals("1")) {
      // When args[11] is "1", the name is the game string at index args[12], run through
      // MessageWindow2.parseEscapes; otherwise args[1] is used as is.
      fileName = MessageWindow2.parseEscapes(
          GameState.saveData.strings.getString(Integer.valueOf(args[12])), 0, 406);
      fileName = "Graphics/" + fileName;
    } else {
      fileName = "Graphics/" + args[1];
    }

    // The resourceMap key keeps the name's case, while preloadTexture lowercases its assetMap key.
    if (!GameState.resourceMap.containsKey(fileName)) {
      //加载新建资源
      DataReader reader = new DataReader(fileName, true);
      // The constructor first tries fileName as a plain file path; its data is then replaced by
      // the packed entry before PackFile parses it.
      reader.data = readEntry(fileName);
      PackFile chapter = new PackFile(reader);
      reader.release();
      GameState.resourceMap.put(fileName, chapter);
    }
  }

  public void preloadTexture(String[] args) {
    String fileName = null;
    //预编译图片
    if (args.length > 11 && args[11].equals("1")) {
      fileName = MessageWindow2.parseEscapes(
          GameState.saveData.strings.getString(Integer.valueOf(args[12])), 0, 406);
      fileName = "Graphics/" + fileName;
    } else {
      fileName = "Graphics/" + args[1];
    }

    if (!GameState.assetMap.containsKey(fileName.toLowerCase())) {
      DataReader reader = new DataReader(readEntry(fileName));
      ChapterFile chapter = new ChapterFile(reader);
      reader.release();
      GameState.assetMap.put(fileName.toLowerCase(), chapter);
    }
  }

  public boolean hasEntry(String fileName) {
    // Backslashes become slashes before the lowercase lookup, so "Graphics\A.png" and
    // "graphics/a.png" find the same entry.
    fileName = fileName.replace('\\', '/');
    return GameState.dataCache.containsKey(fileName.toLowerCase());
  }
}
