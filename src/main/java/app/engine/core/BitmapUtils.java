/*
 * Static helpers that decode, create, save, scale, mirror and rotate Android bitmaps. Decoded
 * images pass through copyToArgb, which redraws them into a new ARGB_8888 bitmap and recycles the
 * decoded one. Errors are caught and then printed or ignored, so callers get null back (or, for
 * saving, nothing) instead of an exception.
 */
package app.engine.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Reads from the assets of Game.context; a missing or undecodable file prints the stack trace
     * and returns null.
     */
    public static Bitmap loadAsset(String filePath) {
        Bitmap tmp = null;
        AssetManager am = Game.context.getResources().getAssets();
        try {
            InputStream is = am.open(filePath);
            tmp = BitmapFactory.decodeStream(is);
            is.close();
            tmp = copyToArgb(tmp);
        } catch (Exception e) {
            e.printStackTrace();
            tmp = null;
        }
        return tmp;
    }

    /**
     * An OutOfMemoryError is printed, and other exceptions, such as a null array, are dropped
     * silently; both cases return null.
     */
    public static Bitmap decodeBytes(byte[] jpgImage) {
        Bitmap tmp = null;
        try {
            try {
                tmp = copyToArgb(BitmapFactory.decodeByteArray(jpgImage, 0, jpgImage.length));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (Exception e) {}
        return tmp;
    }

    /**
     * The source is recycled once copied, so callers must use only the returned bitmap; null in
     * gives null out.
     */
    public static Bitmap copyToArgb(Bitmap tmp) {
        if (tmp != null) {
            Bitmap b = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawBitmap(tmp, 0f, 0f, null);
            if (tmp != null && !tmp.isRecycled()) {
                tmp.recycle();
            }
            tmp = b;
        }
        return tmp;
    }

    public static Bitmap createEmpty(int w, int h) {
        Bitmap result;
        try {
            // Non-positive sizes are raised to 1, so createEmpty(0, 50) gives a 1 by 50 bitmap.
            result = Bitmap.createBitmap(w <= 0 ? 1 : w, h <= 0 ? 1 : h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    public static void saveToFile(String filename, Bitmap b, Bitmap.CompressFormat format) {
        try {
            // replaceAll takes a regular expression, which is why the question mark is escaped;
            // colons and question marks are removed from the whole path.
            String cleanFilename = filename.replaceAll(":", "").replaceAll("\\?", "");
            File fn = new File(cleanFilename);
            if (!fn.exists()) {
                fn.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(fn);
            // Quality 100 is the highest setting for lossy formats; any exception here is
            // swallowed without a report.
            b.compress(format, 100, fos);
            fos.close();
        } catch (Exception e) {}
    }

    public static Bitmap transform(Bitmap image, float scaleX, float scaleY, int mirror, boolean destroy) {
        Bitmap result;
        if (image == null) {
            result = null;
        } else {
            Matrix matrix = new Matrix();
            // The flip is added after the scale, with codes 1, 2 and 3 for vertical, horizontal
            // and both; other values flip nothing.
            matrix.postScale(scaleX, scaleY);
            if (mirror == 1) {
                matrix.postScale(1f, -1f);
            } else if (mirror == 2) {
                matrix.postScale(-1f, 1f);
            } else if (mirror == 3) {
                matrix.postScale(-1f, -1f);
            }
            result = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            // createBitmap can hand back the source itself, so the source is recycled only when
            // destroy is set and a different bitmap came back.
            if (destroy && result != image) {
                image.recycle();
            }
        }
        return result;
    }

    /**
     * Rotates about the image center. The input is recycled unless it is returned unchanged.
     */
    public static Bitmap rotate(Bitmap image, int rotation) {
        Bitmap result;
        if (image == null) {
            result = null;
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            Matrix matrix = new Matrix();
            // The pivot uses integer halves, so an odd size rotates about a point half a pixel off
            // centre.
            matrix.setRotate(rotation, width / 2, height / 2);
            result = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
            if (result != image && !image.isRecycled()) {
                image.recycle();
            }
        }
        return result;
    }
}
