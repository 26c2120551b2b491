// Stand-in for the TV pay middleware's billing service (com.alnofen.middleware.thirdpartypay),
// which is not available. Billing is not rebuilt: orders are kept in memory, the QR code carries
// the order's own data, and no order is ever paid - a status poll answers WAIT_BUYER_PAY, and
// PAY_TIMEOUT once the order is older than ORDER_LIFETIME_MS. The field fault (or the system property
// thirdpartypay.fault) makes it answer as a failing service would: "network" (-200) or "timeout" (512)
// to every request, or "failure": each order's status is PAY_FAILED.
package com.alnofen.middleware.thirdpartypay;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Answers the pay requests on the main thread, a moment after they are made, as the service
 * would: the pay methods, order creation, order detail and order status polling.
 */
public class PayHandlerManager {

	public static final int ERROR_BAD_REQUEST = 413;
	public static final int ERROR_NO_ORDER = 501;
	public static final int ERROR_NETWORK = -200;
	public static final int ERROR_TIMEOUT = 512;

	/** null, "network", "timeout" or "failure": see the top of this file. */
	public static volatile String fault = System.getProperty("thirdpartypay.fault");

	static final long ANSWER_DELAY_MS = 300;
	static final long POLL_INTERVAL_MS = 3000;
	static final long ORDER_LIFETIME_MS = 15 * 60 * 1000;

	/** The methods offered: pay method number and name. */
	private static final String[][] METHODS = {
			{"upay_alipay", "支付宝"},
			{"upay_alipay_yun", "支付宝TV"},
			{"upay_wechat", "微信"}};

	/** Orders by order number. */
	static final Map<String, Order> ORDERS = new HashMap<String, Order>();
	private static int sOrderCount;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Runnable> mPolls = new HashMap<String, Runnable>();

	static class Order {
		String orderNo;
		String payMethodNo;
		String sourceOrderNo;
		String goodsNo;
		String goodsName;
		String price;
		long createdAt;
		String status = "WAIT_BUYER_PAY";
	}

	public void getPayChannel(String merchantId, final HeliosThirdpartyPayCallback callback) {
		if (faulted(callback)) {
			return;
		}
		if (merchantId == null || merchantId.length() == 0) {
			error(callback, ERROR_BAD_REQUEST, "merchantId is empty");
			return;
		}
		try {
			JSONArray payment = new JSONArray();
			for (String[] method : METHODS) {
				JSONObject item = new JSONObject();
				item.put("payMethodNo", method[0]);
				item.put("payMethodName", method[1]);
				item.put("imgUrl", "");
				payment.put(item);
			}
			JSONObject root = ok();
			root.put("payment", payment);
			result(callback, root);
		} catch (JSONException e) {
			error(callback, ERROR_BAD_REQUEST, e.getMessage());
		}
	}

	/**
	 * Creates an unpaid order for the merchant's order orderNo of the goods orderSourceId, paid by
	 * channelPayMethodNo; price is in fen and must be a whole number above 0.
	 */
	public void createOrder(String merchantId, String merchantSource, String orderSource, String orderSourceId,
			String orderNo, String price, String commodityShowName, String channelPayMethodNo,
			HeliosThirdpartyPayCallback callback) {
		if (faulted(callback)) {
			return;
		}
		if (merchantId == null || merchantId.length() == 0) {
			error(callback, ERROR_BAD_REQUEST, "merchantId is empty");
			return;
		}
		if (!isMethod(channelPayMethodNo)) {
			error(callback, ERROR_BAD_REQUEST, "unknown pay method " + channelPayMethodNo);
			return;
		}
		long fen;
		try {
			fen = Long.parseLong(price);
		} catch (NumberFormatException e) {
			fen = 0;
		}
		if (fen <= 0) {
			error(callback, ERROR_BAD_REQUEST, "bad price " + price);
			return;
		}
		Order order = new Order();
		synchronized (ORDERS) {
			order.orderNo = "HP" + System.currentTimeMillis() + "-" + (++sOrderCount);
			ORDERS.put(order.orderNo, order);
		}
		order.payMethodNo = channelPayMethodNo;
		order.sourceOrderNo = orderNo;
		order.goodsNo = orderSourceId;
		order.goodsName = commodityShowName;
		order.price = String.valueOf(fen);
		order.createdAt = System.currentTimeMillis();
		try {
			JSONObject root = ok();
			root.put("orderNo", order.orderNo);
			root.put("data", "upay://pay?method=" + order.payMethodNo + "&order=" + order.orderNo
					+ "&amount=" + order.price);
			result(callback, root);
		} catch (JSONException e) {
			error(callback, ERROR_BAD_REQUEST, e.getMessage());
		}
	}

