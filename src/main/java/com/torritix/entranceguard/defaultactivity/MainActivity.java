package com.torritix.entranceguard.defaultactivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.MyCompanyInfo;
import com.torritix.entranceguard.adapter.Perential;
import com.torritix.entranceguard.attendance.DepartmentAttendanceActivity;
import com.torritix.entranceguard.attendance.MyAttendanceActivity;
import com.torritix.entranceguard.entranceguard.GuardActivity;
import com.torritix.entranceguard.feesettlement.TelChargeActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.http.ServerAddress;
import com.torritix.entranceguard.manager.AuthorizeRecordActivity;
import com.torritix.entranceguard.manager.CompanyInfoActivity;
import com.torritix.entranceguard.manager.MyBookRecordActivity;
import com.torritix.entranceguard.manager.PerentialInfoActivity;
import com.torritix.entranceguard.manager.PersonalInfoActivity;
import com.torritix.entranceguard.upgrade.Upgrade;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.entranceguard.util.NetWorkUtil;
import com.torritix.entranceguard.view.CusDialog;
import com.torritix.entranceguard.view.SlideMenu;
import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.BaseFlash;
import com.mirotra.operator.base.BaseKeyData2;
import com.mirotra.operator.base.BaseUserStopBLE;
import com.mirotra.operator.baseimpl.Task;
import com.mirotra.operator.baseimpl.TaskFactory;
import com.mirotra.operator.manager.MiroTraManager;
import com.fenrinia.bluetooth43.BLECommon;
import com.fenrinia.bluetooth43.GlobalConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import okio.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

// 主页面
public class MainActivity extends Activity implements OnClickListener
{
	private RelativeLayout left_drawer;
	private Button btn_left;
	private SlideMenu sm;
	private ImageView user_logo;// 用户图标
	private TextView user_name;// 用户名称
	private LinearLayout ly_upload;// 云柜同步
	private DrawerLayout drawer_layout;

	/** 修改信息 **/
	private RelativeLayout my_book;// 预定信息

	private RelativeLayout ry_authorizationrecords;// 授权记录

	private RelativeLayout preferential;// 优惠信息

	private RelativeLayout companyinfo;// 公司信息

	private RelativeLayout layout_about;// 关于

	/** 添加页面 **/
	private LinearLayout ly_companyAttendance;// 公司考勤
	private LinearLayout ly_Attendance;// 个人考勤
	private LinearLayout ly_guard;// 门禁
	private LinearLayout ly_telSettlement;// 话费结算

	private Button btn_logout;// 注销

	private NetErrorReceiver receiver;
	
