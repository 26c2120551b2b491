package com.alnofen.pay.utils;

import android.view.KeyEvent;

/**
 * Constants of the pay SDK: pay method numbers, key mapping, texts and colours.
 */
public class PayDefine {

	private PayDefine() {
	}

	/**
	 * Pay method numbers, as the pay middleware lists them in payment[].payMethodNo. The Alipay
	 * numbers contain "ali", which picks the Alipay logo.
	 */
	public static class PayMethod {
		public static final String UPAY_ALIPAY_NOYUN = "upay_alipay";
		public static final String UPAY_ALIPAY_YUN = "upay_alipay_yun";
		public static final String UPAY_WECHAT = "upay_wechat";
	}

	public static class KeyCode {
		/** The remote's OK keys count as ENTER; other keys keep their code. */
		public static int getKeyCode(KeyEvent event) {
			int code = event.getKeyCode();
			if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER) {
				return KeyEvent.KEYCODE_ENTER;
			}
			return code;
		}
	}

	public static class PaySdkString {
		public static final String text_payment_loading_generate = "正在生成订单，请稍候…";
		public static final String text_payment_loading_obtain = "正在获取支付方式，请稍候…";
		public static final String text_payment_loading_inquiry = "正在查询支付结果，请稍候…";
		public static final String text_payment_loading_requestqrcode = "正在生成支付二维码…";
		public static final String text_payment_qrcode_alipay = "请使用支付宝扫描二维码完成支付";
		public static final String text_payment_qrcode_wechat = "请使用微信扫描二维码完成支付";
		public static final String text_payment_result_hint_failure = "支付失败";
		public static final String payment_exception_dont_leave_me = "确定要离开支付页面吗？";
		public static final String payment_exception_btn_ok = "确定";
		public static final String payment_exception_btn_cancle = "取消";
		public static final String payment_exception_btn_retry = "重试";
		public static final String payment_exception_btn_back = "返回";
		public static final String payment_exception_pay_timeout = "支付超时，请重新下单";
		public static final String payment_exception_system_fail = "系统错误";
		public static final String payment_exception_server_error = "服务器异常，请稍后重试";
		public static final String payment_exception_get_data_fail = "获取数据失败";
		public static final String payment_exception_network_disconnect = "网络连接已断开，请检查网络设置";
		public static final String payment_exception_pay_fail = "本次支付未成功，您可以重试或更换支付方式";
		public static final String payment_exception_pay_change = "更换支付方式";
	}

	public static class PaySdkColor {
		/** Alipay blue and WeChat green, behind the white method name. */
		public static final int color_ali_pay_bg = 0xFF1677FF;
		public static final int color_wechat_pay_bg = 0xFF07A33A;
	}
}