	public void getOrderDetail(String orderNo, HeliosThirdpartyPayCallback callback) {
		if (faulted(callback)) {
			return;
		}
		Order order = find(orderNo);
		if (order == null) {
			error(callback, ERROR_NO_ORDER, "no order " + orderNo);
			return;
		}
		try {
			JSONObject info = new JSONObject();
			info.put("orderNo", order.orderNo);
			info.put("sourceOrderNo", order.sourceOrderNo);
			info.put("payMethodNo", order.payMethodNo);
			info.put("price", order.price);
			info.put("order_status", statusOf(order));
			JSONObject root = ok();
			root.put("info", info);
			result(callback, root);
		} catch (JSONException e) {
			error(callback, ERROR_BAD_REQUEST, e.getMessage());
		}
	}

	/** Answers the order's status now and every POLL_INTERVAL_MS until stopGetOrderStatus. */
	public void getOrderStatus(final String orderNo, final HeliosThirdpartyPayCallback callback) {
		stopGetOrderStatus(orderNo, null);
		Runnable poll = new Runnable() {
			@Override
			public void run() {
				answerStatus(orderNo, callback);
				synchronized (mPolls) {
					// The answer may have stopped this poll.
					if (mPolls.get(orderNo) == this) {
						mHandler.postDelayed(this, POLL_INTERVAL_MS);
					}
				}
			}
		};
		synchronized (mPolls) {
			mPolls.put(orderNo, poll);
		}
		mHandler.postDelayed(poll, ANSWER_DELAY_MS);
	}

	public void stopGetOrderStatus(String orderNo, HeliosThirdpartyPayCallback callback) {
		Runnable poll;
		synchronized (mPolls) {
			poll = mPolls.remove(orderNo);
		}
		if (poll != null) {
			mHandler.removeCallbacks(poll);
		}
	}

	void stopAll() {
		synchronized (mPolls) {
			for (Iterator<Runnable> it = mPolls.values().iterator(); it.hasNext();) {
				mHandler.removeCallbacks(it.next());
				it.remove();
			}
		}
	}

	private void answerStatus(String orderNo, HeliosThirdpartyPayCallback callback) {
		if ("network".equals(fault) || "timeout".equals(fault)) {
			callback.onError("network".equals(fault) ? ERROR_NETWORK : ERROR_TIMEOUT, fault);
			return;
		}
		Order order = find(orderNo);
		if (order == null) {
			callback.onError(ERROR_NO_ORDER, "no order " + orderNo);
			return;
		}
		try {
			JSONObject product = new JSONObject();
			product.put("code", order.goodsNo);
			product.put("name", order.goodsName);
			JSONArray products = new JSONArray();
			products.put(product);
			JSONObject info = new JSONObject();
			info.put("order_status", statusOf(order));
			info.put("products", products);
			JSONObject root = ok();
			root.put("info", info);
			callback.onResult(root.toString());
		} catch (JSONException e) {
			callback.onError(ERROR_BAD_REQUEST, e.getMessage());
		}
	}

	private static String statusOf(Order order) {
		if ("failure".equals(fault) && "WAIT_BUYER_PAY".equals(order.status)) {
			order.status = "PAY_FAILED";
		}
		if ("WAIT_BUYER_PAY".equals(order.status)
				&& System.currentTimeMillis() - order.createdAt > ORDER_LIFETIME_MS) {
			order.status = "PAY_TIMEOUT";
		}
		return order.status;
	}

	private static boolean isMethod(String payMethodNo) {
		for (String[] method : METHODS) {
			if (method[0].equalsIgnoreCase(payMethodNo)) {
				return true;
			}
		}
		return false;
	}

	private static Order find(String orderNo) {
		synchronized (ORDERS) {
			return orderNo == null ? null : ORDERS.get(orderNo);
		}
	}

	private static JSONObject ok() throws JSONException {
		JSONObject root = new JSONObject();
		root.put("status", "200");
		root.put("msg", "ok");
		return root;
	}

	/** Answers with the fault's error, if one is set that fails every request. */
	private boolean faulted(HeliosThirdpartyPayCallback callback) {
		String now = fault;
		if ("network".equals(now) || "timeout".equals(now)) {
			error(callback, "network".equals(now) ? ERROR_NETWORK : ERROR_TIMEOUT, now);
			return true;
		}
		return false;
	}

	private void result(final HeliosThirdpartyPayCallback callback, final JSONObject answer) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onResult(answer.toString());
			}
		}, ANSWER_DELAY_MS);
	}

	private void error(final HeliosThirdpartyPayCallback callback, final int code, final String msg) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onError(code, msg);
			}
		}, ANSWER_DELAY_MS);
	}
}
