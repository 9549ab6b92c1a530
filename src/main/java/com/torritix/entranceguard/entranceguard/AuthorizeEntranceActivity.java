/*
 * Runs the door-authorisation screen. It checks that Bluetooth is on and that the SIM held by the
 * MiroTraManager singleton is connected, reconnecting with the stored address and verify code if
 * it is not. It then uploads flash records read from the SIM, fetches the door list from the
 * server and writes that list to the SIM as a 120-slot key table. Work done on callback threads
 * reaches the UI only through dialogHandler messages, which show or hide the loading dialog,
 * refresh the list and show toasts. A shared-preferences boolean under SP_KEY_SYNING stops a
 * second sync from starting; setSimManager sets it, and completion, error, onStop and onDestroy
 * paths clear it.
 */
package com.torritix.entranceguard.entranceguard;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseFragmentActivity;
import com.torritix.entranceguard.defaultactivity.LoginActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.entranceguard.view.ListViewPullDown;
import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.BaseKeyData;
import com.mirotra.operator.base.BaseKeyData2;
import com.mirotra.operator.base.Key;
import com.mirotra.operator.baseimpl.Task;
import com.mirotra.operator.baseimpl.TaskFactory;
import com.mirotra.operator.manager.MiroTraManager;
import com.fenrinia.bluetooth43.BLECommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorizeEntranceActivity  extends BaseFragmentActivity implements AdapterView.OnItemClickListener{
	// Member fields
	private MiroTraManager simManager;
	ListViewPullDown listview ;
	SimpleAdapter adapter ;
	/**
	 * Rows shown by adapter. Each map holds doorunmber and doorintro for display, plus doorid,
	 * starttime, finaltime, remainnum and falg, which bkd reads back when building key tasks.
	 */
	List<HashMap<String, String>> list ;
	RelativeLayout rl_1;

	// 卡号
	private ArrayList<byte[]> keyId = new ArrayList<byte[]>() ;
	// 卡号数据  01+卡号+开始时间+结束时间+000000
	private ArrayList<byte[]> keyData = new ArrayList<byte[]>() ;	
	
	
	/**
	 * Callback list for the reconnect in onResume; the same list is passed again on every retry,
	 * so both steps keep firing.
	 */
	private ArrayList<BaseCallback> callbacks;
	/**
	 * Key-modify tasks built by bkd, run one after another through the callbacks that doTask
	 * attaches.
	 */
	private ArrayList<Task> tasks;
	
	
	private ProgressDialog loadingDialog;
	private View contentView;
	private TextView tvMsg;
	
	
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * looper; other threads send it a what-code instead of touching views. 0 shows the dialog with
	 * msg.obj as text, 1 hides it, 2 ends pull-refresh and redraws the list, 3 to 9 show toasts (5
	 * also ends refresh, 8 also clears the sync flag), 10 reloads the door list.
	 */
	private Handler dialogHandler = new Handler() {			
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				String text = msg.obj.toString();
				tvMsg.setText(text);
				
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}	
				// Set after show() because the dialog builds its own layout when first shown;
				// setting it afterwards replaces that with the inflated view whose tvMsg was just
				// updated.
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			case 2:
				listview.onRefreshComplete();
				adapter.notifyDataSetChanged();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "门禁列表为空", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(AuthorizeEntranceActivity.this, "获取门禁列表失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(AuthorizeEntranceActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				listview.onRefreshComplete();
				break;
			case 6:
				Toast.makeText(AuthorizeEntranceActivity.this, "蓝牙数据错误", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(AuthorizeEntranceActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 8:
				Toast.makeText(AuthorizeEntranceActivity.this, "蓝牙收发数据出错", Toast.LENGTH_LONG).show();
				// 结束同步
				SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
				// Clears the sync guard so a later refresh can start after the failed transfer.
				settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
				
				break;
			case 9:
				Toast.makeText(AuthorizeEntranceActivity.this, "与CASIM连接异常，请重新登录", Toast.LENGTH_LONG).show();
				
				break;
			case 10:
				getlistViewData();
				break;
			}

		};
	};
	
	/**
	 * Watchdog for the reconnect in onResume: message 0 is posted with a 5000 ms delay and shows a
	 * no-response toast unless the first reconnect callback removes it first.
	 */
	private Handler conTO = new Handler() {			
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				Toast.makeText(AuthorizeEntranceActivity.this, "蓝牙无响应", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorizeentrance);
		//设置Titlebar
		setTitle("授权门禁");
		setRightIsImageVisible(View.INVISIBLE);
		setOnClickBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 // Must be set here, before onResume, which reads simManager.bConn.
		 simManager = MiroTraManager.getInstance(getApplicationContext(), true);
		initLoadingDialog() ;

		listview = (ListViewPullDown) findViewById(R.id.listview); 
		listview.setOnItemClickListener(this);
		//生成动态数组，并且转载数据
		
		list = new ArrayList<HashMap<String, String>>();
			
		//生成适配器的Item和动态数组对应的元素
		adapter = new SimpleAdapter(this,list,//数据源 
					R.layout.view_textview_left_right,//ListItem的XML实现
					//动态数组与ListItem对应的子项        
					new String[] {"doorunmber", "doorintro"},
					//ListItem的XML文件里面的两个TextView ID
					new int[] {R.id.tv_left, R.id.tv_right}
				);
		//添加并且显示
		listview.setAdapter(adapter);
		// Pull-down refresh repeats the sync only while connected; otherwise it reports the lost
		// link, opens LoginActivity with activities above it cleared, and closes this screen.
		listview.setonRefreshListener(new ListViewPullDown.OnRefreshListener() {
			
            @Override
            public void onRefresh() {
            if(simManager.bConn.isConnect){
				uploadCardData();
            }else{
            	dialogHandler.sendEmptyMessage(9);
            	Intent in = new Intent(AuthorizeEntranceActivity.this, LoginActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				finish();
            }
            	
            }
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		 
		// Nothing is synced unless the adapter reports STATE_ON; any other state, including
		// turning on, only shows a toast.
		if(simManager.bConn.mBtAdapter.getState() == BluetoothAdapter.STATE_ON){
		
			// Stored pairing data must exist; without it the user is sent to log in and this
			// screen closes.
			if (EntranceGuardFileUtil.isDataExist(getApplicationContext())) {
				if(simManager.bConn.isConnect){
					uploadCardData();
				}else{
					showLoading("正在连接CASIM");
					Toast.makeText(AuthorizeEntranceActivity.this,"检测到并未连接CASIM，后台自动连接", Toast.LENGTH_LONG).show();
					// Starts the 5 s watchdog; the first callback below cancels it on any result.
					conTO.sendEmptyMessageDelayed(0, 5000);
					
					// Read once per onResume; its address and verify_code entries are reused by
					// every retry below.
					readBluetoothData = EntranceGuardFileUtil.readBluetoothData() ;
					callbacks = new ArrayList<BaseCallback>() ;
					
					// First callback of the connect-verify task. Result 1000 stops the task,
					// resets the link and closes the dialog without syncing. 9000 leaves things
					// running. Any other code resets, waits, then starts the same connect-verify
					// again with the same callbacks, so retries repeat until a different result
					// arrives.
					callbacks.add(new BaseCallback() {
						public void callback(String op, int code,
								String[] result) {
							conTO.removeMessages(0);
							if("1000".equals(result[0])){
								simManager.stopTask();
								simManager.doTask(simManager.getDisconnectResetTask()) ;
								dismissLoading();
							}else if("9000".equals(result[0])){
								
							}else{
								simManager.doTask(simManager.getDisconnectResetTask());
								try {
									// Pauses whatever thread runs this callback for one second
									// between the reset and the next connect attempt.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								simManager.doTask(simManager.getConnectVerifyTask(getApplicationContext(), readBluetoothData.get("address"), readBluetoothData.get("verify_code"), callbacks)) ;
								
							}
						}
					});
					// Second callback: result 0 resets, waits and retries the connect-verify the
					// same way; any other result closes the dialog and starts uploadCardData.
					callbacks.add(new BaseCallback() {
						public void callback(String op, int code,
								String[] result) {
							if("0".equals(result[0])){
								simManager.stopTask();
								simManager.doTask(simManager.getDisconnectResetTask()) ;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								simManager.doTask(simManager.getConnectVerifyTask(getApplicationContext(), readBluetoothData.get("address"), readBluetoothData.get("verify_code"), callbacks)) ;
								
							}else{
								dismissLoading();
								 uploadCardData();
							}
						}
					});
					 // Starts the reconnect; from here, progress comes only through the two
					 // callbacks above.
					 simManager.doTask(simManager.getConnectVerifyTask(getApplicationContext(), readBluetoothData.get("address"), readBluetoothData.get("verify_code"), callbacks)) ;
					
				}
				
			}else{
				
				Toast.makeText(AuthorizeEntranceActivity.this,"请先鉴权", Toast.LENGTH_LONG).show();
				Intent intent1 = new Intent(AuthorizeEntranceActivity.this, LoginActivity.class);
				startActivity(intent1);
				finish();
			}
		}else{
			Toast.makeText(AuthorizeEntranceActivity.this,"检测到蓝牙并未开启，请重新打开App更新门禁信息", Toast.LENGTH_LONG).show();
		}
		

	}
	
	/**
	 * Reads the SIM's flash records and sends them to the server before the door list is loaded.
	 * Null records go straight to getlistViewData. An empty list clears the sync flag, then loads.
	 * A non-empty list is uploaded; on server success the flag is cleared and message 10 reloads
	 * the list 200 ms later. If the flag is already set, nothing is read and only a toast appears.
	 */
	private void uploadCardData(){
		// Ends any reconnect dialog first. Messages run in order, so this hide lands before the
		// show that follows. Dismissing a showing dialog also calls DataGetter.interrupt through
		// the listener set in initLoadingDialog.
		dismissLoading();
		showLoading("正在同步钥匙数据");
		SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
		// 防止重复进入
		if(!settings.getBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false)){
			TaskFactory.newGetFlashRecord(getApplicationContext(),simManager,new BaseKeyData2() {
				@Override
				public void dataBack(ArrayList<byte[]> records) {
					if(records == null){
					getlistViewData();
					}else{
						if(records.size()>0){
							// Installed before the upload call so the upload's reply is handled
							// here; getlistViewData sets a different listener afterwards.
							DataGetter.setListener(new DataBackListener() {
								
								@Override
								public void receiveSuccess(String data) {
									
									SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
									settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
									
									// Routing the reload through dialogHandler makes
									// getlistViewData run on the main thread.
									dialogHandler.sendEmptyMessageDelayed(10, 200);
										
								}
							});
							DataGetter.AuthorityuploadRecord(getApplicationContext(),records) ;
							
								}else{
									SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
									settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
									
									getlistViewData() ;
								}
							}
						}
				});
		}else{
			// The show just queued is followed by this hide, so only the toast remains.
			dismissLoading();
			Toast.makeText(AuthorizeEntranceActivity.this, "正在同步钥匙数据...", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Clears the sync guard whenever the screen stops, so a sync cut short by leaving the screen
	 * cannot block the next one; work already in flight is not cancelled here.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 结束同步
		SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
		settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
		
	}

	/**
	 * Links tasks into a chain: each task gets a callback list with two empty entries and, at
	 * index 2, a callback that starts the next task. After the last task it runs the key-resume
	 * task; result 1000 then stops and resets the link, and any other result clears the sync flag
	 * and reloads the door list. Must run after tasks is filled and before tasks.get(0) starts.
	 */
	private void doTask() {
		for (int i = 0; i < tasks.size(); i++) {
			ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
			final int taskIndex = i;
			callbacks.add(TaskFactory.empty);
			callbacks.add(TaskFactory.empty);
			callbacks.add(new BaseCallback() {
				public void callback(String op, int code, String[] result) {
					if (taskIndex + 1 < tasks.size()) {
						simManager.doTask(tasks.get(taskIndex + 1));
					} else {
						// 全部任务完成后恢复钥匙
						ArrayList<BaseCallback> resumeCallbacks = new ArrayList<BaseCallback>();
						resumeCallbacks.add(new BaseCallback() {
							public void callback(String op, int code, String[] result) {
								if ("1000".equals(result[0])) {
									simManager.stopTask();
									simManager.doTask(simManager.getDisconnectResetTask());
								} else {
									SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
									settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
									getlistViewData();
								}
							}
						});
						simManager.doTask(simManager.getEntranceGuardKeyResume(getApplicationContext(), simManager.getSectionkey(), resumeCallbacks));
					}
				}
			});
			tasks.get(i).setCallbacks(callbacks);
		}
	}

	// NO2 CALLBACK FOR SIM
	private BaseKeyData bkd = new BaseKeyData() {
		
		// Receives the keys read from the SIM and turns the door list into modify tasks. Null keys
		// mean a Bluetooth read error: message 6 is sent and the flag is cleared.
		@Override
		public void dataBack(ArrayList<Key> keys) {
			if(keys == null){
				dialogHandler.sendEmptyMessage(6);
				SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
				settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
			}else{
				
				try {
					tasks = new ArrayList<Task>();
					boolean isNeedModify = true ;
					int count = 0;

					// Becomes true as soon as any key's hex id differs from any list entry's
					// doorid. For example, keys [A] with list [A] stays false, while keys [A] with
					// list [A, B] turns true at B. With no keys, the loops never run.
					boolean isDelete = false;
					
					// 如果存在没有的，则删除
					for(Key k: keys){
						// 如果list没有包含keys(包含:.equals)
						for(HashMap<String, String> map :list ){
							if(map.get("doorid").equals(BLECommon.bytesToHexString(k.id))){
								// 存在
							}else{
								// 不存在，则删除
								isDelete = true ;
								break ;
							}
						}
					}
					// 全部删除
					if(isDelete){
						// Delete path: clears the SIM's keys, then calls dataBack again with an
						// empty key list, so the second pass skips this check and adds every list
						// entry as a new key.
						ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>() ;
						callbacks.add(new BaseCallback(){
							@Override
							public void callback(String op, int code, String[] result) {
								// 删除完成，下一步
								bkd.dataBack(new ArrayList<Key>());
							}
						});
						simManager.doTask(simManager.getEntranceGuardKeyDelete(getApplicationContext(), simManager.getSectionkey(), callbacks)) ;
						// Returning here means no modify tasks are built from the old key list.
						return ;
					}
					// 取出
					String doorid;
					byte[] id;
					String starttime;
					String finaltime;
					String remainnum;
					for(HashMap<String, String> map :list ){
						// 判断卡号是否存在
						boolean isAdd = true ;
						doorid = map.get("doorid");
						id = BLECommon.hexStringToBytes(doorid);
						starttime = map.get("starttime").toUpperCase();
						finaltime = map.get("finaltime").toUpperCase();
						// An end time that is not exactly 8 characters is written as FFFFFFFF.
						if(finaltime.length() != 8){
							finaltime = "FFFFFFFF" ;
						}
						remainnum = map.get("remainnum");
						if(isNeedModify){
							// 列表取出的卡号数据等于 CASIM
							int index = 0 ; // 卡位置
							// Matches by hex id; the first matching key supplies the slot position
							// to overwrite.
							for(Key key :keys){
								byte[] keyid = key.id ;
								//如果存在
								if(BLECommon.bytesToHexString(keyid).equals(doorid)){
									isAdd = false ; // 不添加
									index = key.position ;
									break ;
								}
							}
							if(isAdd){
								// * 创建新卡
								ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>() ;
								callbacks.add(TaskFactory.empty);
								// New keys go after the existing ones, at slot (keys.size() +
								// count) * 2, where count is the number of new keys so far. With 3
								// keys on the SIM, the first new entry uses 6 and the second uses
								// 8. The payload is 01 + start + end + remaining uses, with
								// sixteen zeros as the second field.
								tasks.add(simManager.getEntranceGuardKeyModify(id, true, getApplicationContext(), (keys.size()+count)*2, "01"+starttime+finaltime+remainnum,"0000000000000000", simManager.getSectionkey(),callbacks)) ;
								count++;
							}else{
								// * 修改卡
								ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>() ;
								callbacks.add(TaskFactory.empty);
								// An existing key is rewritten at its own slot, position * 2
								// (position 5 gives 10), with an empty second field.
								tasks.add(simManager.getEntranceGuardKeyModify(id, false, getApplicationContext(),  index*2, "01"+starttime+finaltime+remainnum, "", simManager.getSectionkey(),callbacks)) ;
							}
						}
					}
					// Calls the doTask declared inside this callback object, which shadows the
					// activity's method; it must run before the first task starts.
					doTask();
					if(tasks.size()>0){
						simManager.doTask(tasks.get(0));
					}else{
						// With no tasks, no chain callback will ever fire, so the flag is cleared
						// and the dialog closed here.
						SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
						settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
						dismissLoading();
					}
					
				} catch (Exception e) {
					// Any exception while building tasks, such as a row without starttime, clears
					// the flag so later syncs are not blocked.
					SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
					settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
					e.printStackTrace();
				}
			}
		}
		
		// Same chaining as the activity's doTask. After the last task it clears the flag, removes
		// the DataGetter listener, reports authorisation status to the server and closes the
		// dialog.
		private void doTask() {
			for (int i = 0; i < tasks.size(); i++) {
				ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
				final int taskIndex = i;
				callbacks.add(TaskFactory.empty);
				callbacks.add(TaskFactory.empty);
				callbacks.add(new BaseCallback() {
					public void callback(String op, int code, String[] result) {
						if (taskIndex + 1 < tasks.size()) {
							simManager.doTask(tasks.get(taskIndex + 1));
						} else {

							SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
							settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
							DataGetter.setListener(null);
							DataGetter.AuthorityupdateAuthStatus(getApplicationContext());
							dismissLoading();
						}
					}
				});
				tasks.get(i).setCallbacks(callbacks);
			}
		}
		
	};
	
	


	//列表点击任意一条
	@Override
	public void onItemClick(AdapterView<?> parent,
			View view,
			int position,
			long id) {
		
	}

	/**
	 * Requests the door list only while the SIM link is up; when disconnected it does nothing, not
	 * even closing the dialog. The reply rebuilds list, keyId and keyData, then pushes them to the
	 * SIM through setSimManager.
	 */
	public void getlistViewData(){
		if(simManager.bConn.isConnect){
        DataGetter.setListener(new DataBackListener() {
			
			@Override
			public void receiveSuccess(final String data) {
				// The list is filled on the main thread, where the list view reads it.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					// Re-enters this same method as a posted Runnable, so the code below runs
					// once, on the main thread.
					dialogHandler.post(new Runnable() { public void run() { receiveSuccess(data); } });
					return;
				}
				Log.i("result", "门禁列表  ："+data);
				try {
					dismissLoading();
					JSONObject js = new JSONObject(data);
					JSONObject jsResult = js.getJSONObject("result");
					int result_code  = jsResult.getInt("result_code");
					switch (result_code) {
					case 0:{
						int countnum = js.getInt("countnum") ;
						// When countnum is 0 the old list, ids and payloads are kept and no update
						// is sent. Result code 3 (no doors) empties them and writes an empty key
						// table to the CASIM.
						if(countnum >0){
							list.clear() ;
							keyId.clear();
							keyData.clear() ;
							JSONArray jaData = js.getJSONArray("data") ;
							for(int i=0 ; i < jaData.length() ; i++){
								JSONObject jinfo = jaData.getJSONObject(i);
								//卡号
								String doorid = jinfo.getString("doorid");
								// keyId and keyData grow together, one entry per door, so index i
								// of both describes the same door.
								keyId.add(BLECommon.hexStringToBytes(doorid));
								//开始时间
								String starttime = jinfo.getString("starttime");
								//结束时间
								String finaltime = jinfo.getString("finaltime") ;
								// Example: an 8-digit doorid with 8-digit start and end times
								// gives 2+8+8+8+6 = 32 hex digits, which is 16 bytes, the size of
								// emptyContent.
								keyData.add(BLECommon.hexStringToBytes("01"+doorid+starttime+finaltime+"000000")) ;
								
								// 剩余次数
								int remainnum = jinfo.getInt("remainnum") ;
								//门禁特殊介绍
								String doorintro = jinfo.getString("doorintro") ;
								
								HashMap<String, String> hm = new HashMap<String, String>() ;
								// The label counts from 1, so the first row reads 门禁 1.
								hm.put("doorunmber", "门禁 "+(i+1));
								hm.put("doorid", doorid+"");
								hm.put("starttime", starttime);
								hm.put("finaltime", finaltime);
								hm.put("remainnum", remainnum+"");
								hm.put("doorintro", doorintro);
								// Every row copies the response's top-level flag under the key
								// falg.
								hm.put("falg", js.getString("flag"));
								list.add(hm) ;
							}
							
							// The redraw is queued before setSimManager, which starts the SIM
							// update.
							dialogHandler.sendEmptyMessage(2) ;

							setSimManager() ;

						}
						break;
						}
					
					// Code 3 means no doors; emptying keyId and keyData makes setSimManager write
					// 120 padding entries.
					case 3:{
						list.clear() ;
						keyId.clear();
						keyData.clear() ;
						dialogHandler.sendEmptyMessage(2) ;
						dialogHandler.sendEmptyMessage(3) ;
						setSimManager() ;
						break;
						}
					default:
						dialogHandler.sendEmptyMessage(4) ;
						break;
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					// Parse and missing-field errors, not only network failures, end up as the
					// network-error toast and end the pull refresh.
					dialogHandler.sendEmptyMessage(5) ;
				}
				
			}
		});
		
		// The reply arrives through the listener set above.
		DataGetter.authoritygetAuthorityList(this);
	}
	}
	
	/**
	 * Writes keyId and keyData to the SIM as one update-key task, unless a sync is already
	 * flagged. The callback list has 18 empty entries, so the entry that clears the flag and
	 * closes the dialog sits at index 18.
	 */
	private void setSimManager(){
		SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
		// 防止重复进入
		if(!settings.getBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false)){
			showLoading("正在同步数据");
			settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, true).commit();
			
			ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>() ;
			for(int i=0;i<18;i++){
				callbacks.add(TaskFactory.empty);
			}
			callbacks.add(new BaseCallback() {
				
				@Override
				public void callback(String op, int code, String[] result) {
					SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
					settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
					dismissLoading() ;
				}
			});
			// 120 条数据
			if(keyId.size()<120){
				// Pads to 120: with 5 doors, 115 entries are appended, all the same emptyId array
				// object. A list of 120 or more is left as it is. Padding stays in keyId until the
				// next reload clears it.
				int c =120 - keyId.size() ;
				for(int i = 0;i<c;i++){
					keyId.add(emptyId) ;
				}
			}
			// keyData is padded on its own with emptyContent, keeping both lists at 120 when they
			// started the same length.
			if(keyData.size()<120){
				int c =120 - keyData.size() ;
				for(int i = 0;i<c;i++){
					keyData.add(emptyContent) ;
				}
			}
			// 更新到CASIM
			simManager.doTask(TaskFactory.newUpdateKey(getApplicationContext(), simManager.bConn, callbacks, keyId, keyData,simManager.getSectionkey())) ;
		
		
		}
	}
	
	// 空Value
	private byte[] emptyId = new byte[]{(byte) 0xFF,(byte) 0xFF,
			 (byte) 0xFF,(byte) 0xFF} ;
	/**
	 * Sixteen 0xFF bytes used for data padding, against four for emptyId.
	 */
	private byte[] emptyContent = new byte[]{(byte) 0xFF,(byte) 0xFF,
	(byte) 0xFF,(byte) 0xFF,
	(byte) 0xFF,(byte) 0xFF,
	(byte) 0xFF,(byte) 0xFF,
	(byte) 0xFF,(byte) 0xFF,
	(byte) 0xFF,(byte) 0xFF,
	(byte) 0xFF,(byte) 0xFF,
	(byte) 0xFF,(byte) 0xFF} ;

	/**
	 * Stored address and verify_code, filled in onResume before any reconnect callback reads them.
	 */
	private HashMap<String, String> readBluetoothData;


	/**
	 * Builds the dialog once: custom layout with title and divider hidden, default text, and the
	 * back key can cancel it but outside touches cannot. Each dismissal of a showing dialog calls
	 * DataGetter.interrupt, so dismissLoading also interrupts a pending request.
	 */
	private void initLoadingDialog() {
		contentView = LayoutInflater.from(this).inflate(
				R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView
				.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		ImageView ivDivider = (ImageView) contentView
				.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);

		tvMsg.setText("请稍后");

		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DataGetter.interrupt();
			}
		});
	}
	
	/**
	 * Posts rather than touching the dialog, so any thread can call it; the text travels in
	 * msg.obj.
	 */
	private void showLoading(String text) {
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, text));
	}

	private void dismissLoading(){
		dialogHandler.sendEmptyMessage(1);
	}

	/**
	 * Clears the sync flag and stops whatever task the shared manager is running before the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		SharedPreferences settings = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
		settings.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
		simManager.stopTask() ;
		super.onDestroy();
	}
}
