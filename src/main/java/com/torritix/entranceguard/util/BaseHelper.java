package com.torritix.entranceguard.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the payment: the order as JSON, the platform's answer as a JSONObject and a plain
 * message dialog.
 */
public class BaseHelper {

	/**
	 * The object's fields as a JSON object, keyed by their names.
	 */
	public static String toJSONString(Object obj) {
		// Gson writes the fields by their names.
		return new Gson().toJson(obj);
	}

	/**
	 * The JSON object the string holds, or an empty one when it holds none.
	 */
	public static JSONObject string2JSON(String str) {
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			// Input that does not parse gives an empty object, so callers get defaults from opt
			// calls rather than an exception.
			return new JSONObject();
		}
	}

	/**
	 * With a null listener the OK button only closes the dialog.
	 */
	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(strTitle).setMessage(strText)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
