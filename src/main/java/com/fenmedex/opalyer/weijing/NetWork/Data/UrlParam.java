/*
 * Builds and flattens request query parameters. getBaseUrlInfo produces the common pairs, and
 * ValuseToHash parses an a=b&c=d string into pairs. sorthash orders a list by name and
 * getHashValues joins it back, so sorting and then joining gives the same string whatever the
 * insertion order. getMiS and EncrySign derive short strings from a timestamp or from text.
 */
package com.fenmedex.opalyer.weijing.NetWork.Data;

import com.fenmedex.opalyer.weijing.Root.ByteEncoder;
import com.fenmedex.opalyer.weijing.util.common.DeviceUtil;
import com.fenmedex.opalyer.weijing.util.common.HashUtil;
import com.fenmedex.opalyer.weijing.utils.common.SystemInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Function : 基础的url包装
 */

public class UrlParam {
    public static final String ANDROID_MD5_END = "YOUR_ANDROID_MD5_END";
    public static final String ANDROID_CUR_VER = "android__cur_ver";
    public static final String APPShopID        = "11";

    public static final String TOKEN_KEY         = "token";
    public static final String SKEY_KEY          = "skey";
    public static final String ACTION_KEY        = "action";
    public static final String TS_KEY            = "ts";
    public static final String SYSTEM_VERSION_KEY = "sv";
    public static final String NT_KEY            = "nt";
    public static final String UTF_8_KEY         = "UTF-8";
    public static final String DEVICE_CODE_KEY = "device_code";
    public static final String DEVICE = "device";
    public static final String OS = "os";
    public static final String PAGE = "page";
    public static final String CHANNEL      = "channel";
    public static final String AUTH_KEY     = "auth";
    public static final String MARKET = "market";
    public static final String VM = "vm";
    public static final String PLAT_TYPE = "plat_type";

    public UrlParam() {

    }

    /**
     * Returns seven pairs in a fixed, unsorted order: device_code, sv, an always-empty nt, then
     * token, skey, action and ts. A null ts becomes the text "null".
     */
    public static List<DParamValue> getBaseUrlInfo(String token, String skey, String action, Long ts) {
        List<DParamValue> list = new ArrayList<>();
        list.add(new DParamValue(DEVICE_CODE_KEY, DeviceUtil.getDeviceCode()));
        list.add(new DParamValue(SYSTEM_VERSION_KEY, SystemInfo.getSystemVersion()));
        list.add(new DParamValue(NT_KEY, ""));
        list.add(new DParamValue(TOKEN_KEY, token));
        list.add(new DParamValue(SKEY_KEY, skey));
        list.add(new DParamValue(ACTION_KEY, action));
        String tsString = String.valueOf(ts);
        list.add(new DParamValue(TS_KEY, tsString));
        return list;
    }

    public static String getMiS(Long timestamp) {
        String mSign = HashUtil.md5(String.valueOf(timestamp).getBytes());
        Random rand = new Random();
        // nextInt needs a positive bound, so the hash string must be longer than 10 characters.
        // The start offset falls below length minus 10.
        int s = rand.nextInt(mSign.length() - 10);
        // Takes 3 or 4 characters from that offset, so repeated calls can return different slices.
        // For a 32-character hash the start lies in 0..21.
        String e_mis = mSign.substring(s, s + 3 + rand.nextInt(2));
        return e_mis;
    }


    //URL编码
    public static String EncrySign(String signString) {
        // Returned unchanged when encoding throws, so callers get an empty string rather than an
        // exception.
        String result = "";
        try {
            String enStr = ByteEncoder.encode(signString.getBytes());
            result = URLEncoder.encode(enStr, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //把 a=b&c=d 形式的字符串拆成参数列表，失败时返回null
    public static List<DParamValue> ValuseToHash(String s) {
        List<DParamValue> lst = null;
        try {
            List<DParamValue> tempList = new ArrayList<>();
            // An empty input still splits into one piece, giving a single pair with an empty name.
            // A null input lands in the catch and the method returns null.
            String[] arStr = s.split("&");
            if (arStr.length > 0) {
                for (int i = 0; i < arStr.length; i++) {
                    tempList.add(new DParamValue(arStr[i]));
                }
                lst = tempList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    //名称按字母顺序排序
    public static <T> void sorthash(List<DParamValue> lst) {
        // Sorts in place with String.compareTo, which is case-sensitive, so "Z" comes before "a".
        // A null name throws.
        Collections.sort(lst, new Comparator<DParamValue>() {
            @Override
            public int compare(DParamValue paramValue, DParamValue t1) {
                return paramValue.param.compareTo(t1.param);
            }
        });
    }

    /**
     * Joins pairs with '&': (a,1),(b,2) gives "a=1&b=2", and an empty list gives "".
     */
    public static String getHashValues(List<DParamValue> lstDParamValuel) {
        int len = lstDParamValuel.size();
        String tempStr = "";
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                tempStr += "&" + lstDParamValuel.get(i).getValues();
            } else {
                tempStr += lstDParamValuel.get(i).getValues();
            }
        }

        return tempStr;
    }
}
