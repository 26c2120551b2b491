/*
 * One request parameter as a name and value pair, joined as name=value by getValues with no
 * encoding.
 */
package com.fenmedex.opalyer.weijing.NetWork.Data;

/**
 * Function : 网络请求的基本的数据
 */

public class DParamValue {
    public String param;
    public String value;

    public DParamValue() {
        param = "";
        value = "";
    }

    public DParamValue(String param, String value) {
        this.param = param;
        this.value = value;
    }

    public String getValues() {
        return param + "=" + value;
    }

    /**
     * Splits on every '=': "a=b" gives a and b, and "a" or "a=" gives a with an empty value.
     * "a=b=c" also keeps a with an empty value. A null input is caught and leaves both fields
     * null.
     */
    public DParamValue(String strHash) {
        try {
            String[] indexStr = strHash.split("=");
            if (indexStr.length == 2) {
                param = indexStr[0];
                value = indexStr[1];
            } else {
                param = indexStr[0];
                value = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
