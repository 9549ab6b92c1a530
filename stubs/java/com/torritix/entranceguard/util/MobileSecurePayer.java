package com.torritix.entranceguard.util;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the payment platform's client (MobileSecurePayer), which can't be had here. It
 * answers unpaid (ret_code "9999") unless a test's own call has set it to answer paid; when paid it
 * first posts the platform's payment notice to the order's notify_url, as the platform would, so
 * the server marks the order paid, then answers ret_code "0000".
 */
public class MobileSecurePayer {

	private static final String TAG = "MobileSecurePayer";
	private static volatile boolean answerPaid = false;

	/** For tests only: whether the next payments are made (true) or left unpaid (false, the default). */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Pays the order in payInfo (JSON with oid_partner, no_order, dt_order, money_order, notify_url,
	 * ...) and posts the result JSON {ret_code, ret_msg} to handler as message what.
	 */
	public void pay(final String payInfo, final Handler handler, final int what, Activity activity, boolean isTest) {
		if (!answerPaid) {
			handler.obtainMessage(what, result("9999", "未支付")).sendToTarget();
			return;
		}
		new Thread() {
			public void run() {
				try {
					JSONObject order = new JSONObject(payInfo);
					JSONObject notice = new JSONObject();
					notice.put("oid_partner", order.optString("oid_partner"));
					notice.put("no_order", order.optString("no_order"));
					notice.put("dt_order", order.optString("dt_order"));
					notice.put("money_order", order.optString("money_order"));
					notice.put("result_pay", "SUCCESS");
					HttpURLConnection conn = (HttpURLConnection) new URL(order.getString("notify_url")).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
					OutputStream os = conn.getOutputStream();
					os.write(notice.toString().getBytes("UTF-8"));
					os.close();
					Log.i(TAG, "notify_url answered " + conn.getResponseCode());
					conn.disconnect();
					handler.obtainMessage(what, result("0000", "交易成功")).sendToTarget();
				} catch (Exception e) {
					Log.e(TAG, "payment notice failed", e);
					handler.obtainMessage(what, result("9998", "支付失败")).sendToTarget();
				}
			}
		}.start();
	}

	private static String result(String code, String msg) {
		try {
			return new JSONObject().put("ret_code", code).put("ret_msg", msg).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