	private MiroTraManager simManager;
	private ArrayList<Task> tasks;
	private ProgressDialog loadingDialog;
	private Dialog logoutDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private SharedPreferences sp;
	private View contentView;
	private TextView tvMsg;
	private Button notify_hint;
	private Button manager_notify_hint;
	private Button preferential_hint;
	private Button companyinfo_hint;
	private SharedPreferences preferences;
	/**
	 * Intents delivered to a running instance are ignored; their extras are never read.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
	}

	private CusDialog cusDialog;

	/**
	 * Builds both dialogs: cusDialog confirms leaving on back press, and logoutDialog removes
	 * stored data on logout. Each caller builds them lazily when its own field is null.
	 */
	private void initExitDialog()
	{
		cusDialog = new CusDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确认退出程序?")
				.setPositiveButton("确定", getResources().getColor(R.color.black),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								cusDialog.dismiss();
								finish();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						cusDialog.dismiss();
					}
				}).create();
		View v = LayoutInflater.from(this).inflate(R.layout.logout_dialog,
				null);
		v.setBackgroundResource(R.drawable.logout_bg);
		Button logout = (Button) v.findViewById(R.id.logout);
		logout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				logoutDialog.dismiss();
				// Logout deletes the stored data directory before finishing, so the next start has
				// no saved login data.
				EntranceGuardFileUtil.delBKSDir(MainActivity.this);
				Toast.makeText(MainActivity.this, "已注销", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		Button cancel = (Button) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				logoutDialog.dismiss();
			}
		});
		logoutDialog = new Dialog(MainActivity.this, R.style.dialog);
		logoutDialog.setContentView(v);
		Window window = logoutDialog.getWindow();
		window.setWindowAnimations(R.anim.select_popup_window_enter);
		WindowManager.LayoutParams wl = window
				.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.x = 0;
		// A y offset well past the screen height moves the full-width dialog to the bottom edge.
		wl.y = 10000;
		window.setAttributes(wl);
	}

	/**
	 * Order matters. The receiver and the Bluetooth manager come first. The hint buttons are then
	 * bound in initView, before updateHint reads them. clearData runs after updateHint, so
	 * previous counts show until requestHint reports back through message 8.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity1);
		preferences = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, Activity.MODE_PRIVATE);
		// 注册广播
		receiver = new NetErrorReceiver();
		IntentFilter filter = new IntentFilter(
				DataGetter.ACTION_NETERROR);
		filter.addAction(GlobalConfig.ACTION_CHANGE_MODE);
		filter.addAction(GlobalConfig.ACTION_SYSTEM_BLUETOOTH_UNAVAIBLE);
		filter.addAction("com.torritix.ca_entranceguard.notifydoprget");
		GlobalConfig.registerAppReceiver(this, receiver, filter);
		//得到shardpreference
		sp = getSharedPreferences(EntranceGuardFileUtil.SP_NAME,
				Context.MODE_PRIVATE);
		// Clears a flag left true by an earlier run, so the doflash call below is not refused.
		sp.edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false)
				.commit();
		// 获得simmanger并注册activty
		simManager = MiroTraManager.getInstance(getApplicationContext(), new BaseFlash()
		{

			@Override
			public void checkStatus(Context context, String msg)
			{
				// The flag is cleared before doflash, or doflash would find it still set and
				// refuse to start.
				getSharedPreferences(EntranceGuardFileUtil.SP_NAME,
						Context.MODE_PRIVATE)
						.edit()
						.putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false)
						.commit();
				doflash();
			}
		}, new BaseUserStopBLE()
		{
			// Opens WarningDialog when the manager reports that the user stopped Bluetooth.
			@Override
			public void doStopBLE()
			{
				Intent intent = new Intent(MainActivity.this,
						WarningDialog.class);
				startActivity(intent);
			}
		});
		simManager.registeActivity(this);
		sm = (SlideMenu) findViewById(R.id.drawer_layout);
		getLayoutInflater().inflate(
				R.layout.center_layout, sm, true);
		getLayoutInflater().inflate(
				R.layout.right_layout, sm, true);
		//初始化View左侧菜单
		initView();
		initLoadingDialog();
		doflash();
		updateHint();
		clearData();
		requestHint();
	}

	/**
	 * 清空数据
	 */
	private void clearData()
	{
		// Zeroes all three badge counts; the saved "acID"/"cmID" entries stay, so already seen
		// items are not counted again.
		sp.edit().putInt(EntranceGuardFileUtil.SP_KEY_COMPANY_COUNT, 0).commit();
		sp.edit().putInt(EntranceGuardFileUtil.SP_KEY_NOTIFY_COUNT, 0).commit();
		sp.edit().putInt(EntranceGuardFileUtil.SP_KEY_PERENTIAL_COUNT, 0).commit();
	}

	/*** 
	 * 刷写卡上的key
	 */
	private synchronized void doflash()
	{
		// SP_KEY_SYNING works as a lock shared by every sync path. A second call while it is true
		// only shows the "syncing" toast (message 6). Every path that ends a sync must write it
		// back to false, or later syncs stay blocked until onCreate or a broadcast clears it.
		boolean syn = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, Context.MODE_PRIVATE).getBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false);
		if(!syn){
			getSharedPreferences(EntranceGuardFileUtil.SP_NAME,Context.MODE_PRIVATE).edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, true).commit();
			tasks = new ArrayList<Task>();
			showLoading(getString(R.string.syning));
			TaskFactory.newGetFlashRecord(getApplicationContext(),simManager, new BaseKeyData2()
			{
				@Override
				public void dataBack(ArrayList<byte[]> records)
				{
					if (records == null)
					{
						getSharedPreferences(EntranceGuardFileUtil.SP_NAME,
								Context.MODE_PRIVATE)
								.edit()
								.putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING,
										false).commit();
						dialogHandler.sendEmptyMessage(5);
						dismissLoading();
					} else
					{
						dealKeys(records);
					}
				}
			});
		} else {
			dialogHandler.sendEmptyMessage(6);
		}
		
	}

	/**
	 * An empty record list finishes the sync at once with message 4. A non-empty list is uploaded,
	 * and the server reply drives the rest.
	 */
	private void dealKeys(ArrayList<byte[]> keys)
	{
		if (keys.size() > 0)
		{
			//处理上传到服务器的返回内容
			DataGetter.setListener(new DataBackListener()
			{
				@Override
				public void receiveSuccess(String data)
				{
					Log.i("刷卡", data);
					// "-2" is the value treated as a failed request throughout this class.
					if ("-2".equals(data))
					{
						dialogHandler.sendMessage(Message.obtain(dialogHandler,
								7, "上传记录失败"));
						getSharedPreferences(
								EntranceGuardFileUtil.SP_NAME,
								Context.MODE_PRIVATE).edit()
								.putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING,
										false).commit();
					} else
					{
						try
						{
							JSONObject resdata = new JSONObject(data);
							String result_code = resdata.getJSONObject(
									"result").getString("result_code");
							// "000" is the only result_code treated as success. Any other code
							// clears the flag and shows the server's return_addmsg.
							if (result_code.equals("000"))
							{
								// Only the first element of "data" is used. Its "respond" hex
								// string is converted to bytes and written back over Bluetooth.
								JSONArray array = resdata.getJSONArray("data");
								JSONObject jsonObject = array.getJSONObject(0);
								String response = jsonObject
										.getString("respond");
								ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
								// The first step gets the shared no-op callback. The second clears
								// the flag and reports success once the device has taken the
								// response.
								callbacks.add(TaskFactory.empty);
								callbacks.add(new BaseCallback()
								{
									@Override
									public void callback(String action, int stepIndex,
											String[] msg)
									{
										getSharedPreferences(
												EntranceGuardFileUtil.SP_NAME,
												Context.MODE_PRIVATE)
												.edit()
												.putBoolean(
														EntranceGuardFileUtil.SP_KEY_SYNING,
														false).commit();
										dialogHandler.sendEmptyMessage(5);
										dismissLoading();
									}
								});
								simManager.doTask(TaskFactory.UpdateResponse(getApplicationContext(),simManager.bConn, BLECommon.hexStringToBytes(response), callbacks, simManager.getSectionkey()));
							} else
							{
								getSharedPreferences(
										EntranceGuardFileUtil.SP_NAME,
										Context.MODE_PRIVATE)
										.edit()
										.putBoolean(
												EntranceGuardFileUtil.SP_KEY_SYNING,
												false).commit();
								String return_addmsg = resdata
										.getString("return_addmsg");
								dialogHandler
										.sendMessage(Message.obtain(
												dialogHandler, 7, return_addmsg));
							}
						} catch (Exception e)
						{
							dismissLoading();
							e.printStackTrace();
						}
					}
				}
			});
			//上传记录键值
			DataGetter.AuthorityuploadRecord(getApplicationContext(), keys);
		} else
		{
			//没有记录时要把同步状态标志变为false
			getSharedPreferences(EntranceGuardFileUtil.SP_NAME,
					Context.MODE_PRIVATE).edit()
					.putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false)
					.commit();
			dialogHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * Built once and reused. Cancelling or dismissing it also interrupts the DataGetter request in
	 * flight.
	 */
	private void initLoadingDialog()
	{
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
		loadingDialog.setOnDismissListener(new Dialog.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				DataGetter.interrupt();
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * 请求服务器得到提醒的数量
	 */
	private void requestHint()
	{
		// Two independent threads, one per badge count. They write different preference keys and
		// report to the UI only through dialogHandler, because views may not be touched off the
		// main thread.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("cmd", "Activity.getActivityN");
					HashMap<String, String> dataMap = EntranceGuardFileUtil
							.readDataFromSDcard(getApplicationContext());
					
					HashMap<String, String> prmMap = new HashMap<String, String>();
					prmMap.put("casimid", dataMap.get("cardno"));
					prmMap.put("randnum", dataMap.get(EntranceGuardFileUtil.RANDNUM));
					prmMap.put("startline", "0");
					// Asks for up to 100 activities, so at most 100 can be counted here.
					prmMap.put("countline", "100");
					JSONObject prmJson = new JSONObject(prmMap);
					param.put("prm", prmJson.toString());
					String post = OkHttpUtil.okHttpPost(ServerAddress.of(
							"https://api.example/door/index.php/Interfaces"), param, "UTF-8");
					Log.i("data", post);
					if (!"-2".equals(post))
					{
						try
						{
							JSONObject res = new JSONObject(post);
							JSONObject result = res.getJSONObject("result");
							String result_code = result
									.getString("result_code");
							if ("000".equals(result_code))
							{
								JSONArray pData = res.getJSONArray("data");
								for (int i = 0; i < pData.length(); i++)
								{
									JSONObject js = pData.getJSONObject(i);
									Perential p = new Perential(
											js.getString("acID"),
											js.getString("intro"),
											js.getString("logo"),
											js.getString("detail"));
									// An acID with no stored entry counts as unread. Example: 3
									// entries returned, 1 already stored, so the count rises by 2.
									String s = sp.getString("acID" + p.acID, "");
									if ("".equals(s))
										sp.edit()
												.putInt(EntranceGuardFileUtil.SP_KEY_PERENTIAL_COUNT,
														sp.getInt(EntranceGuardFileUtil.SP_KEY_PERENTIAL_COUNT, 0) + 1)
												.commit();
									
								}
							}
						} catch (Exception e)
						{
							e.printStackTrace();
							// A malformed reply resets the count to 0 instead of leaving a partial
							// total.
							sp.edit()
							.putInt(EntranceGuardFileUtil.SP_KEY_PERENTIAL_COUNT,
									0)
							.commit();
						}
					}
					// Sent even after a "-2" reply, so the badges are redrawn either way.
					dialogHandler.sendEmptyMessage(8);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("cmd", "CompanyMessage.getMessageN");
					HashMap<String, String> dataMap = EntranceGuardFileUtil
							.readDataFromSDcard(getApplicationContext());
					
					HashMap<String, String> prmMap = new HashMap<String, String>();
					prmMap.put("casimid", dataMap.get("cardno"));
					prmMap.put("randnum", dataMap.get(EntranceGuardFileUtil.RANDNUM));
					prmMap.put("startline", "0");
					// Requests only the newest company message, so this count rises by at most 1
					// per call.
					prmMap.put("countline", "1");
					JSONObject prmJson = new JSONObject(prmMap);
					param.put("prm", prmJson.toString());
					String post = OkHttpUtil.okHttpPost(ServerAddress.of(
							"https://api.example/door/index.php/Interfaces"), param, "UTF-8");
					Log.i("data", post);
					if (!"-2".equals(post))
					{
						try
						{
							JSONObject res = new JSONObject(post);
							JSONArray pData = res.getJSONArray("data");
							JSONObject js = pData.getJSONObject(0);
							MyCompanyInfo mci = new MyCompanyInfo(
									js.getString("cmID"), js
											.getString("cmname"), js
											.getString("cmintro"), js
											.getString("companyid"), js
											.getString("createtime"), js
											.getString("weburl"));
							// The companyinfo click stores "cmID"+id, which stops that message
							// from being counted here again.
							String s = sp.getString("cmID" + mci.cmID, "");
							if ("".equals(s))
							sp.edit()
									.putInt(EntranceGuardFileUtil.SP_KEY_COMPANY_COUNT,
											sp.getInt(
													EntranceGuardFileUtil.SP_KEY_COMPANY_COUNT,
													0) + 1).commit();
						} catch (Exception e)
						{
							e.printStackTrace();
							sp.edit()
							.putInt(EntranceGuardFileUtil.SP_KEY_COMPANY_COUNT,
									0).commit();
						}
						// Sent only when the reply was not "-2".
						dialogHandler.sendEmptyMessage(8);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * When the Bluetooth link is down, the flag is set so a sync cannot start. The
	 * ACTION_CHANGE_MODE broadcast is then sent; this activity's own receiver clears the flag
	 * again and blocks the upload button for 7 seconds.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(!simManager.bConn.isConnect){
			sp.edit()
					.putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING,
							true)
					.commit();
			sendBroadcast(new Intent(GlobalConfig.ACTION_CHANGE_MODE));
		}
	}

	/**
	 * 改变提醒的数字
	 */
	private void updateHint()
	{
		// A count of 0 hides its badge; any other value is shown as text.
		SharedPreferences sp = getSharedPreferences(
				EntranceGuardFileUtil.SP_NAME, Context.MODE_PRIVATE);
		int notifyCount = sp.getInt(
				EntranceGuardFileUtil.SP_KEY_NOTIFY_COUNT, 0);
		int perentialCount = sp.getInt(
				EntranceGuardFileUtil.SP_KEY_PERENTIAL_COUNT, 0);
		int companyCount = sp.getInt(
				EntranceGuardFileUtil.SP_KEY_COMPANY_COUNT, 0);
		if (notifyCount == 0)
		{
			manager_notify_hint.setVisibility(View.GONE);
		} else
		{
			manager_notify_hint.setVisibility(View.VISIBLE);
			manager_notify_hint.setText(notifyCount + "");
		}
		if (perentialCount == 0)
		{
			preferential_hint.setVisibility(View.GONE);
		} else
		{
			preferential_hint.setVisibility(View.VISIBLE);
			preferential_hint.setText(perentialCount + "");
		}
		if (companyCount == 0)
		{
			companyinfo_hint.setVisibility(View.GONE);
		} else
		{
			companyinfo_hint.setVisibility(View.VISIBLE);
			companyinfo_hint.setText(companyCount + "");
		}
	}

	// 直接在这里处理
	private Handler dialogHandler = new Handler()
	{
		// The Handler is created with the activity on the main thread, so background threads and
		// Bluetooth callbacks post here to touch views. Message codes: 0 shows the dialog with
		// msg.obj as text, 1 dismisses it, 2 to 6 show fixed toasts, 7 shows msg.obj as a toast,
		// and 8 refreshes the badges.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				// msg.obj must be non-null for codes 0 and 7.
				String text = msg.obj.toString();
				tvMsg.setText(text);
				if (!loadingDialog.isShowing())
				{
					loadingDialog.show();
				}
				// The custom layout is set after show(), because the dialog's content is only
				// built on first show.
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			case 2:
				//蓝牙收发数据出错
				Toast.makeText(MainActivity.this,"蓝牙收发数据出错",Toast.LENGTH_LONG).show();
				getSharedPreferences(EntranceGuardFileUtil.SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
				break;
			case 3:
				//查询不到数据
				Toast.makeText(MainActivity.this, "没有查询到考勤数据", Toast.LENGTH_LONG).show();
				break;
			case 4:
				// 没有需要更新的钥匙
				Toast.makeText(MainActivity.this, "没有需要更新的钥匙", Toast.LENGTH_LONG).show();
				break;
			case 5:
				// 同步成功
				Toast.makeText(MainActivity.this, "同步完成", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(MainActivity.this, "正在同步钥匙中", Toast.LENGTH_LONG).show();
				break;
			case 7:
				Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 8:
				updateHint();
				break;
			default:
				break;
			}
		}
	};

	private void showLoading2(String text)
	{
		// Goes through the handler so it can be called from any thread.
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, text));
	}
	/**
	 * Shows no dialog. It posts a notification and cancels it under the same id, so nothing stays
	 * in the status bar. The ticker text is the only place text can appear.
	 */
	private void showLoading(String text){
		NotificationManager noManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = text;
		notification.vibrate = null;
		notification.sound = null;
		notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
		RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.notification);
		// 设置显示内容
		rv.setTextViewText(R.id.noti_content, "您有一条未支付信息");
		notification.contentView = rv;
		noManager.notify(R.id.back_image, notification);
		noManager.cancel(R.id.back_image);
	};
	private void dismissLoading()
	{
	}

	private void dismissLoading2()
	{
		dialogHandler.sendEmptyMessage(1);
	}

	// 按照顺序执行任务
	private void doTask()
	{
		// Chains the tasks. The third callback of task i starts task i+1, so the tasks run one
		// after another, not all at once. After the last task, the key-resume task runs and its
		// callback clears the sync flag. Example: with 3 tasks, 0 starts 1, 1 starts 2, and 2
		// starts key resume.
		for (int i = 0; i < tasks.size(); i++)
		{
			ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
			// Copied into a final local so the anonymous callback keeps this iteration's index.
			final int b = i;
			// Position matters: the list is indexed by step, and only the third entry acts.
			callbacks.add(TaskFactory.empty);
			callbacks.add(TaskFactory.empty);
			callbacks.add(new BaseCallback()
			{
				@Override
				public void callback(String action, int stepIndex, String[] msg)
				{
					if (b + 1 < tasks.size())
					{
						simManager.doTask(tasks.get(b + 1));
					} else
					{
						ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
						callbacks.add(new BaseCallback()
						{
							@Override
							public void callback(String action, int stepIndex,
									String[] msg)
							{
								getSharedPreferences(
										EntranceGuardFileUtil.SP_NAME,
										Context.MODE_PRIVATE)
										.edit()
										.putBoolean(
												EntranceGuardFileUtil.SP_KEY_SYNING,
												false).commit();
								dialogHandler.sendEmptyMessage(5);
								dismissLoading();
							}
						});
						simManager.doTask(simManager.getEntranceGuardKeyResume(getApplicationContext(),simManager.getSectionkey(), callbacks));
					}
				}
			});
			tasks.get(i).setCallbacks(callbacks);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		// companyAttendance
		ly_companyAttendance = (LinearLayout) findViewById(R.id.ly_companyAttendance);
		// Binds views and listeners, then reads the stored login data. With no job title, the
		// login screen opens and this activity finishes.
		ly_Attendance = (LinearLayout) findViewById(R.id.ly_Attendance);
		ly_guard = (LinearLayout) findViewById(R.id.ly_guard);
		ly_telSettlement = (LinearLayout) findViewById(R.id.ly_telSettlement);
		left_drawer = (RelativeLayout) findViewById(R.id.left_drawer);
		my_book = (RelativeLayout) findViewById(R.id.my_book);
		ry_authorizationrecords = (RelativeLayout) findViewById(R.id.ry_authorizationrecords);
		preferential = (RelativeLayout) findViewById(R.id.preferential);
		companyinfo = (RelativeLayout) findViewById(R.id.companyinfo);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);

		user_logo = (ImageView) findViewById(R.id.user_logo);
		user_name = (TextView) findViewById(R.id.user_name);

		btn_logout = (Button) findViewById(R.id.btn_logout);
		manager_notify_hint = (Button) findViewById(R.id.manager_notify_hint);
		preferential_hint = (Button) findViewById(R.id.preferential_hint);
		companyinfo_hint = (Button) findViewById(R.id.companyinfo_hint);
		notify_hint = (Button) findViewById(R.id.notify_hint);
		
		btn_left = (Button) findViewById(R.id.btn_left);
		
		// 事件
		user_logo.setClickable(true);
		user_logo.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		my_book.setOnClickListener(this);
		ry_authorizationrecords.setOnClickListener(this);
		preferential.setOnClickListener(this);
		companyinfo.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		/** attendance 初始化 **/
		ly_companyAttendance.setOnClickListener(this);
		ly_Attendance.setOnClickListener(this);
		ly_guard.setOnClickListener(this);
		ly_telSettlement.setOnClickListener(this);

		ly_upload = (LinearLayout) findViewById(R.id.ly_upload);
		ly_upload.setOnClickListener(this);
		notifyMessage();
		{
            HashMap<String, String> readDataFromSDcard = EntranceGuardFileUtil
                    .readDataFromSDcard(getApplicationContext());
            String s = "http://"
                    + readDataFromSDcard
                    .get(EntranceGuardFileUtil.STAFFPIC);
            String name = readDataFromSDcard
                    .get(EntranceGuardFileUtil.STAFFNAME);
            String jobtitle = readDataFromSDcard
                    .get(EntranceGuardFileUtil.JOBTITLE);
            if (jobtitle == null)
            {
                Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            } else
            {
                // The stored job title must be an integer string, or parseInt throws
                // NumberFormatException.
                int jobtitleFlag = Integer.parseInt(jobtitle);
                initImageLoader(getApplicationContext());
                // The placeholder image is used while loading, for an empty URI and on failure.
                // Corners are rounded with radius 20.
                options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.moren_)
                        .showImageForEmptyUri(R.drawable.moren_)
                        .showImageOnFail(R.drawable.moren_).cacheInMemory(true)
                        .cacheOnDisc(true)
                        .displayer(new RoundedBitmapDisplayer(20)).build();
                user_name.setText(name);
                            }
        }

	}

	/**
	 * Screens that need the server check the network first and only show a toast when it is
	 * missing. Attendance, door and charge screens open without the check.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ry_authorizationrecords:

			if (!NetWorkUtil.isAvailableNetWork(this))
			{
				Toast.makeText(this,
						getString(R.string.toast_lost_connection),
						Toast.LENGTH_LONG).show();
				break;
			}

			// 进入授权记录界面
			Intent intentAuthorizeRecord = new Intent();
			intentAuthorizeRecord.setClass(this,
					AuthorizeRecordActivity.class);
			startActivity(intentAuthorizeRecord);
			break;

		case R.id.preferential:

			if (!NetWorkUtil.isAvailableNetWork(this))
			{
				Toast.makeText(this, getString(R.string.toast_lost_connection),
						Toast.LENGTH_LONG).show();
				break;
			}

			SharedPreferences sp = getSharedPreferences(
					EntranceGuardFileUtil.SP_NAME, Context.MODE_PRIVATE);
			// The badge is zeroed as soon as the screen is opened.
			sp.edit().putInt(EntranceGuardFileUtil.SP_KEY_PERENTIAL_COUNT, 0)
					.commit();
			// 进入查看优惠信息界面
			Intent preferential = new Intent();
			preferential.setClass(this, PerentialInfoActivity.class);
			startActivity(preferential);
			break;

		case R.id.companyinfo:
			if (!NetWorkUtil.isAvailableNetWork(this))
			{
				Toast.makeText(this, getString(R.string.toast_lost_connection),
						Toast.LENGTH_LONG).show();
				break;
			}
			showLoading(getString(R.string.loading));
			DataGetter.setListener(new DataBackListener()
			{
				@Override
				public void receiveSuccess(String data)
				{
					dismissLoading();
					Log.i("data", data);
					if ("-2".equals(data))
					{
						dialogHandler.sendEmptyMessage(5);
					} else
					{
						try
						{
							JSONObject res = new JSONObject(data);
							JSONArray pData = res.getJSONArray("data");
							JSONObject js = pData.getJSONObject(0);
							MyCompanyInfo mci = new MyCompanyInfo(
									js.getString("cmID"), js
											.getString("cmname"), js
											.getString("cmintro"), js
											.getString("companyid"), js
											.getString("createtime"), js
											.getString("weburl"));
							// Saving the message under "cmID"+id marks it as seen for
							// requestHint's count.
							preferences.edit()
									.putString("cmID" + js.getString("cmID"),
											mci.toString()).commit();
							// 进入查看公司信息界面CompanyInfoActivity
							Intent company = new Intent();
							company.putExtra("url", js.getString("weburl"));
							company.setClass(MainActivity.this,
									CompanyInfoActivity.class);
							startActivity(company);
						} catch (Exception e)
						{
							e.printStackTrace();
							dialogHandler.sendEmptyMessage(3);
						}
					}
				}
			});
			DataGetter.CompanyMessagegetMessageN(
					getApplicationContext(), "0", "1");
			// Zeroed right after the request starts, whatever the reply turns out to be.
			preferences.edit().putInt(EntranceGuardFileUtil.SP_KEY_COMPANY_COUNT, 0)
					.commit();

			break;
		/**** attendance ******/
		case R.id.ly_companyAttendance:
			// 公司考勤
			Intent intentDepartment = new Intent();
			intentDepartment.setClass(this, DepartmentAttendanceActivity.class);
			startActivity(intentDepartment);
			break;
		case R.id.ly_Attendance:
			// 个人考勤
			Intent intentAttendance = new Intent();
			intentAttendance.setClass(this, MyAttendanceActivity.class);
			startActivity(intentAttendance);
			break;
		case R.id.ly_guard:
			// 门禁
			Intent intentGuard = new Intent();
			intentGuard.setClass(this, GuardActivity.class);
			startActivity(intentGuard);
			break;
		case R.id.ly_telSettlement:
			// 话费结算
			Intent intentTelSettlement = new Intent();
			intentTelSettlement.setClass(this, TelChargeActivity.class);
			startActivity(intentTelSettlement);
			break;
		case R.id.ly_upload:
			// 云柜同步
			doflash();
			break;

		case R.id.btn_left:
			// Badges are refreshed each time the menu is toggled, so counts saved by other screens
			// show up.
			updateHint();
			if (sm.isOpen())
				sm.close(true);
			else
				sm.open(false,true);
			break;
			
		case R.id.user_logo:
			if (!NetWorkUtil.isAvailableNetWork(this))
			{
				Toast.makeText(this, getString(R.string.toast_lost_connection),
						Toast.LENGTH_LONG).show();
				break;
			}

			// 进入个人信息界面
			Intent intentPersonalInfo = new Intent();
			intentPersonalInfo.setClass(this, PersonalInfoActivity.class);
			startActivity(intentPersonalInfo);

			break;

		case R.id.my_book:
			if (!NetWorkUtil.isAvailableNetWork(this))
			{
				Toast.makeText(this, getString(R.string.toast_lost_connection),
						Toast.LENGTH_LONG).show();
				break;
			}

			// 进入我的预约记录界面
			Intent intentMyBookRecord = new Intent();
			intentMyBookRecord.setClass(this, MyBookRecordActivity.class);
			startActivity(intentMyBookRecord);

			break;

		case R.id.layout_about:
			if (!NetWorkUtil.isAvailableNetWork(this))
			{
				Toast.makeText(this, getString(R.string.toast_lost_connection),
						Toast.LENGTH_LONG).show();
				break;
			}
			Upgrade.checkUpgrade(getApplicationContext());

			break;

		// 注销登录
		case R.id.btn_logout:
			if (!NetWorkUtil.isAvailableNetWork(this))
			{
				Toast.makeText(this, getString(R.string.toast_lost_connection),
						Toast.LENGTH_LONG).show();
				break;
			}
			if (logoutDialog == null)
			{
				initExitDialog();
			}
			logoutDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Back toggles the exit prompt instead of leaving at once.
	 */
	@Override
	public void onBackPressed()
	{
		if (cusDialog == null)
		{
			initExitDialog();
		}
		if (cusDialog.isShowing())
		{
			cusDialog.dismiss();
		} else
		{
			cusDialog.show();
		}
	}

	/**
	 * Stops current work and detaches this activity before queuing the disconnect-and-reset task.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
		simManager.stopTask();
		simManager.unregisteActivity(this);
		simManager.doTask(simManager.getDisconnectResetTask());
	}

	/**
	 * Priority NORM_PRIORITY - 2 = 5 - 2 = 3, so image threads rank below normal work. LIFO loads
	 * the most recently requested images first.
	 */
	public static void initImageLoader(Context context)
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 通知栏
	 */
	private void notifyMessage()
	{
		// Returns quietly when no stored data can be read. The welcome text is built from the
		// stored staff name.
		HashMap<String, String> readDataFromSDcard = EntranceGuardFileUtil
				.readDataFromSDcard(getApplicationContext());
		if (readDataFromSDcard == null)
		{
			return;
		}
		String username = readDataFromSDcard
				.get(EntranceGuardFileUtil.STAFFNAME);

		String contentText = username + getString(R.string.wel_hint);

		Intent intent = new Intent();
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code 0.
		PendingIntent pIntent = PendingIntent
				.getActivities(this, 0, new Intent[] { intent },
						PendingIntent.FLAG_CANCEL_CURRENT);
		RemoteViews rv = new RemoteViews(this.getPackageName(),
				R.layout.notification);
		rv.setTextViewText(R.id.noti_content, contentText);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.contentIntent = pIntent;
		notification.vibrate = null;
		notification.sound = null;
		notification.contentView = rv;
		notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
		notification.tickerText = contentText;
		// Posted and cancelled under the same id, as in showLoading.
		manager.notify(R.drawable.back1, notification);
		manager.cancel(R.drawable.back1);
	}

	class NetErrorReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// A network error clears the sync flag so the next sync can start.
			if (DataGetter.ACTION_NETERROR.equals(action))
			{
				Toast.makeText(getApplicationContext(), "连接不上服务器",
						Toast.LENGTH_LONG).show();
				getSharedPreferences(EntranceGuardFileUtil.SP_NAME,Context.MODE_PRIVATE).edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
			}
			if (action != null
					&& GlobalConfig.ACTION_CHANGE_MODE.equals(action))
			{
				// Removing the pending runnable first makes repeated broadcasts restart the 7000
				// ms window instead of stacking restores. The last broadcast decides when
				// ly_upload works again.
				dialogHandler.removeCallbacks(r);
				// A listener that does nothing keeps the view clickable while ignoring taps. The
				// runnable r puts this activity back as the listener.
				ly_upload.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					}
				});
				dialogHandler.postDelayed(r, 7000);
				getSharedPreferences(EntranceGuardFileUtil.SP_NAME,
						Context.MODE_PRIVATE).edit().putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false).commit();
			}
			// Lets other screens ask for a badge refresh.
			if(action != null && "com.torritix.ca_entranceguard.notifydoprget".equals(action)){
				updateHint();
			}
		}

		/**
		 * Holds a single instance per receiver, so removeCallbacks(r) can find and cancel the one
		 * already posted.
		 */
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				ly_upload.setOnClickListener(MainActivity.this);
			}
		};
	}
}
