/*
 * Holds the application context and a Handler in static fields. init also configures the image
 * loader and initialises the account manager and GlobalBroadcast with that context. RequestTask
 * posts its results to the stored handler, so nothing is posted until init has run.
 */
package com.utility.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.alnofen.middleware.base.account.HeliosAccountManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utility.broadcast.GlobalBroadcast;

public final class CommonContext {
	
	private static Handler handler = null;
	private static Context context = null;
	
	public static Context getContext(){
		return CommonContext.context;
	}
	public static Handler getHandler(){
		return CommonContext.handler;
	}
	
	/**
	 * 服务注册
	 * @param context
	 * @param handler
	 */
	public static void init(Context context,Handler handler){
		CommonContext.context =context;
		CommonContext.handler = handler;

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 10))
				.defaultDisplayImageOptions(builder.build()).discCacheSize(100 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
		
		HeliosAccountManager.getInstance(CommonContext.context).init();
		GlobalBroadcast.init(CommonContext.context);
	}
	
	/**
	 * Clears only these two fields; GlobalBroadcast keeps the context that init passed to it.
	 */
	public static void unInit(){
		handler = null;
		context = null;
	}
}
