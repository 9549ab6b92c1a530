/*
 * Holds shared constants, namely the preference and JSON keys, broadcast extra and action names,
 * and Bluetooth state codes, plus one helper that registers a receiver meant only for this app's
 * broadcasts. On Android 13 and later it passes the not-exported flag. On earlier versions it
 * requires senders to hold a permission named after the package.
 */
package com.fenrinia.bluetooth43;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 掌上公交常量类
 */
public class GlobalConfig {
	
	//交易的凭证
	public static final String PAIR_KEY = "pair_key";
	public static final String RETURN_DATA = "net_key";
	
	//保存在sharedpreferences的key值
    public static final String SAVE_KEY_CARDNO = "cardno";
    /**
     * FileOperation uses these three keys as the public-file fields.
     */
    public static final String SAVE_KEY_VERIFY_CODE = "verify_code";
    public static final String SAVE_KEY_ADDRESS = "address";
    
   //蓝牙返回数据
    public static final String EXTRA_RECEIVE_DATA = "receiveData";
    
	public static final int BLUETOOTH_STATE_ON = 98;
	public static final int BLUETOOTH_STATE_OFF = 99;
	
	//action  蓝牙
	public static String ACTION_RECEIVE_ERROR = "com.torritix.ca2.newflamework.SuperBusSoft2.error";
	public static String ACTION_RECEIVE_DATA = "com.torritix.ca2.newflamework.SuperBusSoft2.receiveData";
	public static String ACTION_CHANGE_MODE = "com.torritix.ca2.newflamework.SuperBusSoft2.change_mode";
	public static String ACTION_ACTIVITY_RETURN_COMMAND= "com.torritix.ca2.newflamework.SuperBusSoft2.return_to_activity";
	public static String ACTION_USER_STOPBLE =  "com.torritix.ca2.newflamework.SuperBusSoft2.user_stop_ble";
	
	public static String ACTION_SYSTEM_BLUETOOTH_ALREADY =  "com.torritix.ca2.newflamework.SuperBusSoft2.ble_already";
	public static String ACTION_SYSTEM_BLUETOOTH_UNAVAIBLE =  "com.torritix.ca2.newflamework.SuperBusSoft2.ble_active";
	
	public static String SIMNUMBER = "sim_number";

	/**
	 * 注册只收本应用广播的接收器：Android 13起注明不导出，之前由只有本应用持有的签名权限把关
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// TIRAMISU is API level 33.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Delivery is limited to senders holding this package-named permission, and the null
			// scheduler runs onReceive on the main thread.
			context.registerReceiver(receiver, filter,
					context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

}
