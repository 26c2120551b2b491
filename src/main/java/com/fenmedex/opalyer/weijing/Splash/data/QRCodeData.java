/*
 * Two public string fields, both starting empty rather than null.
 */
package com.fenmedex.opalyer.weijing.Splash.data;

/**
 * 弹窗二维码相关信息
 */

public class QRCodeData {
    public String is_show = "";
    public String pic_path = "";
}
