/*
 * Loads bitmaps from an app's assets folder, applies them to views as source, plain background or
 * nine-patch background, and inflates layouts looked up by file name. All methods use the context
 * passed on each call, not the one stored by init. Asset streams are closed after decoding, and
 * failures print a stack trace.
 */
package com.alnofen.pay.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ResourceManager {

	/**
	 * Volatile with the double null check below, so another thread never sees a partly built
	 * instance.
	 */
	private static volatile ResourceManager mInstance;
	private Context mContext;
	public static ResourceManager getInstance()
	{
		
		if (mInstance == null)
		{
			synchronized (ResourceManager.class) 
			{
				if (mInstance == null)
				{
					mInstance = new ResourceManager();
				}
			}
		}
		return mInstance;
	}
	
	public void init(Context context)
	{
		mContext = context;
	}
	private ResourceManager()
	{
		
	}
	
	
	/**
	 * Returns null when the context is null or the asset cannot be opened. The finally block
	 * closes the stream even on the early return path.
	 */
	public  Bitmap getBitmapRes(Context context, String path)
	{
		InputStream in = null;
		try 
		{
			if (context == null)
				return null;
			
			in = context.getAssets().open(path);
        	return BitmapFactory.decodeStream(in);
		}
		 catch (IOException e) 
		{
			e.printStackTrace();
        }
		finally
		{
			closeQuietly(in);
		}
		 
		 return null;
	}

	/**
	 * Closes the stream if there is one; a failed close only prints its stack trace.
	 */
	private static void closeQuietly(InputStream in)
	{
		if (in == null)
			return;
		try
		{
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes the asset, closes the stream, and wraps the bitmap's nine-patch chunk in a
	 * NinePatchDrawable with an empty padding Rect. Returns without change if the asset cannot be
	 * opened.
	 */
	public void setViewBg_Point9Icon(Context context, View r, String bitmap)
	{
		InputStream in = null;
    	try
		{
    		in = context.getAssets().open(bitmap);
		}
		 catch (IOException e) 
		{
			e.printStackTrace();
			return;
        }
    	Bitmap btp = BitmapFactory.decodeStream(in);
    	closeQuietly(in);
        byte[] np = btp.getNinePatchChunk();
      

        NinePatch.isNinePatchChunk(np);
        r.setBackgroundDrawable(new NinePatchDrawable(btp, np, new Rect(), null));
	}
	/**
	 * Only acts on an ImageView; any other view, or null, is left as it is.
	 */
	public void setViewSrc(Context context, View r, String bitmap)
	{
		 if (r != null && r instanceof ImageView)
	        {
	        	Bitmap btp = getBitmapRes(context, bitmap);
	        	((ImageView)r).setImageBitmap(btp);
	        }
		 
	}
	/**
	 * Sets the asset as the background of any non-null view, stretched as a plain BitmapDrawable.
	 */
	public void setViewBg(Context context, View r, String bitmap)
	{
		  if (r != null)
	        {
	        	Bitmap btp = getBitmapRes(context, bitmap);
	        	r.setBackgroundDrawable(new BitmapDrawable(btp));
	        }
	}
	
	/**
	 * Removes ".xml" from the name before the lookup, so "pay_main.xml" and "pay_main" both
	 * resolve to the same layout id.
	 */
	public View inflate(Context context, String fileName, ViewGroup root, boolean attachToRoot){
		View ret = null;
		try 
		{
			// fileName names a layout in res/layout, since the build compiles no XML under assets.
			// Any failure returns null.
			XmlResourceParser parser = context.getResources().getLayout(context.getResources().getIdentifier(
					fileName.replace(".xml", ""), "layout", context.getPackageName()));
			ret = LayoutInflater.from(context).inflate(parser, root, attachToRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
