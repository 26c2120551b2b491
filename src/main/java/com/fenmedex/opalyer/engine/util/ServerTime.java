/*
 * Fetches the current time from the app's web API with a synchronous GET and returns one integer
 * field of it. The field code selects year, month, day, weekday, hour, minute, second or the
 * timestamp. On no network, no response, a status other than "1", an unknown code or any parse
 * error, the result is 0. A 0 returned this way cannot be told apart from a real value such as
 * minute 0. The calling thread waits for the request to finish.
 */
package com.fenmedex.opalyer.engine.util;

import android.text.TextUtils;

import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器时间工具类
 *
 * 通过HTTP请求从服务器获取当前时间，并解析出
 * 年、月、日、时、分、秒、星期、时间戳等字段。
 */
public class ServerTime {
    /**
     * 从服务器获取时间中的指定字段
     *
     * @param field 字段标识：0=年, 1=月, 2=日, 3=周几, 4=时, 5=分, 6=秒, 7=时间戳
     * @return 对应的时间值，网络不可用或解析失败时返回0
     */
    public static int getServerTime(int field) {
        int result = 0;
        // 检查网络是否可用
        if (!com.fenmedex.opalyer.weijing.util.common.NetworkUtil.isConnected(
                MyApplication.appContext)) {
            return result;
        }
        // 构建请求参数
        OrgHasnMap params = new OrgHasnMap()
                .put("action", "get_server_time")
                .put("uid", MyApplication.appUtility.login.uid)
                .put("token", MyApplication.appUtility.login.token);
        try {
            // 发起GET请求获取服务器时间
            String response = new DefaultHttp()
                    .createGet()
                    .url(MyApplication.webConfig.api_base_new)
                    .setParam(params.getHashMap())
                    .setTimeout(5000)
                    .getResultSynBeString();
            if (response == null) {
                return result;
            }
            JSONObject json = new JSONObject(response);
            // 校验响应状态
            if (!json.getString("status").equals("1")) {
                return result;
            }
            // 根据字段类型提取对应时间信息
            switch (field) {
                case 0:
                    result = getTimeField("year", json);
                    break;
                case 1:
                    result = getTimeField("month", json);
                    break;
                case 2:
                    result = getTimeField("day", json);
                    break;
                case 3:
                    result = getTimeField("week", json);
                    break;
                case 4:
                    result = getTimeField("hour", json);
                    break;
                case 5:
                    result = getTimeField("minute", json);
                    break;
                case 6:
                    result = getTimeField("second", json);
                    break;
                case 7:
                    result = getTimestamp(json);
                    break;
                // Any code outside 0 to 7 leaves the result at 0.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从JSON响应中提取指定字段的时间值
     *
     * @param key    JSON data子对象中的字段名
     * @param json   服务器返回的JSON对象
     * @return 解析出的整数值，解析失败返回0
     */
    public static int getTimeField(String key, JSONObject json) {
        int value = 0;
        try {
            JSONObject data = json.getJSONObject("data");
            String fieldValue = data.getString(key);
            // Only strings made of digits are parsed, so values like "-1" or "08:30" give 0. "08"
            // parses to 8, and a digit string too large for an int throws and is caught, giving 0.
            if (TextUtils.isDigitsOnly(fieldValue)) {
                value = Integer.valueOf(fieldValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 从JSON响应中提取时间戳
     *
     * @param json 服务器返回的JSON对象
     * @return 时间戳整数值，解析失败返回0
     */
    public static int getTimestamp(JSONObject json) {
        int value = 0;
        try {
            // Reads the key exactly as spelled here; a missing key or a non-numeric value gives 0.
            value = json.getJSONObject("data").getInt("timestramp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
