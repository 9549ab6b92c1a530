/*
 * Runs the login screen that pairs with a CA-SIM card over Bluetooth and signs in to the server.
 * onCreate loads the stored address, pair key and card number, or opens a dialog that leads to
 * DeviceListActivity. The login button connects through simManager if needed, then chooseDomain
 * sends the password to the card and collects a card id, public key and random value for
 * login.login. The server's apply reply gives a random string that the card signs; the ensure
 * reply is saved to storage and a table task runs before MainActivity opens. The command, address,
 * pairKey, cardId and uid fields carry state between the callbacks, and conTO turns result codes
 * into dialog and toast updates.
 */
package com.torritix.entranceguard.defaultactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.entranceguard.view.CusDialog;
import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.baseimpl.TaskFactory;
import com.mirotra.operator.manager.MiroTraManager;
import com.fenrinia.bluetooth43.BLECommon;
import com.fenrinia.bluetooth43.GlobalConfig;
import com.fenrinia.bluetooth43.SunwardtelClientService;
import com.branerio.GDCAServiceUtil;
import com.branerio.crypto.utils.CertificateCoder;
import com.branerio.crypto.utils.GDCAUtils;
import com.branerio.crypto.utils.ShowObject;
import com.branerio.highlevelcrypto.MgdcaLib;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private CusDialog dialog;
	private CusDialog exitDialog;
	private EditText et_safe_pw;
	private Button do_login;
	private UserCloseBluetoothReceiver receiver;
	private ProgressDialog loadingDialog;
	private String sel_data;
	private String cardId;
	private String publickey;
	private String random;
	private View contentView;
	/**
	 * When command is 2, the login button, a touch on the password field and onCreate all open the
	 * pairing dialog instead. A wrong password in chooseDomain sets it back to 2.
	 */
	private int command;// 1连接CASIM；2.点击没有配对的CASIM
	private String address;
	private String pairKey;
	private MiroTraManager simManager;
	private TextView tvMsg;
	private TextView tv_what_ca;
	/**
	 * Base64 text from the apply reply's "random_string"; applySuccess decodes it and gives the
	 * bytes to the card's second auth task.
	 */
	private String server_random;
	private MgdcaLib lib;
	private ShowObject showObject;
	/**
	 * Session id from the apply reply. It goes out with the ensure request and is saved under
	 * SESSIONID.
	 */
	private String uid;

	/**
	 * The two overrides handle the server replies. applySuccess answers login.login and then calls
	 * doEnsureLogin; ensureSuccess answers that second request.
	 */
	private LoginGDCA login = new LoginGDCA(this) {
		// Unbinds the service first, then splits on the reply: an empty string gives the network
		// toast, the exact text "EEE,SYSTEM ERROR!!!" gives the server-error toast, and anything
		// else is parsed as JSON with a result_code.
		public void ensureSuccess(String httpsContent) {
			GDCAServiceUtil.unbindGDCAService();
			if ("".equals(httpsContent)) {
				conTO.sendEmptyMessage(1);
				conTO.sendEmptyMessage(4);
			} else if (httpsContent.equals("EEE,SYSTEM ERROR!!!")) {
				conTO.sendEmptyMessage(1);
				conTO.sendEmptyMessage(5);
			} else {
				try {
					JSONObject response = new JSONObject(httpsContent);
					Log.i("确认包的应答", httpsContent);
					String result_code = response.getJSONObject("result")
							.getString("result_code");
					// "MMM" is handled the same way as the system-error text: the dialog is
					// dismissed and the server-error toast is shown.
					if ("MMM".equals(result_code)) {
						conTO.sendEmptyMessage(1);
						conTO.sendEmptyMessage(5);
					} else {
						// "005" shows the not-enrolled toast, sets ISAVAIBLE to true and opens no
						// activity, so the user stays on this screen.
						if ("005".equals(result_code)) {
							conTO.sendEmptyMessage(3);
							EntranceGuardFileUtil.ISAVAIBLE=true;
							conTO.sendEmptyMessage(1);
						} else {
							JSONObject data = response.getJSONObject("data");
							String randnum = data.getString("randnum");
							String casimid = data.getString("casimid");
							String staffid = data.getString("staffid");
							String staffname = data.getString("staffname");
							String staffsex = data.getString("staffsex");
							String stafftelno = data.getString("stafftelno");
							String departid = data.getString("departid");
							String departname = data.getString("departname");
							String companyname = data.getString("companyname");
							String companyid = data.getString("companyid");
							String jobtitle = data.getString("jobtitle");
							String staffpic = data.getString(EntranceGuardFileUtil.STAFFPIC);
							// The keys "address", "cardno" and "verify_code" match the ones
							// onCreate reads back through readBluetoothData. LinkedHashMap keeps
							// the entries in the order they are put.
							LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
							map.put("address", address);
							map.put("cardno", cardId);
							map.put("verify_code", pairKey);
							map.put(EntranceGuardFileUtil.SESSIONID, uid);
							map.put(EntranceGuardFileUtil.RANDNUM, randnum);
							map.put(EntranceGuardFileUtil.CASIMID, casimid);
							map.put(EntranceGuardFileUtil.STAFFID, staffid);
							map.put(EntranceGuardFileUtil.STAFFNAME, staffname);
							map.put(EntranceGuardFileUtil.STAFFSEX, staffsex);
							map.put(EntranceGuardFileUtil.STAFFTELNO, stafftelno);
							map.put(EntranceGuardFileUtil.DEPARTID, departid);
							map.put(EntranceGuardFileUtil.DEPARTNAME ,departname);
							map.put(EntranceGuardFileUtil.COMPANYNAME, companyname);
							map.put(EntranceGuardFileUtil.COMPANYID, companyid);
							map.put(EntranceGuardFileUtil.STAFFPIC, staffpic);
							map.put(EntranceGuardFileUtil.JOBTITLE, jobtitle);
							EntranceGuardFileUtil.ISAVAIBLE=false;
							EntranceGuardFileUtil.writeDataToSDcard(map,LoginActivity.this.getApplicationContext());
							// The callback list is positional. The first entry is
							// TaskFactory.empty and does nothing; the second entry acts on the
							// table read.
							ArrayList<BaseCallback> tableCallbacks = new ArrayList<BaseCallback>();
							tableCallbacks.add(TaskFactory.empty);
							tableCallbacks.add(new BaseCallback() {
								public void callback(String action, int index,
										final String[] strRet) {
									// Acts only on status "9000" with a 256-character payload. Any
									// other result takes neither branch, so no activity opens.
									if (strRet[0].equals("9000")
											&& strRet[1].length() == 256) {
										// If the payload holds this run of F characters, an
										// init-table task runs first and its callback opens
										// MainActivity. Otherwise MainActivity opens at once.
										if (strRet[1].contains("FFFFFFFFFFFFFFFF")) {
											ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
											callbacks
													.add(new BaseCallback() {
														public void callback(
																String action,
																int index,
																String[] strRet) {
															// Message 1 dismisses the loading dialog, and its
															// dismiss listener stops simManager's task. For that
															// reason it is sent only once the table work is
															// done.
															conTO.sendEmptyMessage(1);
															Intent intent = new Intent(
																	LoginActivity.this,
																	MainActivity.class);
															LoginActivity.this
																	.startActivity(intent);
															LoginActivity.this.finish();
														}
													});
											simManager
													.doTask(TaskFactory
															.getInitTable(
																	simManager.bConn,
																	getApplicationContext(),
																	simManager
																			.getSectionkey(),
																	callbacks));

										} else {
											conTO.sendEmptyMessage(1);
											// Binds cardId as the push alias. This happens only on
											// this branch, not after the init-table path.
											JPushInterface.setAliasAndTags(LoginActivity.this, cardId, null, null);//绑定极光
											Intent intent = new Intent(
													LoginActivity.this,
													MainActivity.class);
											LoginActivity.this
													.startActivity(intent);
											LoginActivity.this.finish();
										}

									}
								}
							});
							simManager
									.doTask(TaskFactory.getTableTask(
											simManager.bConn,
											getApplicationContext(), simManager
													.getSectionkey(),
											tableCallbacks));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Uses the same empty and system-error checks as ensureSuccess. A reply that can't be
		// parsed, or lacks data.random_string or data.sessionid, sends message 2 (login failed).
		public void applySuccess(String httpsContent) {

			if ("".equals(httpsContent)) {
				conTO.sendEmptyMessage(1);
				conTO.sendEmptyMessage(4);
			} else if (httpsContent.equals("EEE,SYSTEM ERROR!!!")) {
				conTO.sendEmptyMessage(1);
				Toast.makeText(LoginActivity.this, "服务器出错了", Toast.LENGTH_LONG).show();
			} else {

				try {
					JSONObject res = new JSONObject(httpsContent);
					server_random = res.getJSONObject("data").getString("random_string");
					uid = res.getJSONObject("data").getString("sessionid");
					// Base64.DEFAULT accepts the server text even if it contains line breaks.
					byte[] randomBytes = Base64.decode(server_random.getBytes(),
							Base64.DEFAULT);
					ArrayList<BaseCallback> loginCallback = new ArrayList<BaseCallback>();
					loginCallback.add(new BaseCallback() {
						@Override
						public void callback(String action, int index,
								String[] strRet) {
							// The card returns hex text. For example, "0A1B" becomes the bytes
							// 0x0A 0x1B, which encode as "Chs=". NO_WRAP keeps the Base64 on one
							// line.
							byte[] cipherBytes = BLECommon.hexStringToBytes(strRet[1]);
							String ciphertext = new String(Base64.encode(
							cipherBytes, Base64.NO_WRAP));
							login.doEnsureLogin(uid, cardId, ciphertext);
						}
					});

					simManager.doTask(simManager.getSecondAuthTask(
							getApplicationContext(), randomBytes, loginCallback));
				} catch (Exception e) {
					conTO.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Codes: 0 is the connect timeout, 1 dismisses the loading dialog, 2 is login failed, 3 not
	 * enrolled, 4 network, 5 server error, 6 wrong password. Any dismissal also runs the dismiss
	 * listener set in initView, which aborts the login and stops the current simManager task.
	 */
	private Handler conTO = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted five seconds after connetSIMandReadData starts a connect. The first connect
			// callback removes it, so it runs only if the card never answers.
			case 0:
				simManager.stopTask();
				command = 1;
				dialog.show();
				loadingDialog.dismiss();
				Toast.makeText(LoginActivity.this, "连接不上上次连接的蓝牙,请重新选择CASIM",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 关闭对话框
				loadingDialog.dismiss();
				break;
			case 2:
				loadingDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(LoginActivity.this, "这张卡没有录入到门禁系统中，不能使用门禁功能",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(LoginActivity.this, "网络不可用，请检查网络", Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(LoginActivity.this, "服务器出错了", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(LoginActivity.this, "安全域密码错误, \n若连续输入3次错误密码卡将锁定", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Registers the receiver before initView. If no pairing data is stored, it shows the pairing
	 * dialog, which initView creates, so initView must run first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		simManager = MiroTraManager.getInstance(getApplicationContext(), true);
		// 注册广播
		receiver = new UserCloseBluetoothReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalConfig.ACTION_USER_STOPBLE);
		filter.addAction(SunwardtelClientService.SUN_DISCONNECT_MSG);
		filter.addAction(GlobalConfig.ACTION_CHANGE_MODE);
		GlobalConfig.registerAppReceiver(this, receiver, filter);
		// 已有配对数据时读取卡号
		if (EntranceGuardFileUtil.isDataExist(getApplicationContext())) {
			command = 1;
			HashMap<String, String> data = EntranceGuardFileUtil.readBluetoothData();
			cardId = data.get("cardno");
			address = data.get("address");
			pairKey = data.get("verify_code");
		} else {
			command = 2;
		}
		initView();
		if (command == 2) {
			dialog.show();
		}
	}

	/**
	 * Builds the loading dialog from the cusprogress_dialog layout with its title hidden. It also
	 * builds the pairing and exit dialogs and wires the buttons.
	 */
	private void initView() {
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		contentView = inflater.inflate(R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView
				.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		tv_what_ca = (TextView) findViewById(R.id.tv_what_ca);
		tv_what_ca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						WhatCAActivity.class);
				startActivity(intent);
			}
		});
		ImageView ivDivider = (ImageView) contentView
				.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		tvMsg.setText("请稍后");
		// Back can cancel the loading dialog, and that dismissal runs the same abort-and-stop
		// listener.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Runs on every dismissal, including the ones from conTO message 1 and from the receiver,
		// not only when the user cancels.
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				login.abortLogin();
				simManager.stopTask();
			}
		});
		dialog = new CusDialog.Builder(this).setMessage("该服务需配对CA-SIM卡")
				.setPositiveButton("马上配对", getResources().getColor(R.color.text_green),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dg, int which) {
								dialog.dismiss();
								// 选择需要配对的CASIM
								Intent intent = new Intent(LoginActivity.this,
										DeviceListActivity.class);
								// onActivityResult does not check the request code or result code;
								// it reads only the returned Intent.
								startActivityForResult(intent, 0);

							}
						}).create();
		// Confirming runs a disconnect-reset task on the card and unbinds the service before
		// finishing.
		exitDialog = new CusDialog.Builder(this)
				.setMessage("您要退出鉴权吗?")
				.setPositiveButton("确定", getResources().getColor(R.color.black),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								simManager.doTask(simManager.getDisconnectResetTask());// 恢复CASIM卡状态
								GDCAServiceUtil.unbindGDCAService(); // 服务解绑
								finish();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitDialog.dismiss();
					}
				}).create();
		et_safe_pw = (EditText) findViewById(R.id.et_safe_pw);
		do_login = (Button) findViewById(R.id.do_login);
		do_login.setOnClickListener(this);
		// Returns false so the field still takes focus normally; with command 2, a touch down also
		// opens the pairing dialog.
		et_safe_pw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& command == 2) {
					dialog.show();
				}
				return false;
			}
		});
	}

	/**
	 * Checks run in order: unpaired opens the pairing dialog, an empty password shows a toast, a
	 * connected card goes straight to chooseDomain, and otherwise connetSIMandReadData connects
	 * first and calls chooseDomain itself.
	 */
	@Override
	public void onClick(View v) {
		
		
		if (command == 2) {
			dialog.show();
		} else if ("".equals(et_safe_pw.getText().toString())) {
			Toast.makeText(this, "请输入安全域密码", Toast.LENGTH_LONG).show();
		} else {
			if (simManager.bConn.isConnect) {
				chooseDomain();
			} else {
				connetSIMandReadData();
			}
		}
		
	}
	
	/**
	 * 验证安全域密码，读取卡号、公钥和随机数后发起登录
	 */
	private void chooseDomain(){
		tvMsg.setText("正在进行登录操作");
		// The dialog may already be open when called from the connect callback, so it is shown
		// only if not showing. The content view is set after show.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		loadingDialog.setContentView(contentView);
		ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
		callbacks.add(new BaseCallback() {
			public void callback(String action, int index, String[] strRet) {
				// 读卡CARD ID
				if ("9000".equals(strRet[0])) {
					sel_data = strRet[1];
					if (sel_data.contains("设备断开")) {
						simManager.stopTask();
					} else {
						cardId=strRet[1].substring(0, 16);
					}
				}else {
					conTO.sendEmptyMessage(1);
					conTO.sendEmptyMessage(6);
					simManager.stopTask();
					simManager.doTask(simManager.getDisconnectResetTask());
					command=2;
				}
			}
		});

		callbacks.add(new BaseCallback() {
			public void callback(String action, int index, String[] strRet) {
				// 读公钥
				try {
					if ("9000".equals(strRet[0])) {
						// Drops the first 16 characters of this step's result. A failure here sets
						// command to 1, so the next click tries to reconnect rather than re-pair.
						publickey =strRet[1].substring(16);
					} else {
						conTO.sendEmptyMessage(1);
						simManager.stopTask();
						Toast.makeText(LoginActivity.this, "取公钥错误", Toast.LENGTH_LONG).show();
						simManager.doTask(simManager.getDisconnectResetTask());
						command = 1;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		callbacks.add(new BaseCallback() {
			public void callback(String action, int index, String[] strRet) {
				// 取随机数并发起登录
				random = strRet[1];
				login.login(publickey, cardId, random);
			}
		});

		simManager.doTask(simManager.getAuthTask(getApplicationContext(),
				et_safe_pw.getText().toString(), callbacks));
	}

	/**
	 * 从SD卡读取数据并连接蓝牙
	 */
	private void connetSIMandReadData() {
		// 从SD卡读数据(蓝牙mac地址、配对码、card_id)
		final HashMap<String, String> bluetoothData = EntranceGuardFileUtil
				.readBluetoothData();
		// Shows the pairing dialog only when neither stored data nor an address from pairing
		// exists.
		if (bluetoothData == null && address == null) {
			dialog.show();
		} else {
			tvMsg.setText("正在连接");
			loadingDialog.show();
			loadingDialog.setContentView(contentView);
			// After re-pairing, onActivityResult has already set address, so the stored values are
			// used only when address is still null.
			if (address == null) { // 新配对的CASIM优先于SD卡上的配对信息
				address = bluetoothData.get("address");
				pairKey = bluetoothData.get("verify_code");
				cardId = bluetoothData.get("cardno");
			}
			conTO.sendEmptyMessageDelayed(0, 5000);
			ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
			callbacks.add(new BaseCallback() {
				public void callback(String action, int index, String[] strRet) {
					conTO.removeMessages(0);
				}
			});
			callbacks.add(new BaseCallback() {
				public void callback(String action, int index, String[] strRet) {
					// 连接失败则重置后重试，否则进行鉴权
					if ("0".equals(strRet[0])) {
						simManager.stopTask();
						simManager.doTask(simManager.getDisconnectResetTask());
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						connetSIMandReadData();
					} else {
						chooseDomain();
					}
				}
			});
			simManager.doTask(simManager.getConnectVerifyTask(
					getApplicationContext(), address, pairKey, callbacks));

		}
	}

	/**
	 * Filled by getCertListForShow; goAuth uses only the first entry.
	 */
	private ArrayList<ShowObject> certList = null;

	/**
	 * Message 0 starts goAuth. Message 6 releases the library, reconnects with the stored address
	 * and pair key, and opens MainActivity from the second connect callback.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 0:
				goAuth();
				break;
			case 6:
				Log.i("info", "鉴权成功");
				lib.release();
				ArrayList<BaseCallback> callbacks2 = new ArrayList<BaseCallback>();
				callbacks2.add(new BaseCallback() {
					@Override
					public void callback(String action, int index,
							String[] strRet) {
					}
				});
				callbacks2.add(new BaseCallback() {
					@Override
					public void callback(String action, int index,
							String[] strRet) {
						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				});

				simManager.doTask(simManager.getConnectVerifyTask(
						getApplicationContext(), address, pairKey, callbacks2));
				break;
			}
		};

		// Runs on a new thread. It sends the Base64 DER of the first certificate where
		// chooseDomain sends the public key, plus a new 16-digit challenge; errors are only
		// printed.
		private void goAuth() {
			new Thread() {
				public void run() {
					showObject = certList.get(0);
					try {
						X509Certificate x509Cert = lib.getCertByTrustId(
								showObject.getTrustId(), 0);
						String user_sign_cert = new String(org.bouncycastle.util.encoders.Base64
								.encode(x509Cert.getEncoded()));
						Log.i("获取证书内容", user_sign_cert);
						login.login(user_sign_cert, cardId, newDigitChallenge(16));
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		};
	};

	/**
	 * Builds a string of digits from SecureRandom. nextInt(10) gives 0 to 9, so '0' + 7 gives '7'.
	 * Length 16 gives 16 such characters, and length 0 gives "".
	 */
	private static String newDigitChallenge(int length) {
		SecureRandom secureRandom = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append((char) ('0' + secureRandom.nextInt(10)));
		}
		return sb.toString();
	}

	/**
	 * Logs in to the library with the password. A non-zero error code shows the PIN toast; no
	 * certificates shows a toast and dismisses the dialog. Otherwise it builds one ShowObject per
	 * certificate and posts message 0 to mHandler, which starts goAuth.
	 */
	private void getCertListForShow() {
		tvMsg.setText("正在进行登录操作");
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		loadingDialog.setContentView(contentView);

		lib = MgdcaLib.getInstance();
		lib.login(et_safe_pw.getText().toString());
		if (lib.getErrorCode() != 0) {
			Toast.makeText(this, "Pin码校验失败！", Toast.LENGTH_LONG).show();
		} else {

			try {
				List<X509Certificate> certs = lib.listCerts();
				// 遍历证书并获得ShowObject信息
				if (certs == null || certs.size() == 0) {
					Toast.makeText(this, "没有证书", Toast.LENGTH_LONG).show();
					conTO.sendEmptyMessage(1);
				} else {
					certList = new ArrayList<ShowObject>();
					Iterator<X509Certificate> iterator = certs.iterator();

					while (iterator.hasNext()) {
						X509Certificate cert = iterator.next();
						ShowObject item = new ShowObject();
						String certData = lib.AdvBase64Encode(cert
								.getEncoded());
						String CN = MgdcaLib.getInstance().getCertDN(certData,
								0, "CN");
						String trustId = CertificateCoder.getTrustoid(cert);
						item.setTrustId(trustId);
						String certName = CN;
						item.setCertName(certName);
						// In the X.509 key-usage array, index 0 is digitalSignature and index 2 is
						// keyEncipherment. A signing certificate with CN "X" is named "X(签名)",
						// which replaces the plain CN set above.
						if (cert.getKeyUsage()[0] == true) {
							certName += "(签名)";
						} else if (cert.getKeyUsage()[2] == true) {
							certName += "(加密)";
						}
						item.setCertName(certName);
						item.setIssuer(lib.getCertDN(certData, 1, "CN"));
						item.setOwner(lib.getCertDN(certData, 0, "CN"));
						item.setStartDate(GDCAUtils.date2String(cert
								.getNotBefore()));
						item.setEndDate(GDCAUtils
								.date2String(cert.getNotAfter()));
						certList.add(item);
					}
					android.os.Message msg = mHandler.obtainMessage(0);
					mHandler.sendMessage(msg);
				}

			} catch (CertificateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any returned Intent overwrites pairKey and address, even with null or empty values. Only
	 * when both are non-empty does command become 1, so the next click connects to the new card.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {// 重新配对CASIM后保存配对信息
			pairKey = data.getStringExtra("pair_key");
			address = data
					.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
			if (pairKey != null && !pairKey.equals("") && address != null
					&& !address.equals("")) {
				// 重新配对
				command = 1;
			}
		}
	}

	/**
	 * Back only toggles the exit dialog; leaving the screen requires confirming in that dialog.
	 */
	@Override
	public void onBackPressed() {
		if (exitDialog.isShowing()) {
			exitDialog.dismiss();
		} else {
			exitDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * A user Bluetooth stop turns the adapter back on and asks the user to pair again. A
	 * disconnect or mode change dismisses the loading dialog, which aborts the login through its
	 * dismiss listener.
	 */
	class UserCloseBluetoothReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals(GlobalConfig.ACTION_USER_STOPBLE)) {
				simManager.bConn.mBtAdapter.enable();
				dialog.show();
			}
			
			if (action != null && 
				  (action.equals(SunwardtelClientService.SUN_DISCONNECT_MSG) 
						 || action.equals(GlobalConfig.ACTION_CHANGE_MODE))) {
				if(loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		}
	}

}
