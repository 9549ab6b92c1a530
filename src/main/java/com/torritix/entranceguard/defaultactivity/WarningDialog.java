/*
 * Shows a warning that the app cannot work without its Bluetooth device and offers two ways out.
 * The negative button closes the screen and queues the MiroTraManager disconnect reset task. The
 * positive button shows a progress dialog, turns the adapter on if it is off, and closes the
 * screen after 5000 ms through handler message 0. A "finish" broadcast also closes it, and if
 * neither button was pressed, onDestroy queues the reset task itself.
 */
package com.torritix.entranceguard.defaultactivity;

import com.fenrinia.bluetooth43.GlobalConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.http.DataGetter;
import com.mirotra.operator.manager.MiroTraManager;

public class WarningDialog extends Activity{
	private TextView tv_title;
	private TextView tv_content;
	private Receiver receiver;
	private Button negativeButton;
	private Button positiveButton;
	private BluetoothAdapter adapter;
	private ProgressDialog loadingDialog;
	private TextView tvMsg;
	private View contentView;
	private MiroTraManager simManager;
	/**
	 * Set by either button so onDestroy neither repeats the reset after the negative button nor
	 * runs it after a request to turn Bluetooth on.
	 */
	private boolean isClick;
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Fires 5 seconds after the positive button, whatever the adapter state is by
				// then; this dismiss also triggers DataGetter.interrupt.
				loadingDialog.dismiss();
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cusdialog);
		simManager = MiroTraManager.getInstance(getApplicationContext(), true);
		this.receiver=new Receiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("finish");
		GlobalConfig.registerAppReceiver(this, receiver, filter);
		initView();
		initLoadingDialog();
	}
	
	private void initLoadingDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		contentView = inflater.inflate(R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		tvMsg.setText("请稍后");
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		// The back key may cancel it, and every dismissal, whether by cancel or by message 0,
		// calls DataGetter.interrupt through the listener below.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DataGetter.interrupt();
			}
		});
	}
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		negativeButton=(Button) findViewById(R.id.negativeButton);
		positiveButton=(Button) findViewById(R.id.positiveButton);
		tv_title.setText("警告");
		tv_content.setText("App已经不能正常工作，该服务需要蓝牙设备支持,主动断开蓝牙可能导致SIM卡出错,请重新打开App");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = true;
				finish();
				// finish only schedules destruction, so the reset runs here first; onDestroy then
				// sees isClick and skips it.
				exit();
			}
		});
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = true;
				loadingDialog.show();
				tvMsg.setText("正在开启蓝牙");
				loadingDialog.setContentView(contentView);
				handler.sendEmptyMessageDelayed(0, 5000);
				adapter = BluetoothAdapter.getDefaultAdapter();
				// enable is called only from STATE_OFF; an adapter that is already on or changing
				// state is left alone.
				if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
					adapter.enable();
				}
			}
		});
	}
	
	private void exit() {
		simManager.doTask(simManager.getDisconnectResetTask());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if(!isClick)
			exit();
	}
	
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Any other action, or a missing one, is ignored.
			if(action!=null&&action.equals("finish"))
				finish();
		}
	}
}
