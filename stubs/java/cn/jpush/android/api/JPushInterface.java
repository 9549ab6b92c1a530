package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

/**
 * Stand-in for the push service's client (cn.jpush.android.api.JPushInterface), which can't be had
 * here. It keeps the alias the app registers and, in place of the push server, hands a
 * message addressed to that alias to the app as the broadcast its receiver listens for.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA_EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.EXTRA_NOTIFICATION_ID";
	/** The category the app's receiver filters on. */
	private static final String CATEGORY = "com.torritix.ca_entranceguard";

	private static String alias;
	private static int lastNotificationId;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** Page statistics: nothing to count here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Keeps the alias and reports success (0) to the callback, when one is given. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		// Answers 0 at once, on the caller's thread; the real client answers later, once the
		// server has set the alias.
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	/**
	 * Delivers a push addressed to an alias, as the push service does: when the alias is the one the
	 * app registered, the app gets the broadcast (action, e.g. ACTION_NOTIFICATION_RECEIVED or
	 * ACTION_NOTIFICATION_OPENED) carrying the message's extra JSON and a notification id.
	 *
	 * @return whether the alias was registered here, i.e. whether the broadcast was sent
	 */
	public static synchronized boolean deliver(Context context, String alias, String action, String extraJson) {
		if (alias == null || !alias.equals(JPushInterface.alias)) {
			return false;
		}
		Intent intent = new Intent(action);
		intent.addCategory(CATEGORY);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extraJson);
		intent.putExtra(EXTRA_NOTIFICATION_ID, ++lastNotificationId);
		context.sendBroadcast(intent);
		return true;
	}
}
