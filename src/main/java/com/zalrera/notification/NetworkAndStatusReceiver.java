/*
 * Returns at once for FLASH_ACTION broadcasts; for any other action it looks up
 * ConnectivityManager and reads the active network info without keeping it. WIFI and ANY are
 * public string constants.
 */
package com.zalrera.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkAndStatusReceiver extends BroadcastReceiver {
    public static final String WIFI = "Wi-Fi";
    public static final String ANY = "Any";
    public static final String FLASH_ACTION = "com.torritix.entranceguard.flashStatus";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (FLASH_ACTION.equals(action))
            return;
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connMgr.getActiveNetworkInfo();
    }
}
