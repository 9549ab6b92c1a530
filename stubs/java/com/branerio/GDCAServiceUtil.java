package com.branerio;

/**
 * Stand-in for the bridge to the separate GDCA service app, which is not installed here. That app
 * keeps the global preferences (the device type among them) and holds the binding to the device.
 * With no such app, no preference has been set, so a lookup answers the caller's default, and there
 * is no binding to drop.
 */
public class GDCAServiceUtil {

	public static int getGlobePreferencesInt(String key, int defValue) {
		return defValue;
	}

	public static void unbindGDCAService() {
	}
}
