/*
 * Shows attendance on two swipeable pages: the user's own records for one Sunday-to-Saturday week,
 * and, for users whose stored job title is 3 or higher, an expandable list of departments with
 * per-staff counts. Each server call first installs a DataBackListener through DataGetter and then
 * issues the request. Results are posted to Handlers, which update views and show toasts. The week
 * is held in starttime and finaltime as yyyyMMdd strings. The bottom date picker, the default week
 * logic and the page currently shown (curreatState) decide which range and which request are used.
 * Expanding a department fills that group's list of staff, and collapsing it clears the list
 * again.
 */
package com.torritix.entranceguard.attendance;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.PersonaAttendanceAdapter;
import com.torritix.entranceguard.defaultactivity.BaseFragmentActivity;
import com.torritix.entranceguard.defaultactivity.LoginActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.DateFormatUtil;
import com.torritix.entranceguard.util.DepartmentPersonUtil;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.entranceguard.util.NetWorkUtil;
import com.torritix.entranceguard.view.ViewMyattendance;
import com.torritix.parking.widget.timepicker.NumericWheelAdapter;
import com.torritix.parking.widget.timepicker.OnWheelChangedListener;
import com.torritix.parking.widget.timepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAttendanceActivity extends BaseFragmentActivity implements OnPageChangeListener, OnClickListener,
		OnGroupExpandListener, OnChildClickListener, OnGroupCollapseListener {

	private View departmentView;
	private View myView;
	private TextView tv_left, tv_right;
	private List<View> viewlist;
	private ViewPager viewpager;
	private TextView blue_line;
	private ListView listview;

	/**
	 * 0 until a date is confirmed in the picker and 1 afterwards; while it is 0, page switches and
	 * group expansion recompute starttime and finaltime.
	 */
	private int onclickDate = 0;
	/** 个人考勤记录 */
	private ArrayList<HashMap<String, String>> listAttendance;
	private PersonaAttendanceAdapter adapter;
	private ViewMyattendance tv_late, tv_leave_early, tv_no_sign, tv_no_sign_off;
	private TextView time_tx;
	/** 部门考勤列表 */
	private ExpandableListView expandablelv;
	/** 当前查看的是"个人考勤"还是"部门考勤",0是个人,1 是部门 */
	private int curreatState = 0;
	private Dialog timeDialog;
	private WheelView wheelMonth;
	private WheelView wheelYear;
	private WheelView wheelDay;
	public String finaltime;
	public String starttime;
	private LinearLayout data_ll;
	private LinearLayout no_date_ll;
	private LinearLayout data_ll2;
	private LinearLayout no_date_ll2;
	private ExpandableAdapter expandableAdapter;
	public static String departmentId;
	private ProgressDialog loadingDialog;
	private TextView tvMsg;
	private View contentView;

	/**
	 * One list of staff per department, indexed like listDepartment; handler code 0 appends an
	 * empty list for each department so listUtil.get(groupPosition) is valid when a group is
	 * expanded.
	 */
	ArrayList<ArrayList<DepartmentPersonUtil>> listUtil;

	/** 用来记录点击的位置 */
	private int position = 0;

	/**
	 * Group index of the last expanded department, -1 before any expansion; loadChildStaffData
	 * passes it to doListChildData to choose which list in listUtil receives the records.
	 */
	public static int onclickGroupID = -1;

	/** 部门考勤记录 */
	private ArrayList<HashMap<String, String>> list_departmentaInfo = null;

	/**
	 * Departments as maps with "departid" and "departname"; group positions in the expandable list
	 * index into it.
	 */
	ArrayList<HashMap<String, String>> listDepartment = null;
	/**
	 * The wheel shows year[0] to the last entry, and the picked wheel index is read back as
	 * year[index].
	 */
	public int[] year = DateFormatUtil.pickerYears();
	/**
	 * Counts for status 1 to 4 in the personal records, recomputed by setElseData after each load.
	 */
	int lateCount = 0;
	int leave_earlyCount = 0;
	int no_signCount = 0;
	int sign_offCount = 0;
	/**
	 * Runs on the main thread for the personal page: 0 shows the loading dialog with a message, 1
	 * dismisses it, 2 shows the empty view, 3 recounts the statuses and refreshes the list, -2
	 * reports a lost connection, and any other code reports a failed query.
	 */
	private Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				data_ll.setVisibility(View.VISIBLE);
				no_date_ll.setVisibility(View.GONE);
				String text = msg.obj.toString();
				tvMsg.setText(text);
				// show() must come first, because the ProgressDialog installs its own layout when
				// it is first created; calling setContentView after that replaces it with the
				// custom view.
				if (!loadingDialog.isShowing())
					loadingDialog.show();
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			case 2:
				data_ll.setVisibility(View.GONE);
				no_date_ll.setVisibility(View.VISIBLE);
				Toast.makeText(MyAttendanceActivity.this, "无迟到早退等", Toast.LENGTH_LONG).show();
				break;
			case 3:
				setElseData();
				adapter.notifyDataSetChanged();
				break;
			case -2:
				Toast.makeText(MyAttendanceActivity.this, getString(R.string.toast_lost_connection), Toast.LENGTH_LONG).show();
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(MyAttendanceActivity.this, "查询考勤信息失败！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		setTitle("我的考勤");
		setOnClickBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// The lists are created before anything else, and intiDate runs before initView so the
		// default week is set before initMyAttendance issues the first personal request.
		listAttendance = new ArrayList<HashMap<String, String>>();
		listDepartment = new ArrayList<HashMap<String, String>>();
		listUtil = new ArrayList<ArrayList<DepartmentPersonUtil>>();
		list_departmentaInfo = new ArrayList<HashMap<String, String>>();
		initLoadingDialog();
		intiDate();
		initView();
	}

	/**
	 * Builds a message-only layout with its title and divider hidden. Dismissing the dialog, by
	 * code or by the back key since it is cancelable, calls DataGetter.interrupt.
	 */
	private void initLoadingDialog() {
		contentView = LayoutInflater.from(this).inflate(R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		tvMsg.setText("请稍后");
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DataGetter.interrupt();
			}
		});
	}

	private void showLoading(String text) {
		// Posts through dialogHandler so that callers on any thread, including the data callbacks,
		// update the dialog on the main thread.
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, text));
	}

	private void dismissLoading() {
		dialogHandler.sendEmptyMessage(1);
	}

	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		blue_line = (TextView) findViewById(R.id.blue_line);
		viewpager.setOnPageChangeListener(this);
		viewlist = new ArrayList<View>();
		departmentView = this.getLayoutInflater().inflate(R.layout.activity_departmentdttendance, null);
		myView = this.getLayoutInflater().inflate(R.layout.fragment_myattendance, null);
		// Page 0 is the personal view and page 1 the department view; these indices match the tab
		// handling in onClick, onPageSelected and curreatState.
		viewlist.add(myView);
		viewlist.add(departmentView);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		viewpager.setAdapter(new AttendanceAdapter());
		// Page 0 is loaded here directly; onPageSelected runs only when the page changes.
		initMyAttendance();
		// 初始化"部门考勤"页面数据
		initDepartmentAttendance();
	}

	public void intiDate() {
		// Builds the bottom date-picker dialog and the calendar button that opens it, then sets
		// the default range to the current week.
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_time_layout, null);
		wheelYear = (WheelView) v.findViewById(R.id.wheel_year);
		wheelYear.setAdapter(new NumericWheelAdapter(year[0], year[year.length - 1]));
		wheelMonth = (WheelView) v.findViewById(R.id.wheel_month);
		wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wheelDay = (WheelView) v.findViewById(R.id.wheel_day);
		wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// Year, month and day start at today's values.
		wheelYear.setCurrentItem(calendar.get(Calendar.YEAR) - year[0]);
		wheelMonth.setCurrentItem(month);
		wheelDay.setCurrentItem(day - 1);
		// newValue is a 0-based month index, as Calendar.MONTH is, and the day wheel gets 31, 30
		// or 28 entries to match; for example, index 3 (April) gives 1 to 30.
		wheelMonth.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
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
				default:
					break;
				}
			}
		});
		timeDialog = new Dialog(this, R.style.sex_dialog);
		TextView tv_left_confilm = (TextView) v.findViewById(R.id.tv_left_confilm);
		tv_left_confilm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Builds year, two-digit month and day, then "-000000". For example, month index 2
				// and day index 4 give the year followed by "0305-000000".
				StringBuilder sb = new StringBuilder();
				sb.append(year[wheelYear.getCurrentItem()]);
				sb.append(wheelMonth.getCurrentItem() + 1 < 10 ? "0" + (wheelMonth.getCurrentItem() + 1)
						: (wheelMonth.getCurrentItem() + 1));
				sb.append(wheelDay.getCurrentItem() + 1 < 10 ? "0" + (wheelDay.getCurrentItem() + 1)
						: (wheelDay.getCurrentItem() + 1));
				sb.append("-");
				sb.append("00");
				sb.append("00");
				sb.append("00");
				loadDate(sb.toString());
				timeDialog.dismiss();
			}
		});
		// 设置点击取消退出dialog
		TextView tv_left_cancel = (TextView) v.findViewById(R.id.tv_left_cancel);
		tv_left_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				timeDialog.dismiss();
			}
		});
		timeDialog.setContentView(v);
		timeDialog.setCancelable(true);
		timeDialog.setCanceledOnTouchOutside(true);
		// The picker is laid out as a full-width window at the bottom of the screen, using the
		// dialog_anim animation.
		Window dialogWindow = timeDialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = this.getWindowManager().getDefaultDisplay().getWidth();
		DisplayMetrics m = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(m);
		params.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(params);
		dialogWindow.setWindowAnimations(R.style.dialog_anim);
		setRightBackground(getResources().getDrawable(R.drawable.date_drawble), new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker only opens when a network is available; otherwise a lost-connection
				// toast is shown.
				if (!NetWorkUtil.isAvailableNetWork(MyAttendanceActivity.this)) {
					Toast.makeText(MyAttendanceActivity.this, getString(R.string.toast_lost_connection), Toast.LENGTH_LONG).show();
					return;
				}
				timeDialog.show();
			}
		});
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one less lands on the
		// Sunday of the current week. For example, on a Wednesday (4) it goes back 3 days to
		// Sunday, and the +6 then gives this week's Saturday, as loadDate does.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_WEEK) + 1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		starttime = sdf.format(c.getTime());
		c.add(Calendar.DATE, 6);
		finaltime = sdf.format(c.getTime());
	}

	/**
	 * 加载考勤数据
	 */
	private void loadDate(String date) {
		// Once a date has been picked, setLocalLoadData keeps this chosen week instead of
		// recomputing the default week.
		onclickDate = 1;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// DateFormat.parse(String) reads the leading yyyyMMdd and ignores the trailing
			// "-000000".
			Date pickedDate = sdf.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(pickedDate);
			// Moves the picked day back to the Sunday of its week. starttime becomes that Sunday
			// and finaltime the following Saturday.
			c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_WEEK) + 1);
			starttime = sdf.format(c.getTime());
			c.add(Calendar.DATE, 6);
			finaltime = sdf.format(c.getTime());
			// c now holds the Saturday, so the header shows that day's month; a week that starts
			// on the 28th and ends on the 3rd shows the later month.
			int yearstr = c.get(Calendar.YEAR);
			int monthstr = c.get(Calendar.MONTH) + 1;
			time_tx.setText(yearstr + "年" + monthstr + "月考勤记录");
			// On the department page nothing is fetched here; collapsing the groups clears their
			// staff, and the next expansion loads the picked week because onclickDate is now 1.
			if (curreatState == 0) {
				getMyAttendanceData();
			} else if (curreatState == 1) {
				for (int i = 0; i < expandablelv.getCount(); i++) {
					expandablelv.collapseGroup(i);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化"个人考勤"页面数据
	 * 
	 */
	private void initMyAttendance() {

		// Looks up the personal page's views, sets the header to the current month and the four
		// counters to their initial zero counts, and then requests this week's records.
		tv_late = (ViewMyattendance) myView.findViewById(R.id.tv_late);
		tv_leave_early = (ViewMyattendance) myView.findViewById(R.id.tv_leave_early);
		tv_no_sign = (ViewMyattendance) myView.findViewById(R.id.tv_no_sign);
		tv_no_sign_off = (ViewMyattendance) myView.findViewById(R.id.tv_no_sign_off);
		time_tx = (TextView) myView.findViewById(R.id.time);
		data_ll = (LinearLayout) myView.findViewById(R.id.data_ll);
		no_date_ll = (LinearLayout) myView.findViewById(R.id.no_date_ll);
		Calendar c = Calendar.getInstance();
		int yearstr = c.get(Calendar.YEAR);
		int monthstr = c.get(Calendar.MONTH) + 1;
		time_tx.setText(yearstr + "年" + monthstr + "月考勤记录");
		listview = (ListView) myView.findViewById(R.id.listview_personal);
		adapter = new PersonaAttendanceAdapter(this, listAttendance);
		listview.setAdapter(adapter);
		tv_late.setEachInfo("迟到:");
		tv_leave_early.setEachInfo("早退:");
		tv_no_sign.setEachInfo("未签到:");
		tv_no_sign_off.setEachInfo("未签退:");
		tv_late.setCount(lateCount);
		tv_leave_early.setCount(leave_earlyCount);
		tv_no_sign.setCount(no_signCount);
		tv_no_sign_off.setCount(sign_offCount);
		getMyAttendanceData();
	}

	/**
	 * Counts the loaded records by status string; for example, statuses "1", "1" and "3" give late
	 * 2, not signed in 1, and 0 for the other two. Any other status is ignored. The counters are
	 * reset first so that reloads do not accumulate.
	 */
	public void setElseData() {
		 lateCount = 0;
		 leave_earlyCount = 0;
		 no_signCount = 0;
		 sign_offCount = 0;
		for (int i = 0; i < listAttendance.size(); i++) {
			String status = listAttendance.get(i).get("status");
			// Each map is built by getMyAttendanceData with a "status" entry, so get never returns
			// null here.
			if (status.equals("1")) {
				lateCount++;
			} else if (status.equals("2")) {
				leave_earlyCount++;
			} else if (status.equals("3")) {
				no_signCount++;
			} else if (status.equals("4")) {
				sign_offCount++;
			}
		}
		tv_late.setCount(lateCount);
		tv_leave_early.setCount(leave_earlyCount);
		tv_no_sign.setCount(no_signCount);
		tv_no_sign_off.setCount(sign_offCount);
		
	}

	/**
	 * 初始化"部门考勤"页面数据
	 * 
	 */
	private void initDepartmentAttendance() {
		// The activity itself handles group expand, group collapse and child clicks, which drive
		// the per-department loading.
		expandablelv = (ExpandableListView) departmentView.findViewById(R.id.expandablelv);
		data_ll2 = (LinearLayout) departmentView.findViewById(R.id.data_ll2);
		no_date_ll2 = (LinearLayout) departmentView.findViewById(R.id.no_date_ll2);
		expandableAdapter = new ExpandableAdapter();
		expandablelv.setAdapter(expandableAdapter);
		expandablelv.setOnGroupExpandListener(this);
		expandablelv.setOnChildClickListener(this);
		expandablelv.setOnGroupCollapseListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tab taps only move the pager; onPageSelected does the loading and styling.
		switch (v.getId()) {
		case R.id.tv_left:
			viewpager.setCurrentItem(0, true);
			break;
		case R.id.tv_right:
			viewpager.setCurrentItem(1, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int currentPage) {
		// Colours the tabs, moves the indicator and sets curreatState, then loads the data for the
		// page that is now shown.
		switch (currentPage) {
		case 0:
			tv_left.setTextColor(getResources().getColor(R.color.blue_color));
			tv_right.setTextColor(getResources().getColor(R.color.font_left));
			curreatState = 0;
			animactionBlue(1);
			// Without a picked date, an expanded department has left last week in the range; the
			// personal page shows this week again, as it did at the start.
			if (onclickDate == 0) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_WEEK) + 1);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				starttime = sdf.format(c.getTime());
				c.add(Calendar.DATE, 6);
				finaltime = sdf.format(c.getTime());
			}
			getMyAttendanceData();
			break;

		case 1:
			tv_left.setTextColor(getResources().getColor(R.color.font_left));
			tv_right.setTextColor(getResources().getColor(R.color.blue_color));
			curreatState = 1;
			animactionBlue(2);
			// A missing job title sends the user to LoginActivity and closes this screen; parseInt
			// below expects the stored value to be a decimal integer.
			HashMap<String, String> readDataFromSDcard = EntranceGuardFileUtil.readDataFromSDcard(getApplicationContext());
			String jobtitle = readDataFromSDcard.get(EntranceGuardFileUtil.JOBTITLE);
			if (jobtitle == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			// Job titles below 3 only see the empty department view, and no department request is
			// made.
			if (Integer.parseInt(jobtitle) < 3) {
				no_date_ll2.setVisibility(View.VISIBLE);
				data_ll2.setVisibility(View.GONE);
			} else {
				no_date_ll2.setVisibility(View.GONE);
				data_ll2.setVisibility(View.VISIBLE);
				getDepartmentData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both pages are pre-inflated views; instantiateItem adds the view and returns it as its own
	 * key, so isViewFromObject compares by identity.
	 */
	private class AttendanceAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return viewlist.size();

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewlist.get(position));
			return viewlist.get(position);
		}
	}

	/**
	 * 1 slides the indicator from the right tab's x position to the left tab's, and 2 the other
	 * way, over 400 ms.
	 */
	public void animactionBlue(int direction) {
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		switch (direction) {
		case 1:
			ObjectAnimator.ofFloat(blue_line, "translationX", tv_right.getX(), tv_left.getX()).setDuration(400).start();

			break;
		case 2:
			ObjectAnimator.ofFloat(blue_line, "translationX", tv_left.getX(), tv_right.getX()).setDuration(400).start();

			break;
		default:
			break;
		}
	}

	/**
	 * 个人考勤记录接口
	 */
	public void getMyAttendanceData() {
		// Clears the old records, shows the loading dialog and requests the personal records for
		// starttime to finaltime. The callback parses the rows into listAttendance and then posts
		// a dialogHandler code.
		showLoading("数据加载中...");
		if (listAttendance.size() > 0) {
			listAttendance.clear();
		}
		DataGetter.setListener(new DataBackListener() {

			@Override
			public void receiveSuccess(String json) {
				Log.i("result", json);
				dismissLoading();
				// A "-2" response is handled as a lost connection before any JSON parsing.
				if (json.equals("-2")) {
					dialogHandler.sendEmptyMessage(-2);
					return;
				}
				// result_code: 0 服务器执行正确, 3 记录为空, 其他为服务器执行错误
				try {
					JSONObject js = new JSONObject(json);
					int result_code = js.getJSONObject("result").getInt("result_code");
					switch (result_code) {
					case 0:
						int countnum = js.getInt("countnum");
						JSONArray jsData = js.getJSONArray("data");

						// The loop uses countnum as its bound, so it must not exceed the array
						// length; otherwise getJSONObject throws, and the empty catch drops the
						// response without posting a message.
						for (int i = 0; i < countnum; i++) {
							JSONObject jsItemData = jsData.getJSONObject(i);
							String date = jsItemData.getString("date");
							int status = jsItemData.getInt("status");
							String time = jsItemData.getString("time");

							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("date", date);
							hm.put("status", status + "");
							hm.put("time", time);
							listAttendance.add(hm);
						}
						dialogHandler.sendEmptyMessage(3);
						break;
					case 3:
						dialogHandler.sendEmptyMessage(2);
						break;
					case 2:
					default:

						// Server error codes, including 2, post 4, which dialogHandler's default
						// branch reports as a failed query.
						dialogHandler.sendEmptyMessage(4);
						break;
					}

				} catch (Exception e) {
				} finally {
					// Runs even when parsing fails, so the dialog is dismissed in every case.
					dismissLoading();
				}

			}
		});
		try {
			DataGetter.AttendancegetPersonalRecord(this, "*", starttime, finaltime, "0", "10");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each department is a group. Child 0 is a column header row, and children 1 to n are the
	 * staff in listUtil for that group.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		class ChildView {
			TextView tv_name, tv_late, tv_leave_early, tv_no_sign, tv_no_sign_off;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildView childView = null;
			// The header row is inflated without a tag, so a recycled header gives a null tag here
			// and a new person row is inflated.
			if (childPosition != 0) {
				if (null != convertView) {
					childView = (ChildView) convertView.getTag();
				}
				if (childView == null) {
					childView = new ChildView();
					convertView = LayoutInflater.from(MyAttendanceActivity.this).inflate(R.layout.department_ex_child_title_view, null);
					childView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					childView.tv_late = (TextView) convertView.findViewById(R.id.tv_late);
					childView.tv_leave_early = (TextView) convertView.findViewById(R.id.tv_leave_early);
					childView.tv_no_sign = (TextView) convertView.findViewById(R.id.tv_no_sign);
					childView.tv_no_sign_off = (TextView) convertView.findViewById(R.id.tv_no_sign_off);
					convertView.setTag(childView);
				}
				// childPosition - 1 skips the header row; for example, child 1 shows the first
				// staff member in the group's list.
				DepartmentPersonUtil person = listUtil.get(groupPosition).get(childPosition - 1);
				List<HashMap<String, String>> nameList = person.getNameList();
				int late_number = 0;
				int leave_early_number = 0;
				int no_sign_number = 0;
				int sign_off_number = 0;
				// Counts this person's records by status, 1 to 4; other values are ignored.
				for (int i = 0; i < nameList.size(); i++) {
					int status = Integer.parseInt(nameList.get(i).get("status"));

					switch (status) {
					case 1:
						late_number++;
						break;

					case 2:
						leave_early_number++;
						break;
					case 3:
						no_sign_number++;
						break;
					case 4:
						sign_off_number++;
						break;
					default:
						break;
					}
				}
				// A count above zero is shown in red, and zero is shown in the normal colour.
				if (late_number > 0) {
					childView.tv_late.setTextColor(getResources().getColor(R.color.font_red));
				} else {
					childView.tv_late.setTextColor(getResources().getColor(R.color.font_left));
				}
				if (leave_early_number > 0) {
					childView.tv_leave_early.setTextColor(getResources().getColor(R.color.font_red));
				} else {
					childView.tv_leave_early.setTextColor(getResources().getColor(R.color.font_left));
				}
				if (no_sign_number > 0) {
					childView.tv_no_sign.setTextColor(getResources().getColor(R.color.font_red));
				} else {
					childView.tv_no_sign.setTextColor(getResources().getColor(R.color.font_left));
				}
				if (sign_off_number > 0) {
					childView.tv_no_sign_off.setTextColor(getResources().getColor(R.color.font_red));
				} else {
					childView.tv_no_sign_off.setTextColor(getResources().getColor(R.color.font_left));
				}

				childView.tv_name.setText(person.getNameStr());
				childView.tv_late.setText(late_number + "");
				childView.tv_leave_early.setText(leave_early_number + "");
				childView.tv_no_sign.setText(no_sign_number + "");
				childView.tv_no_sign_off.setText(sign_off_number + "");
				return convertView;
			} else {
				convertView = LayoutInflater.from(MyAttendanceActivity.this).inflate(R.layout.view_attendance_tab, null);
				return convertView;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			int countChild = 0;
			// Returns 0 when the group has no staff, so no header is shown; otherwise it returns
			// the staff count plus 1. For example, 3 staff give 4 children.
			countChild = listUtil.get(groupPosition).size() > 0 ? 1 + listUtil.get(groupPosition).size() : listUtil.get(groupPosition).size();
			return countChild;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// The group object is the department name, which getGroupView displays.
			return listDepartment.get(groupPosition).get("departname");
		}

		@Override
		public int getGroupCount() {
			return listDepartment.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// Always inflates a new view and ignores convertView; the arrow icon reflects
			// isExpanded.
			View view = LayoutInflater.from(MyAttendanceActivity.this).inflate(R.layout.expandable_depattment, null);
			ImageView exp_right_image = (ImageView) view.findViewById(R.id.exp_right_image);
			TextView tvName = (TextView) view.findViewById(R.id.exp_name);
			tvName.setText(getGroup(groupPosition).toString());

			if (isExpanded) {
				exp_right_image.setImageResource(R.drawable.dakai_c);
			} else {
				exp_right_image.setImageResource(R.drawable.dakai);
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {
			// The ids are the positions themselves, as returned by getGroupId and getChildId.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Keeps only one group open. Each collapse goes through onGroupCollapse, which clears that
		// group's staff list.
		for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
			if (groupPosition != i) {
				expandablelv.collapseGroup(i);
			}
		}
		position = groupPosition;
		// departmentId and onclickGroupID must be set before setLocalLoadData, because
		// loadChildStaffData reads them for the request and for placing the results.
		onclickGroupID = groupPosition;
		departmentId = listDepartment.get(groupPosition).get("departid");
		setLocalLoadData();
	}

	/**
	 * Runs on the main thread for the department list: 0 gives each department an empty staff list
	 * and refreshes, 1 reports no departments, 2 reports a query error, and -2 reports a lost
	 * connection.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				for (int i = 0; i < listDepartment.size(); i++) {
					ArrayList<DepartmentPersonUtil> al = new ArrayList<DepartmentPersonUtil>();
					listUtil.add(al);
				}
				expandableAdapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(MyAttendanceActivity.this, "没有部门数据", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(MyAttendanceActivity.this, "部门查询错误", Toast.LENGTH_LONG).show();
				break;
			case -2:
				Toast.makeText(MyAttendanceActivity.this, getString(R.string.toast_lost_connection), Toast.LENGTH_LONG).show();
				expandableAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches the department list into listDepartment. It shows the loading dialog directly rather
	 * than through dialogHandler.
	 */
	public void getDepartmentData() {
		loadingDialog.show();
		// The list is cleared before the request, so a page revisit replaces the departments
		// instead of appending them.
		if (listDepartment.size() > 0) {
			listDepartment.clear();
		}
		DataGetter.setListener(new DataBackListener() {
			@Override
			public void receiveSuccess(String json) {
				// This dismissal also triggers DataGetter.interrupt through the dialog's dismiss
				// listener.
				loadingDialog.dismiss();
				if (json.equals("-2")) {
					handler.sendEmptyMessage(-2);
					return;
				}
				try {
					JSONObject js = new JSONObject(json);
					int result_code = js.getJSONObject("result").getInt("result_code");
					switch (result_code) {
					case 0:
						JSONArray ja = js.getJSONArray("data");
						// Only departid and departname are kept for each department.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jsData = ja.getJSONObject(i);
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("departid", jsData.getString("departid"));
							hm.put("departname", jsData.getString("departname"));
							listDepartment.add(hm);
						}
						handler.sendEmptyMessage(0);
						break;
					case 3:
						handler.sendEmptyMessage(1);
						break;
					default:
						handler.sendEmptyMessage(2);
						break;
					}
				} catch (Exception e) {
				}

			}
		});
		DataGetter.departmentgetDepartmentInfoN(this);
	}

	/**
	 * 子Item点击事件
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The header row at child 0 does nothing. A person row opens DepartmentPersonAttend with
		// that person's records and the week's start date.
		if (childPosition != 0) {
			DepartmentPersonUtil dp = listUtil.get(groupPosition).get(childPosition - 1);
			Intent goPersonIntent = new Intent();
			Bundle personBundle = new Bundle();
			personBundle.putSerializable("DepartmentPersonUtil", dp);
			personBundle.putString("starttime", starttime);
			goPersonIntent.putExtra("bundlePerson", personBundle);
			goPersonIntent.setClass(MyAttendanceActivity.this, DepartmentPersonAttend.class);
			startActivity(goPersonIntent);
		}

		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Drops the group's staff so that the next expansion rebuilds it from a new request, and
		// getChildrenCount returns 0 in the meantime.
		listUtil.get(groupPosition).clear();
	}

	/**
	 * 部门考勤记录
	 */
	protected void loadChildStaffData() {
		// Requests the expanded department's records for starttime to finaltime, then groups them
		// by staff into listUtil at onclickGroupID.
		loadingDialog.show();
		DataGetter.setListener(new DataBackListener() {
			@Override
			public void receiveSuccess(String json) {
				// Records from the previous load are cleared first, so doListChildData only
				// appends this response.
				list_departmentaInfo.clear();
				Log.i("result", "部门考勤    " + json);
				loadingDialog.dismiss();
				/*
				 * result_code: 0正常返回, 3无考勤记录
				 * status: 1迟到 2早退 3未签到 4未签退
				 */
				try {
					JSONObject js = new JSONObject(json);
					int result_code = js.getJSONObject("result").getInt("result_code");
					switch (result_code) {
					case 0:
						int countnum = js.getInt("countnum");
						JSONArray jsDataArr = js.getJSONArray("data");
						for (int i = 0; i < countnum; i++) {
							JSONObject jsItemData = jsDataArr.getJSONObject(i);
							String date = jsItemData.getString("date");
							int status = jsItemData.getInt("status");
							String staffname = jsItemData.getString("staffname");
							String time = jsItemData.getString("time");
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("date", date);
							hm.put("status", status + "");
							hm.put("staffname", staffname);
							hm.put("time", time);
							list_departmentaInfo.add(hm);

						}
						// Grouping runs before the refresh message, so the adapter sees the
						// complete staff list.
						doListChildData(onclickGroupID);
						childHandler.sendEmptyMessage(4);

						break;
					case 3:
						// With no records, doListChildData adds nothing, and childHandler code 3
						// collapses the groups and reports that there are no late or early
						// records.
						doListChildData(onclickGroupID);
						childHandler.sendEmptyMessage(3);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// A response that is not a JSON object throws in the JSONObject constructor, is printed,
		// and posts nothing.
		DataGetter.AttendancegetDepartRecord(getApplicationContext(), departmentId, "*", starttime, finaltime, "0", "70");
	}

	/**
	 * Codes: 3 collapses all groups and reports no late or early records, and 4 refreshes after
	 * rows were added. Code 2 is not sent by any request in this class.
	 */
	private Handler childHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(MyAttendanceActivity.this, "蓝牙收发数据出错", Toast.LENGTH_LONG).show();
				break;
			case 3:
				for (int i = 0; i < expandablelv.getCount(); i++) {
					expandablelv.collapseGroup(i);
				}
				expandableAdapter.notifyDataSetChanged();
				Toast.makeText(MyAttendanceActivity.this, "没有迟到早退", Toast.LENGTH_LONG).show();
				break;
			case 4:
				expandableAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 对数据进行处理 加入到子中去
	 */
	public void doListChildData(int groupPosition) {
		Log.i("result", "========groupPosition = " + groupPosition);
		// Appends each record to the staff entry with the same name, creating the entry when none
		// matches. For example, records for A, B, A give A with 2 records and B with 1, in order
		// of first appearance.
		for (int i = 0; i < list_departmentaInfo.size(); i++) {
			HashMap<String, String> hm = list_departmentaInfo.get(i);
			String name = hm.get("staffname");
			ArrayList<DepartmentPersonUtil> childALlist = listUtil.get(groupPosition);
			if (childALlist.size() > 0) {
				for (int j = 0; j < childALlist.size(); j++) {
					DepartmentPersonUtil depa = childALlist.get(j);
					if (name.equals(depa.getNameStr())) {
						depa.getNameList().add(hm);
						break;
					} else {
						// The new entry is created only after the last existing entry fails to
						// match, and the loop breaks because the list has just grown.
						if (j == childALlist.size() - 1) {
							DepartmentPersonUtil person = new DepartmentPersonUtil();
							person.setNameStr(name);
							person.getNameList().add(hm);
							childALlist.add(person);
							break;
						}
					}
				}
			} else {
				DepartmentPersonUtil person = new DepartmentPersonUtil();
				person.setNameStr(name);
				person.getNameList().add(hm);
				childALlist.add(person);
			}
		}
	}

	/**
	 * Without a picked date, the range is last week, Sunday to Saturday. finaltime is the most
	 * recent past Saturday and starttime is 6 days earlier. For example, on a Wednesday,
	 * finaltime is 4 days back and starttime is 10 days back.
	 */
	private void setLocalLoadData() {
		try {
			// 加载数据
			if (onclickDate == 0) {
				Calendar c = Calendar.getInstance();
				// 上周末
				c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_WEEK));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				finaltime = sdf.format(c.getTime());
				c.add(Calendar.DATE, -6);
				starttime = sdf.format(c.getTime());
			}
			// Uses the range chosen above, or the picked week when onclickDate is 1, together with
			// the departmentId set in onGroupExpand.
			loadChildStaffData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
