/*
 * Base activity that, on creation, obtains the shared manager in SIM mode and registers itself
 * with it, and unregisters on destroy. On each resume it broadcasts ACTION_CHANGE_MODE if the
 * manager's Bluetooth connection reports it is not connected.
 */
package com.mirotra.operator.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mirotra.operator.manager.MiroTraManager;
import com.fenrinia.bluetooth43.GlobalConfig;

/**
 * 所有activity的基类，恢复时如蓝牙未连接则发送切换模式的广播
 * 
 */
public class BaseActivity extends Activity {
	protected MiroTraManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing true resets the manager's static SIM flag on every activity creation, even when
		// the singleton already exists.
		manager = MiroTraManager.getInstance(getApplicationContext(), true);
		registeActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisteActivity();
	}

	protected void registeActivity() {
		manager.registeActivity(this);
	}

	protected void unregisteActivity() {
		manager.unregisteActivity(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (!manager.bConn.isConnect) {
			Log.i("发送常驻接受的广播", "ACTION_CHANGE_MODE");
			sendBroadcast(new Intent(GlobalConfig.ACTION_CHANGE_MODE));
		}
	}

	/**
	 * 子类覆盖以处理从蓝牙页面传递过来的参数
	 * 
	 * @param data
	 */
	public void bluetoothReturn(Intent data) {
	}
}
