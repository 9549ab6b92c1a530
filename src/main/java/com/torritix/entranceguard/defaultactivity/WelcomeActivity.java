/*
 * Splash screen that decides where the app starts. After registering the keys
 * EntranceGuardFileUtil stores and making sure Bluetooth is on, work() either sends the user to
 * LoginActivity or, when both saved data sets exist, scans briefly for BLE devices and then
 * connects and verifies the previously paired CASIM through MiroTraManager. Every outcome ends in
 * a message to handler, which opens the next screen and finishes this one. Two delayed timeout
 * messages guard the connect and verify steps.
 */
package com.torritix.entranceguard.defaultactivity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.manager.MiroTraManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 欢迎页
 * 1.显示图片
 * 2.判断数据是否存在
 * 2.1 存在：连接casim，成功后跳转到主页
 * 3.不存在：打开蓝牙，跳转到login
 */
public class WelcomeActivity extends Activity
{
	Button test_button = null;
	private MiroTraManager simManager;
	/**
	 * Set in work() from the saved user data and the key file; a CASIM connection is tried only
	 * when both are true.
	 */
	private boolean isDataExist, isPrivateDataExist;
	/**
	 * Message codes for handler; doConnect and its callbacks post the two timeout codes delayed
	 * and later cancel them.
	 */
	private static final int TO_LOGINACTIVITY = 0;
	private static final int TO_MAINACTIVITY = 1;
	private static final int CASIM_CONNECT_TIMEOUT = 0x02;
	private static final int CASIM_VERIFY_TIMEOUT = 0x03;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages and
	 * posted runnables run on the main thread even when work() is reached from a background
	 * thread.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case TO_LOGINACTIVITY:
			{
				Intent intent;
				intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
				break;
			case TO_MAINACTIVITY:
			{
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
				break;

			//关于casim连接超时处理
			//验证超时准备断开casim就重置连接，如果连接casim超时直接重置casim
			case CASIM_CONNECT_TIMEOUT:
			{
				// This is queued rather than run now, so the toast, the BKS directory removal and
				// the CASIM reset below all happen before LoginActivity opens.
				sendEmptyMessage(TO_LOGINACTIVITY);
				EntranceGuardFileUtil.delBKSDir(WelcomeActivity.this);
				Toast.makeText(WelcomeActivity.this, "连接不上上次的CASIM卡，请重新登录", Toast.LENGTH_LONG).show();
				simManager.stopTask();
				simManager.doTask(simManager.getDisconnectResetTask());
			}
				break;
			case CASIM_VERIFY_TIMEOUT:
			{
				// Verification stalled: reset the link, block the main thread for 500 ms, then
				// reconnect with the stored address and code. doConnect arms a fresh connect
				// timeout, so this cycle can repeat.
				simManager.stopTask();
				simManager.doTask(simManager.getDisconnectResetTask());
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				HashMap<String, String> verifyInfoMap = EntranceGuardFileUtil.readBluetoothData();
				// readBluetoothData may return null here; in that case this branch starts nothing
				// further.
				if (verifyInfoMap != null)
				{
					String address = verifyInfoMap.get("address");
					String verifyCode = verifyInfoMap.get("verify_code");
					doConnect(address, verifyCode);
				}
			}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		//起始SessionId等
		ArrayList<String> keys = new ArrayList<String>();
		keys.add(EntranceGuardFileUtil.SESSIONID);
		keys.add(EntranceGuardFileUtil.RANDNUM);
		keys.add(EntranceGuardFileUtil.CASIMID);
		keys.add(EntranceGuardFileUtil.STAFFID);
		keys.add(EntranceGuardFileUtil.STAFFNAME);
		keys.add(EntranceGuardFileUtil.STAFFSEX);
		keys.add(EntranceGuardFileUtil.STAFFTELNO);
		keys.add(EntranceGuardFileUtil.DEPARTID);
		keys.add(EntranceGuardFileUtil.DEPARTNAME);
		keys.add(EntranceGuardFileUtil.COMPANYNAME);
		keys.add(EntranceGuardFileUtil.COMPANYID);
		keys.add(EntranceGuardFileUtil.STAFFPIC);
		keys.add(EntranceGuardFileUtil.JOBTITLE);
		EntranceGuardFileUtil.setKEYS(keys);
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 获取本地蓝牙适配器
		// When Bluetooth is already on, work() runs at once on the main thread. Otherwise enable()
		// is requested and work() runs after a fixed 3 s wait on a new thread, where it checks the
		// adapter state again itself.
		if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
		{
			work();
		}
		else
		{
			try
			{
				BluetoothAdapter.getDefaultAdapter().enable();
				//默认打开蓝牙，等待三秒钟打开才继续
				Toast.makeText(WelcomeActivity.this, "检测到蓝牙未开启", Toast.LENGTH_LONG).show();
				new Thread()
				{
					public void run()
					{
						try
						{
							Thread.sleep(3000);
							work();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					};
				}.start();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	private void work()
	{
		//判断数据是否存在
		isDataExist = EntranceGuardFileUtil.isDataExist(getApplicationContext());
		//判断密钥文件是否存在
		isPrivateDataExist = EntranceGuardFileUtil.isPrivateDataExist(getApplicationContext());
		// The manager is created here and shared by connect(), doConnect() and the timeout cases,
		// so those must only run after work().
		simManager = MiroTraManager.getInstance(getApplicationContext(), true);
		simManager.setWatch(true);
		if (isDataExist && isPrivateDataExist)
		{
			// With saved data, connect now, or enable Bluetooth and try again after 3 s. Without
			// saved data, enable Bluetooth if needed and go to login after 2 s, which leaves the
			// splash visible meanwhile.
			if (simManager.bConn.mBtAdapter.getState() == BluetoothAdapter.STATE_ON)
			{
				connect();
			}
			else
			{
				simManager.bConn.mBtAdapter.enable();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						connect();
					}
				}, 3000);
			}
		}
		else
		{
			if (simManager.bConn.mBtAdapter.getState() != BluetoothAdapter.STATE_ON)
			{
				simManager.bConn.mBtAdapter.enable();
			}
			//直接进入登录界面
			handler.sendEmptyMessageDelayed(TO_LOGINACTIVITY, 2000);
		}
	}

	/**
	 * 设置页面统计
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		JPushInterface.onResume(this);
	}

	/**
	 * 设置页面统计
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void connect()
	{
		// The work runs on a new thread because of the sleep: a 1.5 s BLE scan whose callback
		// drops every result, then the stored-card connection.
		new Thread()
		{
			public void run()
			{
				//先短暂扫描BLE设备，再连接SIM
				try
				{
					BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
					{
						@Override
						public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
						{
						}
					};
					simManager.bConn.mBtAdapter.startLeScan(mLeScanCallback);
					Thread.sleep(1500);
					simManager.bConn.mBtAdapter.stopLeScan(mLeScanCallback);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				connetSIMandReadData();
			};
		}.start();
	}

	/**
	 * 连接SIM并且获取名片文件
	 *
	 */
	private void connetSIMandReadData()
	{
		//如果有数据则直接连接，跳转到mainActivity
		HashMap<String, String> infoMap = EntranceGuardFileUtil.readBluetoothData();
		// Reads the stored card address, verify code and number. The number becomes the push
		// alias, with no tags, before the connection starts.
		String address = infoMap.get("address");
		String verifyCode = infoMap.get("verify_code");
		String phone = infoMap.get("cardno");
		//注册极光推送别名为手机号
		JPushInterface.setAliasAndTags(this, phone, null, null);
		doConnect(address, verifyCode);
	}

	/**
	 * 连接并验证CASIM卡，成功后进入主页
	 */
	private void doConnect(final String address, final String verifyCode)
	{
		//连接超时
		handler.sendEmptyMessageDelayed(CASIM_CONNECT_TIMEOUT, 8000);
		// The connect step gets 8 s; if CASIM_CONNECT_TIMEOUT fires first, the user is sent to
		// login.
		final ArrayList<BaseCallback> callbackList = new ArrayList<BaseCallback>();
		// The same callbackList goes to every connect-verify task, including the retry below, so a
		// retry reports through these same two callbacks. This callback cancels the connect
		// timeout and arms an 8 s verify timeout. A first result of "1000" resets the link and
		// starts the task again.
		callbackList.add(new BaseCallback()
		{

			@Override
			public void callback(String type, int errorCode, String[] results)
			{
				handler.removeMessages(CASIM_CONNECT_TIMEOUT);
				//验证保护
				handler.sendEmptyMessageDelayed(CASIM_VERIFY_TIMEOUT, 8000);
				if ("1000".equals(results[0]))
				{
					simManager.stopTask();
					simManager.doTask(simManager.getDisconnectResetTask());
					simManager.doTask(simManager.getConnectVerifyTask(getApplicationContext(), address, verifyCode,
							callbackList));
				}
			}
		});
		callbackList.add(new BaseCallback()
		{
			// Clears the verify timeout and opens MainActivity; type, errorCode and results are
			// ignored.
			@Override
			public void callback(String type, int errorCode, String[] results)
			{
				handler.removeMessages(CASIM_VERIFY_TIMEOUT);
				handler.sendEmptyMessage(TO_MAINACTIVITY);
			}
		});
		simManager.doTask(simManager.getConnectVerifyTask(getApplicationContext(), address, verifyCode, callbackList));
	}
}
