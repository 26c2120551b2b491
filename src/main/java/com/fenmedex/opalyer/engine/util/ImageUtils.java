/*
 * Static Bitmap helpers: decoding from assets, byte arrays or files, writing compressed images,
 * scaling and mirroring, rounding corners, filling with a colour, stacking layers and cutting a
 * nine-slice grid. File reads append suffix to the path, and loadBitmap sends names either to
 * GameState.resourceLoader or to a file under GameState.basePath. scaleBitmapByFactor,
 * resizeBitmap and roundCorners recycle their source when they return a different bitmap, so
 * callers must not use the source afterwards.
 */
package com.fenmedex.opalyer.engine.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import app.engine.core.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

  static BitmapFactory.Options createDecodeOptions(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The test <= 0 treats a match at index 0 as no match. getExtension passes ".png", which puts
    // "png" at index 1 and selects ARGB_8888; ".jpg" selects RGB_565, and anything else keeps the
    // decoder's default.
    if (path.indexOf("png") <= 0 && path.indexOf("PNG") <= 0) {
      if (path.indexOf("jpg") <= 0 && path.indexOf("JPG") <= 0 && path.indexOf("JPGE") <= 0) {
      } else {
        options.inPreferredConfig = Bitmap.Config.RGB_565;
      }
    } else {
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }
    options.inPurgeable = true;
    options.inInputShareable = true;
    return options;
  }

  /**
   * Appended to every file path that loadBitmap and loadFileBitmap read: "a.png" is read from
   * "a.png0".
   */
  static String suffix = "0";

  public static Bitmap loadAssetBitmap(Resources res, String path) {
    Bitmap bitmap = null;
    try {
      // Any exception or OutOfMemoryError yields null; try-with-resources closes the asset stream
      // either way.
      try (InputStream is = res.getAssets().open(path)) {
        bitmap = BitmapFactory.decodeStream(is);
      }
    } catch (Exception e) {
    } catch (OutOfMemoryError e) {
    }
    return bitmap;
  }

  public static Bitmap decodeBytes(byte[] b) {
    Bitmap mBitmap = null;

    try {
      // Undecodable bytes give null without throwing; a null array throws a NullPointerException,
      // which is logged, and null is returned.
      mBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

    } catch (OutOfMemoryError E) {

    } catch (Exception e) {
      Log.e("WEB", "资源文件已近损坏");
    }

    return mBitmap;
  }

  public static Bitmap loadBitmap(String path) {
    Bitmap bitmap = null;
    try {
      Log.d("WEB", "fileName:" + path);

      // Under GameState.autoSave, every name except "hotPath.png" goes to the resource loader with
      // '/' separators; otherwise the file basePath + path + suffix is decoded with options chosen
      // by extension.
      if (GameState.autoSave && !path.equals("hotPath.png")) {
        path = path.replace('\\', '/');
        bitmap = GameState.resourceLoader.loadImage(path);
      } else {
        File imageFile = new File(GameState.basePath + path + "" + suffix);
        if (imageFile.exists()) {
          bitmap = BitmapFactory
              .decodeFile(GameState.basePath + path + "" + suffix, createDecodeOptions(DataReader
                  .getExtension(path)));
        }
      }

    } catch (Exception e) {
      // A missing file returns null, but any exception returns a 1x1 empty bitmap.
      Log.e("WEB", "fileName:" + path);
      bitmap = BitmapUtils.createEmpty(1, 1);
    }
    return bitmap;
  }

  public static Bitmap loadFileBitmap(String path, BitmapFactory.Options option) {
    Bitmap bitmap = null;
    try {
      File imageFile = new File(path + "" + suffix);
      if (imageFile.exists()) {
        if (option == null) {
          bitmap = BitmapFactory.decodeFile(imageFile.getPath());
        } else {
          bitmap = BitmapFactory.decodeFile(imageFile.getPath(), option);
        }
      }
    } catch (Exception e) {
    } catch (OutOfMemoryError e) {
    }
    return bitmap;
  }

  public static void saveBitmap(String fileName, Bitmap bitmap, Bitmap.CompressFormat format) {
    try {
      fileName = GameState.basePath + fileName;
      // Colons and question marks are removed from the whole path, basePath included; replaceAll
      // takes a regex, hence the escaped '?'.
      String newFileName = fileName.replaceAll(":", "");
      newFileName = newFileName.replaceAll("\\?", "");

      File f = new File(newFileName);
      if (f.exists() == false) {
        f.createNewFile();
      }
      FileOutputStream out = new FileOutputStream(f);
      bitmap.compress(format, 100, out);
      out.close();

    } catch (IOException e) {

      Log.d(null, e.getLocalizedMessage());
      Log.d(null, e.getMessage());
    }
  }

  public static Bitmap scaleBitmapTo(Bitmap src, int width, int height, boolean horizFlip) {
    if (src == null) {
      return null;
    }
    Bitmap tmpBitmap = null;

    try {
      Matrix m = new Matrix();
      // The factors map the source onto width x height: a 200x100 source scaled to 100x100 uses
      // 0.5 and 1. The mirror follows the scaling, and createBitmap sizes the result from the
      // transformed bounds, so no translation is needed. The fallback crops the top-left width x
      // height without scaling, and src is not recycled.
      m.postScale(width * 1.0f / src.getWidth() * 1.0f, height * 1.0f / src.getHeight() * 1.0f);
      if (horizFlip) {
        m.postScale(-1, 1);
      }
      Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
      tmpBitmap = bmp;
    } catch (Exception e) {
      e.printStackTrace();
      Bitmap bmp = Bitmap.createBitmap(src, 0, 0, width, height, null, true);
      tmpBitmap = bmp;
    }

    return tmpBitmap;
  }

  public static Bitmap scaleBitmapByFactor(Bitmap src, float factor, boolean force) {
    // Only shrinks unless force is set. createBitmap can return src itself for an identity matrix
    // (factor 1), so src is recycled only when a new bitmap came back.
    if (factor < 1.0f || force) {
      Matrix m = new Matrix();
      m.postScale(factor, factor);
      Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
      if (bmp != src) {
        src.recycle();
      }
      src = bmp;
    }
    return src;
  }

  public static Bitmap resizeBitmap(Bitmap src, int width, int height, boolean horizFlip) {
    // Zero or negative sizes are clamped to 1. A null src gives a blank transparent ARGB_8888
    // bitmap of that size, and any exception returns null.
    if (width <= 0) {
      width = 1;
    }

    if (height <= 0) {
      height = 1;
    }

    Bitmap tmpBitmap = null;

    try {
      if (src != null) {
        Matrix m = new Matrix();
        m.postScale(width * 1.0f / src.getWidth() * 1.0f, height * 1.0f / src.getHeight() * 1.0f);
        if (horizFlip) {
          m.postScale(-1, 1);
        }

        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        tmpBitmap = bmp;
        try {
          if (bmp != src) {
            src.recycle();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tmpBitmap = bmp;
      }

      return tmpBitmap;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public static Bitmap roundCorners(Bitmap src, int cornerRadius) {
    BitmapShader shader = new BitmapShader(src, BitmapShader.TileMode.CLAMP,
        BitmapShader.TileMode.CLAMP);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setShader(shader);
    Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    RectF rect = new RectF(0f, 0f, result.getWidth(), result.getHeight());
    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    // src is recycled unconditionally, so it must not be drawn after this call.
    src.recycle();
    return result;
  }

  public static Bitmap createColorBitmap(int width, int height, int color) {
    Bitmap m = BitmapUtils.createEmpty(width, height);
    Canvas c = new Canvas(m);
    Paint p = new Paint();
    p.setColor(color);
    c.drawRect(new Rect(0, 0, width, height), p);
    return m;
  }

  public static Bitmap drawBitmaps(Bitmap dest, Bitmap[] bitmaps) {
    int count = 0;

    try {
      long v = System.currentTimeMillis();
      Canvas c = new Canvas(dest);
      // Layers are drawn at 0,0 in array order, later ones over earlier ones, into dest itself,
      // which is also returned.
      for (Bitmap b : bitmaps) {
        if (b != null) {
          c.drawBitmap(b, 0, 0, null);
          count++;
        }
      }

      long v2 = System.currentTimeMillis();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return dest;
  }

  public static byte[] toPngBytes(Bitmap bm) {
    byte[] bytes = null;
    // Returns null if compression fails or runs out of memory.
    try {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
      bytes = stream.toByteArray();
    } catch (Exception e) {
      e.printStackTrace();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    return bytes;
  }

  public static List<Bitmap> splitBitmap(Bitmap src, int cols, int rows, int borderLeft,
      int borderTop, int borderRight, int borderBottom) {
    // Rows and columns index a nine-slice grid: index 0 is the near border, 1 the middle and 2 the
    // far border, and the list is row-major (row y, column x at y * cols + x). For a 100x60 source
    // with all borders 10, the middle column starts at x 10 with width 80, and the bottom row at y
    // 50 with height 10. An index of 3 or more, or a zero border, leaves a size of 0, which
    // createBitmap rejects with IllegalArgumentException.
    List<Bitmap> temp = new ArrayList<>(cols * rows);
    int tw = src.getWidth();
    int th = src.getHeight();

    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {

        int targetW = 0;
        int targetH = 0;
        int targetX = 0;
        int targetY = 0;

        if (y == 0) {
          targetY = 0;
          targetH = borderTop;
        } else if (y == 1) {
          targetH = th - (borderTop + borderBottom);
          targetY = borderTop;
        } else if (y == 2) {
          targetY = th - borderBottom;
          targetH = borderBottom;
        }

        if (x == 0) {
          targetX = 0;
          targetW = borderLeft;
        } else if (x == 1) {
          targetW = tw - (borderLeft + borderRight);
          targetX = borderLeft;
        } else if (x == 2) {
          targetX = tw - borderRight;
          targetW = borderRight;
        }
        Bitmap bitmap = Bitmap.createBitmap(src, targetX, targetY, targetW, targetH);
        temp.add(bitmap);
      }
    }
    return temp;
  }
}
