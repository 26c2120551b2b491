/*
 * Downloads the text at a URL and returns it, or null on any failure. fetchText reads the stream
 * line by line as UTF-8 and appends "\n" after each line. The result therefore always ends with a
 * newline and uses "\n" line breaks whatever the source used.
 */
package com.fenmedex.opalyer.engine.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * URL文本读取工具类
 *
 * 打开URL并以UTF-8编码读取其文本内容。
 */
public class UrlTextReader {
    /**
     * 通过URL获取文本内容
     *
     * @param url 目标URL
     * @return 文本内容，失败返回null
     */
    public static String fetchText(String url) {
        InputStream stream = null;
        String result = null;
        try {
            // 建立连接并打开输入流
            URL target = new URL(url);
            stream = target.openStream();

            // 使用UTF-8编码读取文本内容
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            stream.close();
            result = sb.toString();
        } catch (Exception e) {
            // 异常时返回null
        } finally {
            // 确保输入流被关闭
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
