/*
 * Supplies the start-screen bitmap for a game through one reused StartImage. loadBitmap tries a
 * bundled asset first, then a cached file at cachePath, then a download from downloadUrl, scaling
 * the result with BitmapScaler.
 */
package com.fenmedex.opalyer.engine.oplayer;

import android.graphics.Bitmap;

import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWeb;
import com.fenmedex.opalyer.weijing.util.image.BitmapScaler;

import app.engine.core.BitmapUtils;

public class StartImage {
    public int index;
    public String cachePath;
    public String downloadUrl;
    
    private StartImage(){}
    static public StartImage instance;

    private void setParams(int index, String path, String url){
        this.index = index;
        this.cachePath = path;
        this.downloadUrl = url;
    }
    /**
     * Every call overwrites the single instance's fields, so a reference kept from an earlier call
     * sees the new index, path and URL.
     */
    static public StartImage obtain(int index, String path, String url)
    {
        if(instance == null)
            instance = new StartImage();

        instance.setParams(index, path, url);
        return instance;
    }

    public Bitmap loadBitmap(){
        Bitmap ret = null;
        ret = BitmapUtils.loadAsset("system/game_start.jpg");
        ret = BitmapScaler.scale(MyApplication.appContext, ret, 0.1f, 100000.0f);
        // The file and network fallbacks run only when the asset path yields null.
        if( ret==null )
        {
            ret = ImageUtils.loadFileBitmap(this.cachePath,null);
            //如果本地没有有图片（第一次进图）
            if(ret == null){
                try{
                    byte[] res= OrgWeb.downFile(this.downloadUrl);
                    ret = BitmapUtils.decodeBytes(res);
                    if(ret == null){
                        // An undecodable download gives a 10×10 empty bitmap, which is returned
                        // without being cached.
                        return BitmapUtils.createEmpty(10, 10);
                    }
                }catch (Exception e){
                    e.printStackTrace();

                }
            //首次缩小一下图片
            ret = BitmapScaler.scale(MyApplication.appContext, ret, 0.1f, 100000.0f);
            BitmapUtils.saveToFile(this.cachePath+"guess", ret, Bitmap.CompressFormat.PNG);
            }
        }
        return ret;
    }
}
