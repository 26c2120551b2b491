/*
 * Keeps response text in files on external storage so requests can still be answered offline. Each
 * key, usually a full request URL, is hashed with HashUtil.md5 and suffixed with FILE_EX to name a
 * file under OK_CACHE_PATH. setCache writes that file in the background while getCache reads it on
 * the calling thread, so a read right after a write may find the old file or no file.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.Cache;

import android.os.Environment;

import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.common.FileCleaner;
import com.fenmedex.opalyer.weijing.util.common.HashUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OkHttpCache {
    //OkHTTP本地Cache
    public static final String OK_CACHE_PATH = Environment.getExternalStorageDirectory()+"/AvgOrange/httpcache/";

    public static final String FILE_EX = "_o";
    public static final int MAX_CACHE_TIME =60*60*24*7;
   private static String TAG = "OkHttpCache";

    /**
     * Returns the cached text for the key, or an empty string when no file exists or reading
     * throws; callers treat empty as a miss.
     */
    public static String getCache(String source){
        String context ="";
        try {
            String fileName = HashUtil.md5( source) +FILE_EX;

            String  path =   OK_CACHE_PATH+fileName;
          if(FileCleaner.exists(path)){
                  //读文件
                  BinaryReader binaryReader = new BinaryReader(path);
                  context = binaryReader.readString();
                  Logger2.debug(TAG,context);

          }
            return context;
        } catch (Exception e) {
            e.printStackTrace();
            context = "";
        }
        return context;
    }

    /**
     * Returns at once; hashing, deleting any older file and writing run on an RxJava io thread, so
     * the surrounding try only catches errors raised while the chain is set up.
     */
    public static void setCache(final String key,String context){

        try {
            Observable.just(context).map(new Func1<String, String>() {
                @Override
                public String call(String s) {
                    String fileName = HashUtil.md5( key) +FILE_EX;

                    String  path =   OK_CACHE_PATH+fileName;
                    //先判断文件是否存在 存在删除

                    if(FileCleaner.exists(path)){

                        FileCleaner.delete(path);
                    }
                    ArrayList<Byte> list=new ArrayList<>();
                    BinaryReader.appendString(s,list);
                    BinaryReader.saveToFile(path,list);

                    return path;
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    Logger2.debug(TAG,"setCache success"+s+"_context:"+s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public  static void  clearCache(){
        FileCleaner.delete(OK_CACHE_PATH);

    }

}
