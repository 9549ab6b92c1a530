/*
 * Lets the user change a password held on a card reached over Bluetooth, once the server approves
 * it. modifyPassword checks the three inputs and keeps the old and new passwords in fields.
 * requestHTTPNewPW encrypts both with RSA, sends them with the stored casimId and randnum through
 * DataGetter, and maps the reply to a doHandler message. Message 1 runs a two-step card task: the
 * first step checks the old password hash and its callback saves 16 bytes of the card's reply into
 * bCARandom, which the second step uses to set the new password hash. Messages 2 to 5 close the
 * progress dialog and report the outcome.
 */
package com.torritix.entranceguard.defaultactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.entranceguard.util.RSA;
import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.BaseStep;
import com.mirotra.operator.baseimpl.Task;
import com.mirotra.operator.manager.MiroTraManager;
import com.fenrinia.bluetooth43.BLECommon;
import com.fenrinia.bluetooth43.Md5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class ModifyePwActivity extends BaseActivity {
	EditText ed_bfpassword;
	EditText ed_newpassword;
	EditText ed_againnewpassword;
	TextView tv_modifyecuritypassword;
	private String bfpwStr;
	private String newpassword;
	/**
	 * Not cancelable; it stays up from the server check until message 2, 3, 4 or 5 dismisses it.
	 */
	private ProgressDialog loadingDialog;
	private View contentView;
	private TextView tvMsg;
	private MiroTraManager simManager;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyepw);
		setTitle("修改安全域密码");
		setRightIsImageVisible(View.INVISIBLE);
		simManager = MiroTraManager.getInstance(this, true);
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated once and set as the dialog's content each time it is shown; tvMsg lives inside
		// it.
		contentView = inflater.inflate(R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_title.setText("提示");

		setOnClickBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ed_bfpassword = (EditText) findViewById(R.id.ed_bfpassword);
		ed_newpassword = (EditText) findViewById(R.id.ed_newpassword);
		ed_againnewpassword = (EditText) findViewById(R.id.ed_againnewpassword);
		tv_modifyecuritypassword = (TextView) findViewById(R.id.tv_modifyecuritypassword);
		tv_modifyecuritypassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The card change in message 1 runs over this link, so nothing is sent while it is
				// down.
				if (simManager.bConn.isConnect) {
					modifyPassword();
				} else {
					Toast.makeText(ModifyePwActivity.this, "蓝牙连接已断开", Toast.LENGTH_LONG).show();

				}

			}
		});

	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}

	public void modifyPassword() {
		// Kept in a field because the card steps in doHandler read it later.
		bfpwStr = ed_bfpassword.getText().toString().trim(); // 输入的原始密码
		if (TextUtils.isEmpty(bfpwStr)) {
			showToast("请输入原始密码！");
			return;
		}

		newpassword = ed_newpassword.getText().toString().trim(); // 新密码
		String againnewpassword = ed_againnewpassword.getText().toString().trim(); // 再输入新密码

		// 判断新密码输入格式是否正确
		if (TextUtils.isEmpty(newpassword)) {
			showToast("请输入新密码！");
			ed_newpassword.setText("");
		} else if (TextUtils.isEmpty(againnewpassword)) {
			showToast("请再输入一次新密码！");
			ed_againnewpassword.setText("");
		} else if (newpassword.equals(againnewpassword) == false) {
			showToast("两次密码输入不一致，请重输入！");
		} else {
			// 匹配成功，发送HTTP请求，修改新密码
			requestHTTPNewPW(bfpwStr, newpassword);

		}
	}

	// 修改新密码
	public void requestHTTPNewPW(String domainpwd, String newdomainpwd) {
		try {
			// Both passwords are encrypted for the server; the card later receives MD5 hashes of
			// the plain text instead.
			RSA rsa = new RSA(null);
			String enOldPwd = rsa.encryptByPublic(domainpwd);
			String enNewPwd = rsa.encryptByPublic(newdomainpwd);

			boolean dataExist = EntranceGuardFileUtil.isDataExist(getApplicationContext());
			boolean privetDataExist = EntranceGuardFileUtil.isPrivateDataExist(getApplicationContext());
			// The request goes ahead when either file exists; it stops with a toast only when both
			// are missing.
			if (!dataExist && !privetDataExist) {
				Toast.makeText(getApplicationContext(), "文件出现异常", Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, String> map = EntranceGuardFileUtil.readDataFromSDcard(getApplicationContext());
				String casimId = map.get(EntranceGuardFileUtil.CASIMID);
				String randnum = map.get(EntranceGuardFileUtil.RANDNUM);

				tvMsg.setText("正在检查密码");
				if (!loadingDialog.isShowing())
					loadingDialog.show();
				loadingDialog.setContentView(contentView);
				// Registered before the request is sent so the reply reaches this listener. Every
				// outcome is routed through doHandler so the UI work runs on the handler's thread.
				DataGetter.setListener(new DataBackListener() {
					@Override
					public void receiveSuccess(String result) {
						Log.i("result", "后台服务返回的修改安全域密码情况：" + result);
						// A reply {"result":{"result_code":"002"}} gives message 5 (wrong original
						// password). "000" gives 1, while any other code, the reply "-2" or
						// malformed JSON gives 2.
						if (!"-2".equals(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								JSONObject result_t = jsonObject.getJSONObject("result");
								String result_code = result_t.getString("result_code");
								if ("000".equals(result_code)) {
									doHandler.sendEmptyMessage(1);
								} else if ("002".equals(result_code)) {
									doHandler.sendEmptyMessage(5);
								} else {
									doHandler.sendEmptyMessage(2);
								}
							} catch (Exception e) {
								doHandler.sendEmptyMessage(2);
								e.printStackTrace();
							}
						} else {
							doHandler.sendEmptyMessage(2);
						}
					}
				});

				DataGetter.resetDomainPwd(this, casimId, randnum, enOldPwd, enNewPwd);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the card's auth task with the given password, handing the three callbacks to
	 * getAuthTask in this order. A non-9000 status in the first two stops the task and queues the
	 * disconnect reset task. The third always sends message 1, which starts the password change.
	 */
	public void authBle(String safePassword) {

		if (simManager == null) {
			simManager = MiroTraManager.getInstance(this, true);
		}
		if (!simManager.bConn.isConnect) {
			Log.i("result", "蓝牙已经断开");
			Toast.makeText(getApplicationContext(), "蓝牙已经断开", Toast.LENGTH_SHORT).show();
		} else {

			ArrayList<BaseCallback> callbacksAuth = new ArrayList<BaseCallback>();
			callbacksAuth.add(new BaseCallback() {

				@Override
				public void callback(String parent_tag, int action, String[] strRet) {
					for (int i = 0; i < strRet.length; i++) {
						Log.i("msg", "strRet == " + strRet[i] + "\n");
					}

					if ("9000".equals(strRet[0])) {// 添加连接状态的回耦机制
						// Even with status 9000, a reply whose text contains 设备断开 stops the task.
						if (strRet[1].contains("设备断开")) {
							Log.i("msg", "设备断开");
							Toast.makeText(ModifyePwActivity.this, "设备断开", Toast.LENGTH_SHORT).show();
							simManager.stopTask();// 中断当前任务组。

						}
					} else {
						Toast.makeText(ModifyePwActivity.this, "安全域密码错误", Toast.LENGTH_SHORT).show();
						simManager.stopTask();// 中断当前任务组。
						simManager.doTask(simManager.getDisconnectResetTask());
					}
				}
			});
			callbacksAuth.add(new BaseCallback() {

				@Override
				public void callback(String parent_tag, int action, String[] strRet) {
					try {
						if (!"9000".equals(strRet[0])) {
							simManager.stopTask();
							Toast.makeText(ModifyePwActivity.this, "取公钥错误", Toast.LENGTH_SHORT).show();
							simManager.doTask(simManager.getDisconnectResetTask());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			callbacksAuth.add(new BaseCallback() {

				@Override
				public void callback(String parent_tag, int action, String[] strRet) {
					doHandler.sendEmptyMessage(1);

				}
			});

			simManager.doTask(simManager.getAuthTask(this, safePassword, callbacksAuth));// 修改密码任务组

		}
	}

	/**
	 * Filled by the first change step's callback and read by the second step, so the steps must
	 * run in that order. If the first status is not 9000, it keeps its previous bytes, which are
	 * all zero at start.
	 */
	private byte[] bCARandom = new byte[16];

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity; the
	 * server listener posts here to reach the UI.
	 */
	Handler doHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Leaves the dialog open; it closes when the task's second callback sends 3 or 4.
			case 1:// 修改密码
				ArrayList<BaseStep> stepsChange = new ArrayList<BaseStep>();
				stepsChange.add(new BaseStep() {

					@Override
					public void doStep() {

						byte changetype = 0;
						// The card receives the 16-byte hash from getPasswordToBytes, not the
						// typed text.
						byte[] bdomainpwd = getPasswordToBytes(bfpwStr);
						// 32 hex digits decode to exactly 16 bytes, so no padding or truncation
						// applies.
						byte[] bFileAID = getStringToBytes("99887766554433221199887766554433", 16);

						simManager.bConn.caAPI.CaUiccSelectUUID2(changetype, bFileAID, bdomainpwd);// 用户验证用户口令

					}

				});

				stepsChange.add(new BaseStep() {

					@Override
					public void doStep() {
						byte changetype = 1;

						byte[] bdomainpwd = getPasswordToBytes(bfpwStr);
						byte[] bdomainpwdNew = getPasswordToBytes(newpassword);

						simManager.bConn.caAPI.CaUiccChangePassword(changetype, bCARandom, bdomainpwd, bdomainpwdNew);

					}

				});

				ArrayList<BaseCallback> callbacksChange = new ArrayList<BaseCallback>();

				callbacksChange.add(new BaseCallback() {

					@Override
					public void callback(String tag_parent, int action, String[] ret) {
						if ("9000".equals(ret[0])) {
							// 保存卡片返回的随机数，供修改密码使用
							byte[] bRet = BLECommon.hexStringToBytes(ret[1]);
							// Takes bytes 32 to 47 of the decoded reply, so the reply must decode
							// to at least 48 bytes (96 hex digits); a shorter one throws.
							System.arraycopy(bRet, 32, bCARandom, 0, 16);
						}
					}
				});

				callbacksChange.add(new BaseCallback() {

					@Override
					public void callback(String tag_parent, int action, String[] ret) {
						// The change step's status decides between success (3) and command failure
						// (4).
						if ("9000".equals(ret[0])) {

							sendEmptyMessage(3);

						} else {

							sendEmptyMessage(4);
						}
					}
				});

				simManager.doTask(new Task(ModifyePwActivity.this, false, stepsChange, callbacksChange));

				break;
			case 2:
				loadingDialog.dismiss();
				Toast.makeText(ModifyePwActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();

				break;
			case 3:
				loadingDialog.dismiss();
				Toast.makeText(ModifyePwActivity.this, "修改成功", Toast.LENGTH_LONG).show();

				break;
			case 4:
				loadingDialog.dismiss();
				Toast.makeText(ModifyePwActivity.this, "指令操作失败", Toast.LENGTH_LONG).show();
				break;
			case 5:
				loadingDialog.dismiss();
				Toast.makeText(ModifyePwActivity.this, "初始密码错误", Toast.LENGTH_LONG).show();
				break;

			}
		};
	};

	/**
	 * Decodes hex into a buffer of exactly bytesNum bytes, truncating longer input and
	 * zero-padding shorter input. For example, "A1B2" with 16 gives A1 B2 followed by 14 zero
	 * bytes; a null string or a null decode leaves all zeros.
	 */
	private byte[] getStringToBytes(String string, int bytesNum) {
		byte[] bytes = new byte[bytesNum];
		Arrays.fill(bytes, (byte) 0x00);
		if (string != null) {
			byte[] decoded = BLECommon.hexStringToBytes(string);
			if (decoded != null) {

				int len = decoded.length;

				if (len > bytesNum) {
					len = bytesNum;
				}
				Arrays.fill(bytes, (byte) 0x00);
				System.arraycopy(decoded, 0, bytes, 0, len);
			}
		}
		return bytes;
	}

	/**
	 * Hashes the platform-default bytes of psd through Md5.MD5 with 16 (32/2) as the second
	 * argument; a null psd throws.
	 */
	private static byte[] getPasswordToBytes(String psd) {

		byte[] md5 = Md5.MD5(psd.getBytes(), 32 / 2);
		return md5;

	}

	/**
	 * Returns the 16-byte MD5 digest of data via MessageDigest, or null when the algorithm is
	 * unavailable.
	 */
	public byte[] MD5(byte[] data) {
		byte[] output = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(data);
			output = messageDigest.digest();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return output;
	}
}
