/*
 * Lets an employee book an internal visit to a target department: onCreate prefills name, sex,
 * phone and department from the profile that EntranceGuardFileUtil reads, and shows the current
 * time. Tapping the time opens a bottom wheel dialog that writes the chosen time back into the
 * time field. Confirm sends the booking through DataGetter with a one-shot listener and shows a
 * loading dialog while it waits. The reply is turned into a code for the handler, which shows a
 * toast or a confirmation dialog. That dialog opens MyBookRecordActivity and finishes this screen.
 */
package com.torritix.entranceguard.entranceguard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.entranceguard.util.NetWorkUtil;
import com.torritix.entranceguard.util.PersonalUtil;
import com.torritix.entranceguard.view.CusDialog;
import com.torritix.parking.widget.timepicker.NumericWheelAdapter;
import com.torritix.parking.widget.timepicker.OnWheelChangedListener;
import com.torritix.parking.widget.timepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客信息填写界面
 */
public class InsideInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extras map passed in under "departmentHM"; only its "todepartname" and "todepartid" keys are
	 * read.
	 */
	HashMap<String, String> listGetInfo = null;
	/**
	 * These fields are static, so every instance shares them and each onCreate overwrites them;
	 * the confirm handler reads them when the request is sent.
	 */
	static String name;
	static String sex;
	static String staffsex;
	static String phone;
	static String department;
	static String departmentID;
	static String times;
	static String toDepartmentID;
	TextView tv_right_sex;
	EditText tv_right_name;
	EditText tv_right_phone;
	EditText tv_right_department;
	TextView tv_right_times;
	TextView tv_confirm;
	/**
	 * Years offered by the year wheel; the wheel shows the range year[0]..year[last] and maps the
	 * selected index back through this array, so entries must be consecutive ascending years.
	 */
	public int[] year = DateFormatUtil.pickerYears();
	private View contentView;
	private TextView tvMsg;
	private ProgressDialog loadingDialog;

	private WheelView wheelYear;
	private WheelView wheelMonth;
	private WheelView wheelDay;
	private WheelView wheel_hour;
	private WheelView wheel_minute;
	private Dialog timeDialog;
	private CusDialog dialogComfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insideinfo);
		setTitle("访客信息填写");
		initLoadingDialog();
		setRightIsImageVisible(View.INVISIBLE);
		setOnClickBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InsideInfoActivity.this.finish();
			}
		});
		Intent intent = getIntent();
		// The activity expects the starter to put the target department map under "departmentHM".
		listGetInfo = (HashMap<String, String>)intent.getSerializableExtra("departmentHM");
		String toDepartmentName = listGetInfo.get("todepartname");
		toDepartmentID = listGetInfo.get("todepartid");
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		tv_right_sex = (TextView) findViewById(R.id.tv_right_sex);
		tv_right_name = (EditText) findViewById(R.id.tv_right_name);
		tv_right_phone = (EditText) findViewById(R.id.tv_right_phone);
		tv_right_department = (EditText) findViewById(R.id.tv_right_department);
		tv_right_times = (TextView) findViewById(R.id.tv_right_times);
		// The profile values read here both fill the editable views and go into the static fields
		// that the booking request uses, so edits in the views are not what gets sent.
		HashMap<String, String> hmGetInfo = EntranceGuardFileUtil.readDataFromSDcard(getApplicationContext());
		name = hmGetInfo.get(EntranceGuardFileUtil.STAFFNAME);
		staffsex = hmGetInfo.get(EntranceGuardFileUtil.STAFFSEX);
		phone = hmGetInfo.get(EntranceGuardFileUtil.STAFFTELNO);
		department = hmGetInfo.get(EntranceGuardFileUtil.DEPARTNAME);
		departmentID = hmGetInfo.get(EntranceGuardFileUtil.DEPARTID);
		tv_right_name.setText(name);
		// Profile sex codes "m" and "f" become the displayed labels; the raw code is still what
		// the request sends.
		if (staffsex.equals("m")) {
			sex = "男";
		} else if (staffsex.equals("f")) {
			sex = "女";
		}
		tv_right_sex.setText(sex);
		tv_right_phone.setText(phone);
		tv_right_department.setText(department);
		
		// Initial time shown before any wheel choice, in yyyy-MM-dd HH:mm:ss form; confirm sends
		// whatever text the time view holds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(new Date());
		tv_right_times.setText(time);
		initTimeChoose();
	}

	private void initTimeChoose() {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_data_layout, null);
		wheelYear = (WheelView) v.findViewById(R.id.wheel_year);
		// Wheel item indexes are offsets from the adapter's start value, so index 0 is year[0],
		// month 1, day 1, hour 0 and minute 0.
		wheelYear.setAdapter(new NumericWheelAdapter(year[0], year[year.length - 1]));
		wheelMonth = (WheelView) v.findViewById(R.id.wheel_month);
		wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
		
		wheelDay = (WheelView) v.findViewById(R.id.wheel_day);
		wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
		wheel_hour = (WheelView) v.findViewById(R.id.wheel_hour);
		wheel_hour.setAdapter(new NumericWheelAdapter(0, 23));
		wheel_minute = (WheelView) v.findViewById(R.id.wheel_minute);
		wheel_minute.setAdapter(new NumericWheelAdapter(0, 59));
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Year, month and day all start on today's date.
		wheelYear.setCurrentItem(c.get(Calendar.YEAR) - year[0]);
		// Calendar.MONTH is zero-based, matching the month wheel's index directly, while the day
		// of month is one-based and needs the minus one below.
		wheelMonth.setCurrentItem(month);
		wheelDay.setCurrentItem(day - 1);
		wheelMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// adjust the day range to the selected month
				switch (newValue) {
				case 0:
				case 2:
				case 4:
				case 6:
				case 7:
				case 9:
				case 11:
					wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
					break;
				case 1:
					wheelDay.setAdapter(new NumericWheelAdapter(1, 28));
					break;
				case 3:
				case 5:
				case 8:
				case 10:
					wheelDay.setAdapter(new NumericWheelAdapter(1, 30));
					break;
				}
			}
		});
	
		// The wheel dialog is built once here and reused; the time view's click only shows it
		// again.
		timeDialog = new Dialog(this, R.style.sex_dialog);
		TextView tv_left_confilm = (TextView)v.findViewById(R.id.tv_left_confilm);
		tv_left_confilm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each part is zero-padded to two digits with no separators except one dash. For
				// example, month index 2, day index 4, hour 9 and minute 30 give "0305-093000"
				// after the four-digit year; DateFormatUtil.parsServerTime converts this for
				// display.
				StringBuilder sb = new StringBuilder();
				sb.append(year[wheelYear.getCurrentItem()]);
				sb.append((wheelMonth.getCurrentItem() + 1) < 10 ? "0"+(wheelMonth.getCurrentItem() + 1):  (wheelMonth.getCurrentItem() + 1));
				sb.append((wheelDay.getCurrentItem() + 1) < 10 ? "0"+(wheelDay.getCurrentItem() + 1):  (wheelDay.getCurrentItem() + 1));
				sb.append("-");
				sb.append(wheel_hour.getCurrentItem() < 10?"0"+wheel_hour.getCurrentItem():  wheel_hour.getCurrentItem());
				sb.append(wheel_minute.getCurrentItem() < 10?"0"+wheel_minute.getCurrentItem(): wheel_minute.getCurrentItem());
				sb.append("00");
				
				tv_right_times.setText(DateFormatUtil.parsServerTime(sb.toString().trim()));
				timeDialog.dismiss();
			}
		});
		TextView tv_left_cancel = (TextView)v.findViewById(R.id.tv_left_cancel);
		tv_left_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeDialog.dismiss();
			}
		});
		timeDialog.setContentView(v);
		timeDialog.setCancelable(true);
		timeDialog.setCanceledOnTouchOutside(true);
		// Stretches the dialog to the display width and pins it to the bottom edge.
		Window dialogWindow = timeDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = getWindowManager().getDefaultDisplay().getWidth();
		p.gravity = Gravity.BOTTOM;
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		dialogWindow.setAttributes(p);
		dialogWindow.setWindowAnimations(R.style.dialog_anim);
		tv_right_times.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeDialog.show();
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			// With no network the request is skipped and only a toast is shown.
			if (!NetWorkUtil.isAvailableNetWork(this)) {
				Toast.makeText(this, getString(R.string.toast_lost_connection), Toast.LENGTH_LONG).show();
				break;
			}
			// Time text comes from the view, either the initial formatted time or the picker's
			// converted value, and is passed through DateFormatUtil.parsNowTime before sending.
			times = tv_right_times.getText().toString();
			PersonalUtil pu = new PersonalUtil();
			pu.setName(name);
			pu.setSex(staffsex);
			pu.setDepartment(department);
			pu.setPhone(phone);
			pu.setTime(times);
			pu.setDepartmentID(departmentID);
			showLoading(getString(R.string.loading));
			// The listener is set on DataGetter before the request is started so the reply reaches
			// this callback; it dismisses the loading dialog first and then posts a code to
			// handler rather than touching views directly.
			DataGetter.setListener(new DataBackListener() {
				
				@Override
				public void receiveSuccess(String data) {
					dismissLoading();
					try {
						// A reply of "-2" counts as failure. Otherwise result.result_code is read:
						// 0 means booked, 4 means already booked, and anything else fails. For
						// example, {"result":{"result_code":4}} posts 2, which shows the "已经预约!"
						// toast. A JSON parse error only prints the stack trace.
						if ("-2".equals(data))
							handler.sendEmptyMessage(1);
						else {
							JSONObject json = new JSONObject(data);
							JSONObject result = json.getJSONObject("result");
							int resultCode = result.getInt("result_code");
							switch (resultCode) {
							case 0:
								handler.sendEmptyMessage(0);
								break;
							case 4:
								handler.sendEmptyMessage(2);
								break;
							default:
								handler.sendEmptyMessage(1);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			DataGetter.orderinternalOrder(this,toDepartmentID,name,staffsex,pu.getDepartmentID(),pu.getPhone(), DateFormatUtil.parsNowTime(pu.getTime()));
			break;	
		default:
			break;
		}
	}

	private void initLoadingDialog() {
		contentView = LayoutInflater.from(this).inflate(R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		tvMsg.setText("请稍后");
		
		// The dialog is cancelable by back but not by outside touches.
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Every dismissal calls DataGetter.interrupt, whether it comes from a user cancel or from
		// dismissLoading after a reply.
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DataGetter.interrupt();
			}
		});
	}

	/**
	 * Bound to the looper of the thread that creates the activity, so show and dismiss requests
	 * posted from any callback run there. Code 0 carries the message text in obj, and code 1
	 * dismisses.
	 */
	private Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String s = (msg.obj).toString();
				tvMsg.setText(s);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				// Set after show() so the custom layout replaces the one ProgressDialog installs
				// when it is first created.
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	private void showLoading(String str) {
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, str));
	}

	private void dismissLoading() {
		dialogHandler.sendEmptyMessage(1);
	}

	/**
	 * Turns the codes posted by the request callback into UI: 0 opens the confirmation dialog, 1
	 * shows failure, 2 shows already booked, and 3 shows the network error string.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				intiDialogComfirm();
				dialogComfirm.show();
				break;
			case 1:
				Toast.makeText(InsideInfoActivity.this, "预约失败!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(InsideInfoActivity.this, "已经预约!", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(InsideInfoActivity.this,R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};
	
	/**
	 * Builds a new confirmation dialog on each success; its positive button leaves for the booking
	 * record list and closes this screen so back does not return to the form.
	 */
	public void intiDialogComfirm() {
		dialogComfirm = new CusDialog.Builder(this).setMessage("已经提交预约申请，请等待系统审核")
				.setPositiveButton("确定", getResources().getColor(R.color.text_green),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dg, int which) {
								dialogComfirm.dismiss();
								Intent intent = new Intent();
								intent.setClass(InsideInfoActivity.this, MyBookRecordActivity.class);
								startActivity(intent);
								InsideInfoActivity.this.finish();
							}
						}).create();
	}
	
}
