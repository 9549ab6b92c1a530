/*
 * Handles JPush broadcasts by action and by the "type" field of the push's extra JSON, logging
 * each intent's extras first. When a notification arrives, type "1" adds one to the stored notify
 * count and broadcasts a reload action. When a notification is opened, type "0" starts
 * AuthorizeEntranceActivity, type "1" takes one from the count and starts AuthorizeConfirmActicity
 * for the pushed order id, and type "3" shows a refusal toast. Registration and custom-message
 * actions are ignored.
 */
package com.zalrera.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torritix.entranceguard.entranceguard.AuthorizeEntranceActivity;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Bundle bundle = intent.getExtras();
		Log.d(TAG,
				"onReceive - " + intent.getAction() + ", extras: "
						+ printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			try {
				// A missing extra, bad JSON or a missing "type" lands in the catch, so the
				// broadcast is dropped after the stack trace is printed.
				String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject data = new JSONObject(json);
				String type = data.getString("type");

				if ("0".equals(type)) {

				} else if ("1".equals(type)) {
					// Type "1" counts one more unread booking to approve, and tells other
					// components to reload their data through this custom action.
					SharedPreferences sp = context.getSharedPreferences(EntranceGuardFileUtil.SP_NAME, Context.MODE_PRIVATE);
					sp.edit().putInt(EntranceGuardFileUtil.SP_KEY_NOTIFY_COUNT, sp.getInt(EntranceGuardFileUtil.SP_KEY_NOTIFY_COUNT, 0) + 1).commit();
					context.sendBroadcast(new Intent("com.torritix.ca_entranceguard.notifydoprget"));
				} else if ("3".equals(type)) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			try {
				String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject data = new JSONObject(json);
				String type = data.getString("type");

				if ("0".equals(type)) {

					Intent i = new Intent(context,
							AuthorizeEntranceActivity.class);
					// Needed because the receiver's context is not an activity, and starting an
					// activity from such a context requires a new task.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);

				} else if ("1".equals(type)) {

					SharedPreferences sp = context.getSharedPreferences(
							EntranceGuardFileUtil.SP_NAME,
							Context.MODE_PRIVATE);
					int count = sp.getInt(
							EntranceGuardFileUtil.SP_KEY_NOTIFY_COUNT, 0);
					// Floors the count at zero: 2 becomes 1, and 0 stays 0.
					if (count == 0)
						count = 0;
					else
						count--;
					sp.edit()
							.putInt(EntranceGuardFileUtil.SP_KEY_NOTIFY_COUNT,
									count).commit();
					// The order id sits under "txt", as in {"type":"1","txt":{"orderid":...}}.
					data = data.getJSONObject("txt");
					String orderid = data.getString("orderid");

					Intent i = new Intent(context,
							AuthorizeConfirmActicity.class);
					// Only the order id is passed, so the screen has no "data" extra and fetches
					// the booking itself.
					i.putExtra("orderid", orderid);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if ("3".equals(type)) {
					Toast.makeText(context, "授权被拒绝", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds one log string. The notification id key is read as an int and any other key as a
	 * string, which gives null for non-string values; entries follow each other with no separator.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
