/*
 * Personal settings menu: each row opens another activity, and badge buttons show unread counts
 * read from SharedPreferences. onResume reads three counters and shows a badge only when its count
 * is nonzero; tapping the preferential or company row resets that counter to zero. The company row
 * first fetches company messages through DataGetter, stores the first entry in SharedPreferences
 * and opens CompanyInfoActivity with its web address. A ProgressDialog driven through
 * dialogHandler shows progress, and dismissing it calls DataGetter.interrupt.
 */
package com.torritix.entranceguard.manager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.MyCompanyInfo;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.defaultactivity.DialogActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ManagerActivity extends BaseActivity implements
		android.view.View.OnClickListener
{

	RelativeLayout ry_personal_info;
	RelativeLayout ry_myappointment;
	RelativeLayout ry_authorizationrecords;
	RelativeLayout ry_check_upgrade;
	RelativeLayout ry_about_app;
	RelativeLayout companyinfo;
	RelativeLayout preferential;
	TextView iv_log_out;
	List<HashMap<String, String>> listMyappointment = null;
	Dialog dialogUpgrade;
	private Button manager_notify_hint;
	private Button preferential_hint;
	private Button companyinfo_hint;
	private View contentView;
	private ProgressDialog loadingDialog;
	private TextView tvMsg;

	private SharedPreferences prefs;
	/**
	 * Message codes: 0 shows the loading dialog with msg.obj as its text, 1 dismisses it, 3 shows
	 * a "no information" toast, 5 shows a network error toast.
	 */
	private Handler dialogHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 0:
				String text = msg.obj.toString();
				tvMsg.setText(text);
				if (!loadingDialog.isShowing())
				{
					loadingDialog.show();
				}
				// Set after show() because a ProgressDialog installs its own layout on first show,
				// which would replace contentView.
				loadingDialog.setContentView(contentView);
				break;

			case 1:
				loadingDialog.dismiss();
				break;
			case 3:
				Toast.makeText(ManagerActivity.this, "没有信息", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(ManagerActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);
		// Shared with the company click handler, which writes the fetched company entry and resets
		// the company counter here.
		prefs = getSharedPreferences(EntranceGuardFileUtil.SP_NAME,
				MODE_PRIVATE);
		// The dialog must exist before any showLoading call, since handler code 0 uses
		// loadingDialog and tvMsg.
		initLoadingDialog();
	    // 填充标题
		this.setTitle("个人设置");
		// 设置右边图标
		this.setRightIsImageVisible(View.INVISIBLE);
		// 点击返回触发事件
		setOnClickBack(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ManagerActivity.this.finish();
			}
		});

		// Must follow setContentView, since intiView looks up every row and badge in that layout.
		intiView();
	}

	/**
	 * 初始化组件
	 */
	public void intiView()
	{
		iv_log_out = (TextView) this.findViewById(R.id.iv_log_out);
		iv_log_out.setOnClickListener(this);
		manager_notify_hint = (Button) this.findViewById(R.id.manager_notify_hint);
		preferential_hint = (Button) this.findViewById(R.id.preferential_hint);
		companyinfo_hint = (Button) this.findViewById(R.id.companyinfo_hint);
		ry_personal_info = (RelativeLayout) this.findViewById(R.id.ry_personal_info);
		ry_personal_info.setOnClickListener(this);
		ry_myappointment = (RelativeLayout) this.findViewById(R.id.ry_myappointment);
		ry_myappointment.setOnClickListener(this);
		ry_authorizationrecords = (RelativeLayout) this.findViewById(R.id.ry_authorizationrecords);
		ry_authorizationrecords.setOnClickListener(this);
		companyinfo = (RelativeLayout) this.findViewById(R.id.companyinfo);
		companyinfo.setOnClickListener(this);
		preferential = (RelativeLayout) this.findViewById(R.id.preferential);
		preferential.setOnClickListener(this);

	}

	/**
	 * Counters are reread on every resume so badges reflect changes made elsewhere; for example, a
	 * stored notify count of 3 shows the badge with text "3", and 0 hides it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		SharedPreferences sp = this.getSharedPreferences(EntranceGuardFileUtil.SP_NAME,
				MODE_PRIVATE);
		int notifyCount = sp.getInt(EntranceGuardFileUtil.SP_KEY_NOTIFY_COUNT, 0);
		int perentialCount = sp.getInt(
				EntranceGuardFileUtil.SP_KEY_PERENTIAL_COUNT, 0);
		int companyCount = sp.getInt(
				EntranceGuardFileUtil.SP_KEY_COMPANY_COUNT, 0);
		if (notifyCount == 0)
		{
			manager_notify_hint.setVisibility(View.GONE);
		}
		else
		{
			manager_notify_hint.setVisibility(View.VISIBLE);
			manager_notify_hint.setText(notifyCount + "");
		}
		if (perentialCount == 0)
		{
			preferential_hint.setVisibility(View.GONE);
		}
		else
		{
			preferential_hint.setVisibility(View.VISIBLE);
			preferential_hint.setText(perentialCount + "");
		}
		if (companyCount == 0)
		{
			companyinfo_hint.setVisibility(View.GONE);
		}
		else
		{
			companyinfo_hint.setVisibility(View.VISIBLE);
			companyinfo_hint.setText(companyCount + "");
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ry_personal_info:
			Intent intentPersonalInfo = new Intent();
			intentPersonalInfo.setClass(this,
					PersonalInfoActivity.class);
			startActivity(intentPersonalInfo);
			break;
		case R.id.ry_myappointment:
			Intent intentMyBookRecord = new Intent();
			intentMyBookRecord.setClass(this,
					MyBookRecordActivity.class);
			startActivity(intentMyBookRecord);
			break;
		case R.id.ry_authorizationrecords:
			Intent intentAuthorizeRecord = new Intent();
			intentAuthorizeRecord.setClass(this,
					AuthorizeRecordActivity.class);
			startActivity(intentAuthorizeRecord);
			break;
		case R.id.preferential:
			// The preferential counter is set to zero before the activity opens, so onResume hides
			// its badge on return.
			SharedPreferences sp = this.getSharedPreferences(
					EntranceGuardFileUtil.SP_NAME, MODE_PRIVATE);
			sp.edit()
					.putInt(EntranceGuardFileUtil.SP_KEY_PERENTIAL_COUNT, 0)
					.commit();
			Intent preferential = new Intent();
			preferential.setClass(this, PerentialInfoActivity.class);
			startActivity(preferential);
			break;
		case R.id.companyinfo:
			// The listener is set before the request is issued so the reply is delivered to it.
			showLoading(this.getString(R.string.loading));
			DataGetter.setListener(new DataBackListener()
			{
				
				@Override
				public void receiveSuccess(String data)
				{
					dismissLoading();
					Log.i("data", data);
					// A reply of "-2" sends code 5, the network error toast; any other reply is
					// parsed as JSON.
					if ("-2".equals(data))
					{
						dialogHandler.sendEmptyMessage(5);
					}
					else
					{
						try
						{
							// Only the first element of the "data" array is used; a missing array,
							// element or key throws and sends code 3.
							JSONObject js = new JSONObject(data).getJSONArray("data").getJSONObject(0);
							//保存在sp里
							MyCompanyInfo mci = new MyCompanyInfo(js.getString("cmID"),
									js.getString("cmname"),js.getString("cmintro"),
									js.getString("companyid"), js.getString("createtime"),
									js.getString("weburl"));
							// Stored under "cmID" followed by the entry's cmID, e.g. cmID "12"
							// gives key "cmID12", with mci.toString() as the value.
							prefs.edit()
									.putString("cmID" + js.getString("cmID"),
											mci.toString()).commit();
							
							Intent company = new Intent();
							company.putExtra("url", js.getString("weburl"));
							company.setClass(ManagerActivity.this, CompanyInfoActivity.class);
							startActivity(company);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							dialogHandler.sendEmptyMessage(3);
						}					
					}					
				}
			});
			DataGetter.CompanyMessagegetMessageN(this.getApplicationContext(), "0", "1");
			// The company counter is reset as soon as the request is issued, whatever the reply
			// turns out to be.
			prefs.edit().putInt(EntranceGuardFileUtil.SP_KEY_COMPANY_COUNT, 0).commit();
			

			break;
		case R.id.iv_log_out:

			// Log-out only opens DialogActivity; nothing else is done here.
			Intent intentLogOut = new Intent();
			intentLogOut.setClass(this, DialogActivity.class);
			startActivity(intentLogOut);
			break;
		default:
			break;
		}
	}

	// 初始化加载Dialog
	private void initLoadingDialog()
	{
		// 获取Dialog布局
		contentView = LayoutInflater.from(this).inflate(
				R.layout.cusprogress_dialog, null);
		// 标题布局根据情况可隐藏
		LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		// 标题分隔线根据情况可隐藏
		ImageView ivDivider = (ImageView) contentView
				.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		tvMsg.setText("请稍后");

		// Cancelable by the back key but not by touching outside, and each dismissal interrupts
		// DataGetter.
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		// 依情况而设（点击外部取消对话框）
		loadingDialog.setCanceledOnTouchOutside(false);
		// 关闭对话框时中断请求
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				DataGetter.interrupt();
			}
		});
	}

	/**
	 * Routed through dialogHandler, like dismissLoading, so the dialog is only touched where the
	 * handler runs, even from a DataGetter callback.
	 */
	private void showLoading(String msg)
	{
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, msg));
	}

	private void dismissLoading()
	{
		dialogHandler.sendEmptyMessage(1);
	}

}
