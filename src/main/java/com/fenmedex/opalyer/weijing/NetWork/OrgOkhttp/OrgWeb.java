/*
 * Static helpers that run blocking HTTP calls and turn JSON replies into DResult objects. The
 * getSyn and postSyn overloads build a request on the class's own client, execute it on the
 * calling thread and pass the Response to readResult, which parses only 2xx bodies and closes the
 * body in a finally. hashMap2UrlPs builds query or form strings and is also used by the WebFac
 * builders. downFile and uploadFile use the shared client from OKHttpGet instead.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp;

import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.OKHttpGet;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OrgWeb {
//客户端单例
    static OkHttpClient client =new OkHttpClient();
//同步

    public static DResult getSyn(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        return readResult(client.newCall(request).execute());
    }

    /** A 2xx body parsed as DResult, else null; the body is closed either way. */
    private static DResult readResult(Response response) {
        try {
            if (response.isSuccessful()) {
                return new Gson().fromJson(response.body().charStream(), DResult.class);
            }
        } finally {
            response.body().close();
        }

        return null;
    }

    public static DResult getSyn(String url, HashMap<String,String>  hashMap) throws Exception {

        String urlAll  = String.format("%s?%s",url,hashMap2UrlPs(hashMap,true));
        Request request = new Request.Builder()
                .url(urlAll)
                .build();
        return readResult(client.newCall(request).execute());
    }

    public static DResult postSyn(String url, HashMap<String,String>  hashMap) throws Exception {
        //设置请求内容
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON,hashMap2UrlPs(hashMap,true));
        Request request =
                new Request.Builder().url(url).post(body).build();//创建一个请求对象
        //发送请求获取响应
        return readResult(client.newCall(request).execute());
    }

    /**
     * Sends postData unchanged as a form-urlencoded body, so the caller must already have encoded
     * it.
     */
    public static DResult postSyn(String url, String postData) throws IOException {
        //设置请求内容
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON,postData);
        Request request =
                new Request.Builder().url(url).post(body).build();//创建一个请求对象

        //发送请求获取响应
        return readResult(client.newCall(request).execute());
    }

//拼接key和value

    public static String hashMap2UrlPs(HashMap<String,String>  hashMap,boolean isUrlEncode) throws Exception {
        // Joins entries as key=value with '&' in HashMap iteration order, which is unspecified.
        // Only values are encoded, in UTF-8, e.g. {q:"a b"} gives q=a+b; keys go in as they are.
        if(isUrlEncode){
            StringBuilder stringBuilder =new StringBuilder();
            int index =0;
            for(String key:hashMap.keySet()){
                if(index > 0){
                    stringBuilder.append("&");
                }
                stringBuilder.append(String.format("%s=%s",key, URLEncoder.encode((String)hashMap.get(key),"utf-8")));
                index++;
            }
            return new String(stringBuilder);
        }



        // Unencoded branch: values are inserted raw, so a null value appears as the text null.
        StringBuilder stringBuilder =new StringBuilder();
        int index =0;
        for(String key:hashMap.keySet()){
            if(index > 0){
                stringBuilder.append("&");
            }

            stringBuilder.append(String.format("%s=%s",key,hashMap.get(key)));
            index++;
        }
        return new String(stringBuilder);
    }


    /**
     * Loads the whole body into memory. The array is sized from Content-Length; a body without
     * one (chunked or compressed) is read whole by OkHttp instead.
     */
    public static byte[] downFile(String url) throws IOException {
        InputStream is = null;
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {

            //创建一个Call对象,参数就是Request请求对象
            Response response =
                    OKHttpGet.getInstance().getOkHttpClient().newCall(request).execute();
            //得到服务器返回的具体内容
            if (response.isSuccessful()) {
                byte[] bytes = null;


                // contentLength() is -1 when the length is unknown; bytes() then reads the whole
                // body and closes it.
                if (response.body().contentLength() < 0) {
                    return response.body().bytes();
                }
                //以流的形式返回
                bytes = new byte[(int) response.body().contentLength()];
                // Each chunk of up to 1024 bytes is copied into bytes at offset lent; e.g. reads
                // of 1024, 1024 and 500 fill offsets 0, 1024 and 2048 of a 2548-byte array. A body
                // longer than its Content-Length makes arraycopy throw, which the catch turns into
                // null.
                int len;
                // 需要注意此处调用read()方法读取到的是一个字节数组
                byte[]  buffer =  new byte[1024];
                int lent =0;
                is = response.body().byteStream();
                while ((len = is.read(buffer)) != -1) {
                    //把buffer拷贝到bytes，按已读长度偏移
                    System.arraycopy (buffer, 0 ,bytes, lent, len);
                    lent+=len;
                }
                is.close();
                return bytes;
            }
            response.body().close();
            // A non-2xx status closes the body and returns null, as any exception below does.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            //关闭资源
            if (is != null) {
                is.close();
            }
        }
    }



    /**
     * Returns true only when the POST of the raw bytes gets a 2xx status. Only IOException is
     * caught, so a reply Gson cannot parse throws out of the method.
     */
    public static boolean  uploadFile(String url, byte[] bytes){
        boolean is =false;
        try {
            RequestBody body = RequestBody.create(OrgWebUtility.MEDIA_TYPE_JSON,bytes);
         Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Content-Length", String.valueOf(bytes.length))
                    .url(url).post(body).build();

            //发送请求获取响应
            Response response = OKHttpGet.getInstance().getOkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
               DResult dResult = new Gson().fromJson(response.body().charStream(), DResult.class);
                is =true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
      return  is;
    }





    /**
     * Form-urlencoded with a UTF-8 charset, despite the name; used by both postSyn overloads.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
}
