package com.torritix.entranceguard.defaultactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.manager.MiroTraManager;
import com.fenrinia.bluetooth43.GlobalConfig;

import java.util.ArrayList;

/**
 * 选择CA-SIM卡: lists the cards an LE scan finds; the chosen card is connected and verified with the
 * pairing code the user types, and its address and code go back to the caller ("pair_key" and
 * BluetoothDevice.EXTRA_DEVICE).
 */
public class DeviceListActivity extends Activity {
	private ListView device_list;
	private ArrayAdapter<String> adapter;
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private BluetoothAdapter mBluetoothAdapter;
	private MiroTraManager simManager;
	private ProgressDialog loadingDialog;
	private View contentView;

	/** Scan results may arrive on another thread; the list is changed on the main thread. */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (BluetoothDevice d : devices) {
						if (d.getAddress().equals(device.getAddress())) {
							return;
						}
					}
					devices.add(device);
					adapter.add((device.getName() == null ? "CA-SIM" : device.getName()) + "\n" + device.getAddress());
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicelist);
		simManager = MiroTraManager.getInstance(getApplicationContext(), true);
		initLoadingDialog();
		adapter = new ArrayAdapter<String>(this, R.layout.item_device_list);
		device_list = (ListView) findViewById(R.id.device_list);
		device_list.setAdapter(adapter);
		device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPairDialog(devices.get(position).getAddress());
			}
		});
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	private void initLoadingDialog() {
		contentView = LayoutInflater.from(this).inflate(R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
		ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		((TextView) contentView.findViewById(R.id.tv_msg)).setText("正在配对");
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				simManager.stopTask();
			}
		});
	}

	private void showPairDialog(final String address) {
		final EditText et_code = new EditText(this);
		et_code.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(this).setTitle("请输入配对码").setView(et_code)
				.setPositiveButton("配对", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String code = et_code.getText().toString().trim();
						if ("".equals(code)) {
							Toast.makeText(DeviceListActivity.this, "请输入配对码", Toast.LENGTH_SHORT).show();
						} else {
							pair(address, code);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Connects and verifies: the first callback answers the connect, the second the pairing code
	 * ("9000" paired, "0x62" wrong code).
	 */
	private void pair(final String address, final String code) {
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		loadingDialog.show();
		loadingDialog.setContentView(contentView);
		ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
		callbacks.add(new BaseCallback() {
			@Override
			public void callback(String action, int index, String[] strRet) {
				if (!"9000".equals(strRet[0])) {
					failed("连接CA-SIM卡失败");
				}
			}
		});
		callbacks.add(new BaseCallback() {
			@Override
			public void callback(String action, int index, String[] strRet) {
				if ("9000".equals(strRet[0])) {
					loadingDialog.dismiss();
					Intent data = new Intent();
					data.putExtra(GlobalConfig.PAIR_KEY, code);
					data.putExtra(BluetoothDevice.EXTRA_DEVICE, address);
					setResult(RESULT_OK, data);
					finish();
				} else if ("0x62".equals(strRet[0])) {
					failed("配对码错误，请重新输入");
				} else {
					failed("配对失败");
				}
			}
		});
		simManager.doTask(simManager.getConnectVerifyTask(getApplicationContext(), address, code, callbacks));
	}

	/**
	 * Ends the attempt and resets the link, so another card or code can be tried. The task's timeout
	 * calls the first callback from its own thread, hence the move to the main thread.
	 */
	private void failed(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog.dismiss();
				simManager.stopTask();
				simManager.doTask(simManager.getDisconnectResetTask());
				Toast.makeText(DeviceListActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}
}
