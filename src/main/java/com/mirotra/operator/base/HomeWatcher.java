package com.mirotra.operator.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Watches the Home key through the system-dialog close broadcast ("homekey" / "recentapps").
 */
public class HomeWatcher {
	private static HomeWatcher watcher;
	private OnHomePressedListener listener;
	private boolean watching;

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			if (listener == null || reason == null) {
				return;
			}
			if (reason.equals("homekey")) {
				listener.onHomePressed();
			} else if (reason.equals("recentapps")) {
				listener.onHomeLongPressed();
			}
		}
	};

	public static HomeWatcher getInstance(Context context) {
		if (watcher == null) {
			watcher = new HomeWatcher();
		}
		return watcher;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public void startWatch(Context context) {
		if (!watching) {
			// The system's broadcast reaches a receiver that other apps don't.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
			watching = true;
		}
	}

	public void stopWatch(Context context) {
		if (watching) {
			context.unregisterReceiver(receiver);
			watching = false;
		}
	}
}
