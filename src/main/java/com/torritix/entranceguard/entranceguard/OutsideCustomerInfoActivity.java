/*
 * Collects a visitor booking (name, sex, phone, company and visit time), prefills the fields from
 * the locally stored staff record, checks them, and submits the booking through DataGetter for the
 * company whose "companyid" arrives in the starting intent. The request callback turns the
 * server's result_code into a message for `handler`, which shows a confirmation dialog that opens
 * the booking record screen, or a short toast. The loading dialog is shown and hidden only by
 * posting to `dialogHandler`, and any dismissal of it calls DataGetter.interrupt. The time picker
 * dialog is built once in onCreate, and clicking the time field only shows it.
 */
package com.torritix.entranceguard.entranceguard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.manager.MyBookRecordActivity;
import com.torritix.entranceguard.util.DateFormatUtil;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.entranceguard.util.PersonalUtil;
import com.torritix.entranceguard.view.CusDialog;
import com.torritix.parking.widget.timepicker.NumericWheelAdapter;
import com.torritix.parking.widget.timepicker.OnWheelChangedListener;
import com.torritix.parking.widget.timepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 访客信息填写
 * @title: OutsideCustomerInfoActivity
 *
 */
public class OutsideCustomerInfoActivity extends BaseActivity implements
		OnClickListener {
	TextView tv_confirm, tv_right_times, tv_left_times, tv_sex, tv_ok;
	EditText tv_right_name, et_right_phone, tv_right_company;
	/**
	 * Built in initTimeChoose and read back by the time dialog's confirm button to compose the
	 * chosen time.
	 */
	private WheelView wheelYear, wheelMonth, wheelDay, wheel_hour, wheel_minute;
	private Dialog timeDialog;
	/**
	 * Both the year wheel's range and the confirm handler's index-to-year lookup read this array,
	 * so the two stay in step only while it keeps its order.
	 */
	public int[] year = DateFormatUtil.pickerYears();
	Dialog dialog;
	ImageView iv_right_men, iv_right_women;
	/**
	 * Static, so it is shared by every instance; holds the display value "男" or "女", which onClick
	 * turns into the server code in serSex.
	 */
	static String sex;
	/**
	 * Static and filled from the intent extra in onCreate; submitting reads its "companyid" entry.
	 */
	static HashMap<String, String> hmCompany = null;
	/**
	 * Server sex code "m" or "f", derived from sex just before each submit.
	 */
	String serSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outsidecustomerinfo);
		this.setTitle("访客信息填写");
		// Must run before any showLoading call, because dialogHandler uses loadingDialog,
		// contentView and tvMsg.
		initLoadingDialog();
		setRightIsImageVisible(View.INVISIBLE);
		setOnClickBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OutsideCustomerInfoActivity.this.finish();
			}
		});
		hmCompany = (HashMap<String, String>) getIntent().getSerializableExtra(
				"hmCompany");

		/** 提交预约申请 */
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		/** 性别选择 */
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sex.setOnClickListener(this);
		/** 获得右边姓名和电话 */
		tv_right_name = (EditText) findViewById(R.id.tv_right_name);
		et_right_phone = (EditText) findViewById(R.id.et_right_phone);
		
		/** 公司和时间 */
		tv_right_company = (EditText) findViewById(R.id.tv_right_company);
		tv_left_times = (TextView) findViewById(R.id.tv_left_times);
		tv_right_times = (TextView) findViewById(R.id.tv_right_times);
		// 获取软件上的信息
		HashMap<String, String> readDataFromSDcard = EntranceGuardFileUtil
				.readDataFromSDcard(getApplicationContext());
		String name = readDataFromSDcard.get(EntranceGuardFileUtil.STAFFNAME);
		String staffsex = readDataFromSDcard
				.get(EntranceGuardFileUtil.STAFFSEX);
		String phone = readDataFromSDcard.get(EntranceGuardFileUtil.STAFFTELNO);
		String department = readDataFromSDcard
				.get(EntranceGuardFileUtil.DEPARTNAME);

		tv_right_name.setText(name);
		// Any stored value other than "f", including a missing one, shows as 男.
		sex = "f".equals(staffsex) ? "女" : "男";
		tv_sex.setText(sex);
		et_right_phone.setText(phone);
		tv_right_company.setText(department);

		// 获得系统时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The initial time text uses the "yyyy-MM-dd HH:mm:ss" layout; at submit it goes through
		// DateFormatUtil.parsNowTime, and the time dialog replaces it with parsServerTime output.
		String nowTime = sdf.format(new Date());
		tv_right_times.setText(nowTime);
		tv_right_times.setOnClickListener(this);
		// Builds the time dialog once; the tv_right_times click only shows it.
		initTimeChoose();

	}

	@Override
	@SuppressLint("CutPasteId")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:// 申请
			String name = tv_right_name.getText().toString();
			String phone = et_right_phone.getText().toString();
			String company = tv_right_company.getText().toString();
			String times = tv_right_times.getText().toString();
			// getText().toString() gives "" rather than null for an empty field, so the equals
			// check is the one that rejects; any failed check shows a toast and returns before a
			// request starts.
			if (name == null || name.equals("")) {
				Toast.makeText(this, "姓名不可为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the length is checked: "12345678901" passes, and a 10-character entry or one
			// with letters in it is judged by length alone.
			if (!checkPhone(phone)) {
				Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
				return;
			}
			if (company == null || company.equals("")) {
				Toast.makeText(this, "请输入公司名字", Toast.LENGTH_SHORT).show();
				return;
			}
			PersonalUtil personalUtil = new PersonalUtil();
			personalUtil.setName(name);
			// Maps the displayed sex to the server code sent in the request.
			if(sex.equals("男"))
			{
				serSex = "m";
			}else if(sex.equals("女"))
			{
				serSex = "f";
			}
			personalUtil.setSex(serSex);
			personalUtil.setCompany(company);
			personalUtil.setPhone(phone);
			personalUtil.setTime(times);
			showLoading(getString(R.string.loading));
			// The listener is registered before the request on the next statement starts, so the
			// reply reaches this callback.
			DataGetter.setListener(new DataBackListener() {

				@Override
				public void receiveSuccess(String data) {
					try {
						Log.i("result", data);
						// Dismissing goes through dialogHandler, and the dismissal's listener then
						// calls DataGetter.interrupt.
						OutsideCustomerInfoActivity.this.dismissLoading();
						// Expects a body shaped like {"result":{"result_code":…,
						// "result_memo":…}}; a parse failure is only printed, so no toast or
						// dialog follows.
						JSONObject jsResult = new JSONObject(data)
								.getJSONObject("result");
						String isOK = jsResult.getString("result_memo");
						int result_code =jsResult.getInt("result_code");
						// Code 0 becomes message 0 (confirmation dialog), 4 becomes message 2
						// ("already booked") and every other code becomes message 1 ("booking
						// failed"); the handler does the UI work on the thread that created it.
						switch (result_code) {
						case 0:
							// 预约成功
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

						} else {

						}

					} catch (Exception e) {
						e.printStackTrace();

					}

				}

			});
			// Sends the company id from the intent map, the server sex code, and the displayed
			// time converted by DateFormatUtil.parsNowTime.
			DataGetter.orderoutboundOrder(this,
					OutsideCustomerInfoActivity.hmCompany.get("companyid"),
					personalUtil.getName(), serSex,
					personalUtil.getCompany(), personalUtil.getPhone(),
					DateFormatUtil.parsNowTime(personalUtil.getTime()));
			break;

		case R.id.tv_right_times:// 选择时间
			timeDialog.show();
			break;

		case R.id.tv_sex:// 选择性别
			// The current label decides which tick mark starts visible in the new dialog.
			String sexStr = tv_sex.getText().toString();
			// A new dialog is made on every click, and tv_ok and the two tick images are
			// reassigned to its views, which the rl_right_* and tv_ok cases below then use.
			dialog = new Dialog(this, R.style.sex_dialog);
			View view = LayoutInflater.from(this).inflate(
					R.layout.sex_men_women, null);
			RelativeLayout rl_right_women = (RelativeLayout) view
					.findViewById(R.id.rl_right_women);
			RelativeLayout rl_right_men = (RelativeLayout) view
					.findViewById(R.id.rl_right_men);
			tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			iv_right_men = (ImageView) view.findViewById(R.id.iv_right_men);
			iv_right_women = (ImageView) view.findViewById(R.id.iv_right_women);
			if (sexStr.equals("男")) {
				iv_right_men.setVisibility(View.VISIBLE);
				iv_right_women.setVisibility(View.GONE);
			} else if (sexStr.equals("女")) {
				iv_right_men.setVisibility(View.GONE);
				iv_right_women.setVisibility(View.VISIBLE);
			}

			// Clicks inside the dialog come back to this same onClick, which is why the cases
			// below exist.
			rl_right_women.setOnClickListener(this);
			rl_right_men.setOnClickListener(this);
			tv_ok.setOnClickListener(this);
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setAttributes(params);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			dialog.setCancelable(true);
			dialogWindow.setWindowAnimations(R.style.dialog_anim);
			dialog.show();
			break;
		case R.id.rl_right_men:// 弹出框中的男性别
			// Updates the shared sex value and the label at once; the dialog stays open until
			// tv_ok is pressed.
			sex = "男";
			iv_right_men.setVisibility(View.VISIBLE);
			iv_right_women.setVisibility(View.GONE);
			tv_sex.setText(sex);
			break;
		case R.id.rl_right_women:// 弹出的选择性别框中的女性别
			sex = "女";

			iv_right_men.setVisibility(View.GONE);
			iv_right_women.setVisibility(View.VISIBLE);
			tv_sex.setText(sex);
			break;
		case R.id.tv_ok:// 性别选择确定按钮
			dialog.dismiss();
			break;
		}

	}

	public boolean checkPhone(String phone) {
		return phone.length() == 11;
	}

	private void initTimeChoose() {
		Calendar c = Calendar.getInstance();

		// Calendar.MONTH is zero-based, so it is already a wheel index; DATE is one-based, hence
		// day - 1 below.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);

		LayoutInflater inflater = LayoutInflater.from(this);
		// 获取自定义布局文件的视图
		View v = inflater.inflate(R.layout.dialog_data_layout, null);
		// 设置Wheelview的year滚轮
		wheelYear = (WheelView) v.findViewById(R.id.wheel_year);
		// Spans the first to the last entry of the year table.
		wheelYear.setAdapter(new NumericWheelAdapter(year[0], year[year.length-1]));

		// 设置Wheelview的month滚轮
		wheelMonth = (WheelView) v.findViewById(R.id.wheel_month);
		wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));

		// 设置Wheelview的day滚轮
		wheelDay = (WheelView) v.findViewById(R.id.wheel_day);
		wheelDay.setAdapter(new NumericWheelAdapter(1, 31));

		// 设置Wheelview的hour滚轮
		wheel_hour = (WheelView) v.findViewById(R.id.wheel_hour);
		wheel_hour.setAdapter(new NumericWheelAdapter(0, 23));

		// 设置Wheelview的minute滚轮
		wheel_minute = (WheelView) v.findViewById(R.id.wheel_minute);
		wheel_minute.setAdapter(new NumericWheelAdapter(0, 59));

		// The year wheel starts on the current year, the year table's entry for it.
		wheelYear.setCurrentItem(c.get(Calendar.YEAR) - year[0]);
		wheelMonth.setCurrentItem(month);
		wheelDay.setCurrentItem(day - 1);

		// Registered after the start positions are set, so the day wheel starts with 1–31 whatever
		// the current month is.
		wheelMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is a zero-based month index: for example index 3 (April) gives days
				// 1–30, index 1 (February) gives 1–28, and the rest give 1–31.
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
				case 3:
				case 5:
				case 8:
				case 10:
					wheelDay.setAdapter(new NumericWheelAdapter(1, 30));
					break;
				case 1:
					wheelDay.setAdapter(new NumericWheelAdapter(1, 28));
					break;
				}
			}
		});

		// Shares the sex dialog's style; the same instance is shown again on every time click.
		timeDialog = new Dialog(this, R.style.sex_dialog);

		TextView tv_left_confilm = (TextView) v
				.findViewById(R.id.tv_left_confilm);
		tv_left_confilm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The month and day wheels start at 1, so their index gets +1, while the hour and
				// minute wheels start at 0, so the index is the value. For example, month index 2,
				// day index 4, hour 9 and minute 5 build "YYYY0305-090500", where YYYY is
				// year[wheelYear index]; parsServerTime then turns that into the displayed text.
				StringBuilder sb = new StringBuilder();
				sb.append(year[wheelYear.getCurrentItem()]).append(
						(wheelMonth.getCurrentItem() + 1) < 10 ? "0"
								+ (wheelMonth.getCurrentItem() + 1)
								: (wheelMonth.getCurrentItem() + 1)).append(
						(wheelDay.getCurrentItem() + 1) < 10 ? "0"
								+ (wheelDay.getCurrentItem() + 1)
								: (wheelDay.getCurrentItem() + 1))
						.append("-")
						.append(wheel_hour.getCurrentItem() < 10 ? "0"
								+ wheel_hour.getCurrentItem() : wheel_hour
								.getCurrentItem())
						.append(wheel_minute.getCurrentItem() < 10 ? "0"
								+ wheel_minute.getCurrentItem() : wheel_minute
								.getCurrentItem()).append("00");
				tv_right_times.setText(DateFormatUtil.parsServerTime(sb
						.toString()));
				timeDialog.dismiss();
			}
		});
		TextView tv_left_cancel = (TextView) v
				.findViewById(R.id.tv_left_cancel);
		tv_left_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				timeDialog.dismiss();
			}
		});
		timeDialog.setContentView(v);
		timeDialog.setCancelable(true);
		timeDialog.setCanceledOnTouchOutside(true);
		// 获取Dialog布局参数 （即Dialog样式）
		Window dialogWindow = timeDialog.getWindow();
		android.view.WindowManager.LayoutParams params = dialogWindow
				.getAttributes();
		// The dialog spans the full display width and sits at the bottom of the screen.
		params.width = getWindowManager().getDefaultDisplay().getWidth(); // 宽度
		params.gravity = Gravity.BOTTOM;// 显示位置
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		dialogWindow.setAttributes(params);
		dialogWindow.setWindowAnimations(R.style.dialog_anim);
	}

	/**
	 * 初始化dialog
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Custom layout installed as the progress dialog's content each time it is shown.
	 */
	private View contentView;
	private TextView tvMsg;

	/**
	 * Hides the layout's title bar and divider and sets the default message. Back can dismiss the
	 * dialog but a touch outside cannot, and every dismissal, by back or by dismissLoading, stops
	 * the network access.
	 */
	private void initLoadingDialog() {
		contentView = LayoutInflater.from(this).inflate(
				R.layout.cusprogress_dialog, null);

		LinearLayout title_pro = (LinearLayout) contentView
				.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		ImageView iv_titleDivider = (ImageView) contentView
				.findViewById(R.id.iv_titleDivider);
		iv_titleDivider.setVisibility(View.GONE);
		title_pro.setVisibility(View.GONE);
		tvMsg.setText("请稍后");
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 中止网络访问
				DataGetter.interrupt();
			}
		});
	}

	private CusDialog dialogComfirm;

	/**
	 * Creates a new confirmation dialog on each call; its button opens MyBookRecordActivity with
	 * "flag" set to true and finishes this screen.
	 */
	public void intiDialogComfirm() {

		dialogComfirm = new CusDialog.Builder(this)
				.setMessage("已经提交预约申请，请等待系统审核")
				.setPositiveButton("确定",
						getResources().getColor(R.color.text_green),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dg, int which) {
								dialogComfirm.dismiss();
								Intent intent = new Intent();
								intent.setClass(
										OutsideCustomerInfoActivity.this,
										MyBookRecordActivity.class);
								intent.putExtra("flag", true);
								startActivity(intent);
								finish();
							}
						}).create();

	}

	/**
	 * Message 0 shows the booking confirmation, 1 shows the failure toast and 2 shows the
	 * already-booked toast; other codes are ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 预约成功
			case 0:
				intiDialogComfirm();
				dialogComfirm.show();
				break;
			// 预约失败
			case 1:
				Toast.makeText(OutsideCustomerInfoActivity.this, "预约失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(OutsideCustomerInfoActivity.this, "已经预约!", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}

		};

	};
	/**
	 * Message 0 carries the text to show in obj and displays the loading dialog; message 1
	 * dismisses it.
	 */
	private Handler dialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String text = msg.obj.toString();
				OutsideCustomerInfoActivity.this.tvMsg.setText(text);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				// Set after show() on every call, so the custom view replaces whatever content the
				// progress dialog installs when it is created.
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private void showLoading(String text) {
		// Message.obtain puts the text in msg.obj; posting rather than touching the dialog
		// directly lets this be called from any thread.
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, text));
	}

	private void dismissLoading() {
		// Its dismissal also fires the loading dialog's listener, which calls
		// DataGetter.interrupt.
		dialogHandler.sendEmptyMessage(1);
	}
}
