/*
 * Static helpers for pay screens: a fixed SDK version string, a QR-code bitmap, a date format and
 * a dark gradient background.
 */
package com.alnofen.pay.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

@SuppressLint("NewApi") 
public class  Utils{
	/**
	 * Each QR bitmap is 442 by 442 pixels, and ZXing scales the code to fill that size.
	 */
	private static int QR_WIDTH = 442;
    private static int QR_HEIGHT = 442;// 两维码图片大小
	private Utils(){};
	public static String getPaySdkVersion(){
		return "1.0";
	}
	
	public static Bitmap createQRImage(String url) {
        Bitmap bitmap = null;
		try {
		   // Null or empty input returns null without encoding. An encoding failure also leaves
		   // the bitmap null.
		   if (url == null || "".equals(url) || url.length() < 1)
		   {
		    return null;
		   }
		   // The text is encoded as UTF-8 with the highest error correction level, H, and a
		   // one-module quiet border.
		   Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		   hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		   hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		   hints.put(EncodeHintType.MARGIN, 1);
		   BitMatrix bitMatrix = new QRCodeWriter().encode(url,
		     BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
		   int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
		   // 下面这里按照二维码的算法，逐个生成二维码的图片，两个for循环是图片横列扫描的结果
		   for (int y = 0; y < QR_HEIGHT; y++) {
		    for (int x = 0; x < QR_WIDTH; x++) {
		     if (bitMatrix.get(x, y)) {
		      // Row-major index. For example, x=10 and y=2 give 2*442+10 = 894. Set modules become
		      // opaque black and the others opaque white.
		      pixels[y * QR_WIDTH + x] = 0xff000000;
		     } else {
		      pixels[y * QR_WIDTH + x] = 0xffffffff;
		     }
		    }
		   }
		   // 生成二维码图片的格式，使用ARGB_8888
		   bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
		   bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
		} catch (WriterException e) {
		   e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Formats the time as year, month and day with Chinese unit characters, using the default time
	 * zone.
	 */
	public static String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
        return sf.format(d);
    }
	
	
	public static void setViewColor(View view){
		GradientDrawable drawable = new GradientDrawable(); 
		
		int color1 = 0xD9262626;
		int color2 = 0xE61A1A1A;
		// Builds a top-to-bottom gradient from color1 to color2, both near-black and partly
		// transparent. This replaces the empty drawable created above.
		drawable= new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color1, color2 }); 
		view.setBackgroundDrawable(drawable);
	}
}
