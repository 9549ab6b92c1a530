/*
 * Shows a visitor's details taken from the launching intent and, when the confirm view is tapped,
 * submits a booking request through DataGetter and reacts to the server's result code. Two
 * handlers split the UI work: dialogHandler shows and hides a custom loading dialog, and handler
 * turns the result into a confirmation dialog or a toast. initLoadingDialog must run in onCreate
 * before any click, because showLoading relies on the loadingDialog, contentView and tvMsg it
 * creates. Any dismissal of the loading dialog calls DataGetter.interrupt().
 */
package com.torritix.entranceguard.entranceguard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.manager.MyBookRecordActivity;
import com.torritix.entranceguard.util.DateFormatUtil;
import com.torritix.entranceguard.util.PersonalUtil;
import com.torritix.entranceguard.view.CusDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class OutsideBookConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	/** UI */
	private CusDialog dialogComfirm;
	
	/**
	 * Static, and filled from the "hmCompany" extra; only its "companyid" entry is read here.
	 */
	static HashMap<String, String> hmCompany = null;
	TextView tv_right_name;
	TextView tv_right_sex;
	TextView tv_right_phone;
	TextView tv_right_company;
	TextView iv_confirm;
	PersonalUtil personalUtil = null;
	String companyID = null;

	/**
	 * ordersex keeps the raw code that is sent to the server, while serSex is only display text
	 * and stays null when the code is neither "m" nor "f".
	 */
	String ordername, ordertelno, companyname, ordersex, ordertime, serSex;
	
	private ProgressDialog loadingDialog;
	private View contentView;
	private TextView tvMsg;
	/**
	 * For what 0, msg.obj holds the text: the text is set, the dialog is shown if hidden, and its
	 * content view is swapped for the custom layout. For what 1, the dialog is dismissed.
	 */
	private Handler dialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String text = msg.obj.toString();
				tvMsg.setText(text);
				if (!loadingDialog.isShowing())
					loadingDialog.show();
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outsidebookconfirm);
		setTitle("访客信息确认");
		setRightIsImageVisible(View.INVISIBLE);
		setOnClickBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_confirm = (TextView) findViewById(R.id.iv_confirm);
		iv_confirm.setOnClickListener(OutsideBookConfirmActivity.this);

		tv_right_name = (TextView) findViewById(R.id.tv_right_name);
		tv_right_sex = (TextView) findViewById(R.id.tv_right_sex);
		tv_right_phone = (TextView) findViewById(R.id.tv_right_phone);
		tv_right_company = (TextView) findViewById(R.id.tv_right_company);

		Intent intent = getIntent();
		// Precondition: the intent must carry both the "hmCompany" and "personalUtil" extras, and
		// the sex must be non-null, or the lines below throw.
		hmCompany = (HashMap<String, String>) intent
				.getSerializableExtra("hmCompany");
		personalUtil = (PersonalUtil) intent.getSerializableExtra("personalUtil");
		companyID = hmCompany.get("companyid");
		 ordername = personalUtil.getName();
		 ordersex = personalUtil.getSex();
		if (ordersex.equals("m")) {
			serSex = "男";
		} else if (ordersex.equals("f")) {
			serSex = "女";
		}
		companyname = personalUtil.getCompany();
		ordertelno = personalUtil.getPhone();
		ordertime = DateFormatUtil.parsNowTime(personalUtil.getTime());
		
		tv_right_name.setText(ordername);
		tv_right_sex.setText(serSex);
		tv_right_phone.setText(ordertelno);
		tv_right_company.setText(companyname);
		// Must run here so that loadingDialog exists before the first tap on iv_confirm.
		initLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_confirm:
			showLoading(getString(R.string.loading));
			// The listener is registered before the request starts so that the response reaches
			// this callback.
			DataGetter.setListener(new DataBackListener() {

				@Override
				public void receiveSuccess(String data) {
					try {
						Log.i("result", data);
						// Dismissing first closes the loading dialog even if parsing fails. It
						// also fires onDismiss, which calls DataGetter.interrupt() after the data
						// has arrived.
						dismissLoading();
						JSONObject json = new JSONObject(data);
						JSONObject jsResult = json.getJSONObject("result");
						String isOK = jsResult.getString("result_memo");
						int result_code = jsResult.getInt("result_code");
						// Result code 0 posts what 0 (the confirmation dialog), 4 posts what 2
						// (the "already booked" toast), and any other code, e.g. 3, posts what 1
						// (the failure toast).
						switch (result_code) {
						case 0:
							handler.sendEmptyMessage(0);
							break;
						case 4:
							handler.sendEmptyMessage(2);
							break;
						default:
							handler.sendEmptyMessage(1);
							break;
						}
						if (isOK.equals("OK")) {
						}
					} catch (Exception e) {
						// A malformed response is only logged, so the user sees the spinner close
						// with no message.
						e.printStackTrace();
					}
				}
			});
			DataGetter.orderoutboundOrder(this, companyID, ordername, ordersex,
					companyname, ordertelno, ordertime);
			break;
		}
	}
	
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
		// Back cancels the dialog, but touches outside it do not.
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, whether it follows a response or the user pressing
				// back, so both paths stop DataGetter.
				DataGetter.interrupt();

			}
		});
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A new dialog is built on each success rather than reused.
				intiDialogComfirm();
				dialogComfirm.show();
				break;
			case 1:
				Toast.makeText(OutsideBookConfirmActivity.this, "预约失败!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(OutsideBookConfirmActivity.this, "已经预约!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 提交预约时Dialog
	 */
	public void intiDialogComfirm() {
		dialogComfirm = new CusDialog.Builder(this)
				.setMessage("已经提交预约申请，请等待系统审核")
				.setPositiveButton("确定", getResources().getColor(R.color.text_green),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dg, int which) {
								// Opens the booking record screen and finishes this one, so back
								// does not return to an already submitted form.
								dialogComfirm.dismiss();
								Intent intent = new Intent();
								intent.setClass(OutsideBookConfirmActivity.this,
										MyBookRecordActivity.class);
								startActivity(intent);
								finish();
							}
						}).create();
	}
	
	private void showLoading(String text) {
		// Message.obtain puts the text in obj, which case 0 of dialogHandler reads.
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, text));
	}

	private void dismissLoading() {
		dialogHandler.sendEmptyMessage(1);
	}
}
