/*
 * Shows an expandable list of departments, each expanding into per-staff attendance totals for one
 * Sunday-to-Saturday week, and opens a per-person screen when a person row is tapped. Departments
 * are fetched once in onCreate through DataGetter, and handler then gives listUtil one empty child
 * list per department, so both lists share indexes. Expanding a group collapses the others,
 * records onclickGroupID and departmentId, and fetches that department's records for starttime to
 * finaltime. doListChildData groups those records by staff name into listUtil, and childHandler
 * redraws the adapter. Picking a date in the bottom dialog only moves the week and collapses every
 * group, so the actual fetch waits for the next expand.
 */
package com.torritix.entranceguard.attendance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.DateFormatUtil;
import com.torritix.entranceguard.util.DepartmentPersonUtil;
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

public class DepartmentAttendanceActivity extends BaseActivity implements
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupCollapseListener {

	ExpandableListView expandablelv;
	ExpandableAdapter expandableAdapter;

	/**
	 * One child list per department, index-aligned with listDepartment; each DepartmentPersonUtil
	 * holds one staff name and that person's records. Every list is created empty when departments
	 * load, filled only for the expanded group, and emptied again when that group collapses.
	 */
	ArrayList<ArrayList<DepartmentPersonUtil>> listUtil;
	ArrayList<HashMap<String, String>> listDepartment = null;

	/**
	 * Flat records from the latest attendance fetch, each a map with date, status, staffname and
	 * time; it is cleared at the start of every response before being refilled.
	 */
	ArrayList<HashMap<String, String>> list_departmentaInfo = null;

	/**
	 * Static, so the last expanded group position and its departid belong to the class rather than
	 * one screen instance; -1 until a group is expanded. The fetch callback reads onclickGroupID
	 * to choose which child list receives the records.
	 */
	public static int onclickGroupID = -1;
	public static String departmentId;

	/**
	 * 0 means no date has been picked yet, so each expand recomputes the default week. loadData
	 * sets it to 1 and it never goes back to 0 on this screen.
	 */
	private int onclickDate = 0;
	/**
	 * Bounds of the queried week as yyyyMMdd strings, set by setLocalLoadData or loadData before
	 * any fetch; starttime is also handed to the person screen.
	 */
	public String starttime;

	public String finaltime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_departmentdttendance);
		setTitle("部门考勤");
		setRightIsImageVisible(View.VISIBLE);
		setOnClickBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// timeDialog is built later in onCreate by intiDate, so it already exists by the
				// time this button can be tapped.
				timeDialog.show();

			}
		});

		listDepartment = new ArrayList<HashMap<String, String>>();
		listUtil = new ArrayList<ArrayList<DepartmentPersonUtil>>();

		expandablelv = (ExpandableListView) findViewById(R.id.expandablelv);
		expandableAdapter = new ExpandableAdapter();

		expandablelv.setAdapter(expandableAdapter);

		expandablelv.setOnGroupExpandListener(this);
		expandablelv.setOnChildClickListener(this);
		expandablelv.setOnGroupCollapseListener(this);

		// The loading dialog has to exist before getDepartmentData runs, because that method shows
		// it straight away.
		initLoadingDialog();

		getDepartmentData();
		list_departmentaInfo = new ArrayList<HashMap<String, String>>();
		intiDate();
	}

	@Override
	public void onGroupExpand(int groupPosition) {

		// Collapsing the other groups fires onGroupCollapse for the one that was open and empties
		// its child list. At most one group holds data, and re-expanding a group starts from an
		// empty list instead of adding the same records a second time.
		for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
			if (groupPosition != i) {
				expandablelv.collapseGroup(i);
			}
		}
		onclickGroupID = groupPosition;
		departmentId = listDepartment.get(groupPosition).get("departid");

		setLocalLoadData();

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Child 0 is the header row from getChildView, so people start at child 1 and map to index
		// childPosition - 1; tapping the header opens nothing.
		if (childPosition != 0) {
			DepartmentPersonUtil dp = listUtil.get(groupPosition).get(
					childPosition - 1);
			Intent goPersonIntent = new Intent();

			Bundle bundle = new Bundle();
			bundle.putSerializable("DepartmentPersonUtil", dp);
			bundle.putString("starttime", starttime);

			goPersonIntent.putExtra("bundlePerson", bundle);

			goPersonIntent.setClass(DepartmentAttendanceActivity.this,
					DepartmentPersonAttend.class);
			startActivity(goPersonIntent);

		}

		return false;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Emptying the group's people here is what stops doListChildData from doubling every count
		// when the same group is expanded again.
		listUtil.get(groupPosition).clear();

	}

	class ExpandableAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Row 0 is a freshly inflated header with no tag. If the list hands that header back
			// as convertView for a person row, getTag() returns null, so a new person row is
			// inflated instead of reusing the header.
			ChildView childView = null;

			if (childPosition == 0) {
				View headerView = LayoutInflater.from(
						DepartmentAttendanceActivity.this).inflate(
						R.layout.view_attendance_tab, null);
				return headerView;
			} else {
				if (convertView != null) {
					childView = (ChildView) convertView.getTag();
				}

				if (childView == null) {
					childView = new ChildView();
					convertView = LayoutInflater.from(
							DepartmentAttendanceActivity.this).inflate(
							R.layout.department_ex_child_title_view, null);

					childView.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					childView.tv_late = (TextView) convertView
							.findViewById(R.id.tv_late);
					childView.tv_leave_early = (TextView) convertView
							.findViewById(R.id.tv_leave_early);
					childView.tv_no_sign = (TextView) convertView
							.findViewById(R.id.tv_no_sign);
					childView.tv_no_sign_off = (TextView) convertView
							.findViewById(R.id.tv_no_sign_off);

					convertView.setTag(childView);

				}
				DepartmentPersonUtil person = listUtil.get(groupPosition).get(
						childPosition - 1);

				List<HashMap<String, String>> nameList = person.getNameList();

				int late_number = 0;
				int leave_early_number = 0;
				int no_sign_number = 0;
				int sign_off_number = 0;

				// Counts this person's records by status code: 1 late, 2 left early, 3 no sign, 4
				// sign off; any other code is not counted. The status was stored as the string
				// form of an int, so parseInt reverses that. Example: statuses 1, 1, 3 show 2, 0,
				// 1, 0, with the late and no-sign figures in red.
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
					}
				}
				if (late_number > 0) {
					childView.tv_late
							.setTextColor(getResources().getColor(R.color.font_red));
				} else {
					childView.tv_late
							.setTextColor(getResources().getColor(R.color.font_left));
				}
				if (leave_early_number > 0) {
					childView.tv_leave_early
							.setTextColor(getResources().getColor(R.color.font_red));
				} else {
					childView.tv_leave_early
							.setTextColor(getResources().getColor(R.color.font_left));
				}
				if (no_sign_number > 0) {
					childView.tv_no_sign
							.setTextColor(getResources().getColor(R.color.font_red));
				} else {
					childView.tv_no_sign
							.setTextColor(getResources().getColor(R.color.font_left));
				}
				if (sign_off_number > 0) {
					childView.tv_no_sign_off
							.setTextColor(getResources().getColor(R.color.font_red));
				} else {
					childView.tv_no_sign_off
							.setTextColor(getResources().getColor(R.color.font_left));
				}

				childView.tv_name.setText(person.getNameStr());
				childView.tv_late.setText(late_number + "");
				childView.tv_leave_early.setText(leave_early_number + "");
				childView.tv_no_sign.setText(no_sign_number + "");
				childView.tv_no_sign_off.setText(sign_off_number + "");
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// Adds one row for the header only when the group has people, so an empty or
			// not-yet-loaded group shows no children at all, not even the header. Example: 3
			// people give 4 rows. listUtil must already hold an entry for every group index, which
			// handler guarantees.
			int countChild = 0;
			if (listUtil.get(groupPosition).size() > 0) {
				countChild = listUtil.get(groupPosition).size() + 1;
			} else {
				countChild = listUtil.get(groupPosition).size();
			}
			return countChild;
		}

		@Override
		public Object getGroup(int groupPosition) {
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// A new group view is inflated on every call and convertView is never reused; the
			// arrow icon follows isExpanded.
			View view = LayoutInflater.from(DepartmentAttendanceActivity.this)
					.inflate(R.layout.expandable_depattment, null);
			ImageView exp_right_image = (ImageView) view
					.findViewById(R.id.exp_right_image);

			TextView tvName = (TextView) view.findViewById(R.id.exp_name);
			tvName.setText(getGroup(groupPosition).toString());

			if (isExpanded) {
				// 展开状态
				exp_right_image.setImageResource(R.drawable.dakai_c);
			} else {
				// 关闭状态
				exp_right_image.setImageResource(R.drawable.dakai);
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ChildView {
			TextView tv_name;
			TextView tv_late;
			TextView tv_leave_early;
			TextView tv_no_sign;
			TextView tv_no_sign_off;
		}
	}

	/**
	 * Fetches the department list. On result_code 0, each entry's departid and departname go into
	 * listDepartment; 3 means there are no departments, and any other code is an error. Each
	 * outcome is reported through handler.
	 */
	public void getDepartmentData() {
		loadingDialog.show();
		DataGetter.setListener(new DataBackListener() {
			@Override
			public void receiveSuccess(String data) {
				loadingDialog.dismiss();
				try {
					JSONObject js = new JSONObject(data);
					JSONObject jsResult = js.getJSONObject("result");
					int result_code = jsResult.getInt("result_code");
					switch (result_code) {
					case 0:
						JSONArray ja = js.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jsData = ja.getJSONObject(i);
							String departid = jsData.getString("departid");
							String departname = jsData.getString("departname");

							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("departid", departid);
							hm.put("departname", departname);

							listDepartment.add(hm);
						}
						handler.sendEmptyMessage(0);

						break;
					case 3:// 没有数据
						handler.sendEmptyMessage(1);

						break;
					default:
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {

				}

			}
		});
		DataGetter.departmentgetDepartmentInfoN(DepartmentAttendanceActivity.this);
	}

	/**
	 * Handles the UI side of the department response. Message 0 adds one empty child list per
	 * department, which getChildrenCount relies on for every group index, then redraws the list; 1
	 * and 2 show toasts.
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
			case 1:// 没有部门数据
				Toast.makeText(DepartmentAttendanceActivity.this, "没有部门数据",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(DepartmentAttendanceActivity.this, "部门查询错误",
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	private ProgressDialog loadingDialog;
	private View contentView;
	private TextView tvMsg;

	/**
	 * Inflates a custom layout with the title and divider hidden and sets the waiting text.
	 * loadingDialog can be cancelled with the back key but not by touching outside it.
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

		tvMsg.setText("请稍后...");
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Any dismissal, including the ones inside the success callbacks and a back-key cancel,
		// calls DataGetter.interrupt().
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				DataGetter.interrupt();
			}

		});
	}

	/**
	 * Fetches departmentId's records between starttime and finaltime. Result_code 0 parses the
	 * records and groups them into the expanded group. 3 means there are none: the group stays
	 * empty, and childHandler collapses every group and shows a toast. Any other code only closes
	 * the dialog.
	 */
	protected void loadChildStaffData() {
		loadingDialog.show();
		DataGetter.setListener(new DataBackListener() {
			@Override
			public void receiveSuccess(String data) {
				list_departmentaInfo.clear();
				Log.i("result", "部门考勤    " + data);
				loadingDialog.dismiss();
				try {
					JSONObject js = new JSONObject(data);
					JSONObject jsResult = js.getJSONObject("result");
					int result_code = jsResult.getInt("result_code");
					switch (result_code) {
					case 0:

						int countnum = js.getInt("countnum");

						JSONArray jsDataArr = js.getJSONArray("data");

						// The loop runs to the reported countnum, not to the array length. A
						// countnum larger than the array raises a JSONException that the catch
						// below takes, which skips both the grouping and the redraw.
						for (int i = 0; i < countnum; i++) {
							JSONObject jsItemData = jsDataArr
									.getJSONObject(i);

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
						// Records go into the child list of the group held in onclickGroupID, the
						// one most recently expanded.
						doListChildData(onclickGroupID);
						childHandler.sendEmptyMessage(4);
						break;
					case 3:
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
		DataGetter.AttendancegetDepartRecord(getApplicationContext(),
				departmentId, "*", starttime, finaltime, "0", "70");
	}

	/**
	 * Merges each record into listUtil[groupPosition] by exact staffname match. A match appends
	 * the record to that person. Reaching the last person without a match appends a new person.
	 * Example: records for A, B, A give two people, A with 2 records and B with 1, in order of
	 * first appearance.
	 */
	public void doListChildData(int groupPosition) {
		Log.i("result", "========groupPosition = " + groupPosition);
		for (int i = 0; i < list_departmentaInfo.size(); i++) {

			HashMap<String, String> hm = list_departmentaInfo.get(i);
			String name = hm.get("staffname");

			ArrayList<DepartmentPersonUtil> childALlist = listUtil
					.get(groupPosition);

			// An empty list never reaches the last-index check inside the loop, so the first
			// record's person is created here instead.
			if (childALlist.size() > 0) {
				for (int j = 0; j < childALlist.size(); j++) {
					DepartmentPersonUtil depa = childALlist.get(j);

					if (name.equals(depa.getNameStr())) {
						depa.getNameList().add(hm);
						break;
					} else {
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
	 * Message 3 collapses every group, which also empties their child lists, before its toast.
	 * Message 4 only redraws, showing the people just merged into the expanded group.
	 */
	private Handler childHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(DepartmentAttendanceActivity.this, "蓝牙收发数据出错",
						Toast.LENGTH_LONG).show();
				break;
			case 3:// 没有迟到早退
				for (int i = 0; i < expandablelv.getCount(); i++) {
					expandablelv.collapseGroup(i);
				}
				expandableAdapter.notifyDataSetChanged();
				Toast.makeText(DepartmentAttendanceActivity.this, "没有迟到早退",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				expandableAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * Runs on every expand. Only while no date has been picked does it reset the range to the
	 * previous full week; otherwise the picked week is kept.
	 */
	private void setLocalLoadData() {
		try {
			if (onclickDate == 0) {
				Calendar c = Calendar.getInstance();
				// Subtracting DAY_OF_WEEK (Sunday = 1) lands on the previous week's Saturday. On
				// Wednesday the 15th, DAY_OF_WEEK is 4, giving finaltime the 11th and starttime
				// the 5th, that week's Sunday: 7 days, as a picked week.
				c.add(Calendar.DATE, c.get(Calendar.DAY_OF_WEEK) * (-1));

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				finaltime = sdf.format(c.getTime());

				c.add(Calendar.DATE, -6);
				starttime = sdf.format(c.getTime());

			}
			loadChildStaffData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void loadData(String dateStr) {

		onclickDate = 1;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date pickedDate = sdf.parse(dateStr);
			Calendar c = Calendar.getInstance();
			c.setTime(pickedDate);

			// Adding 1 - DAY_OF_WEEK moves to the Sunday of the picked week. Example: for a
			// Wednesday on day 15, DAY_OF_WEEK is 4, so starttime is day 12 and finaltime, six
			// days later, is day 18.
			c.add(Calendar.DATE, c.get(Calendar.DAY_OF_WEEK) * (-1) + 1);
			starttime = sdf.format(c.getTime());

			c.add(Calendar.DATE, 6);
			finaltime = sdf.format(c.getTime());

			for (int i = 0; i < expandablelv.getCount(); i++) {
				expandablelv.collapseGroup(i);
			}
		} catch (Exception e) {
		}

	}

	private WheelView wheelYear;
	private WheelView wheelMonth;
	private WheelView wheelDay;
	private Dialog timeDialog;
	/**
	 * Years offered by the year wheel, which spans year[0] to the last element. Both the initial
	 * item and the confirm handler treat wheel index i as year[i], which lines up only when the
	 * array holds consecutive ascending years.
	 */
	public int[] year = DateFormatUtil.pickerYears();

	public void intiDate() {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_time_layout, null);
		wheelYear = (WheelView) v.findViewById(R.id.wheel_year);
		wheelYear.setAdapter(new NumericWheelAdapter(year[0], year[year.length - 1]));
		wheelMonth = (WheelView) v.findViewById(R.id.wheel_month);
		wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wheelDay = (WheelView) v.findViewById(R.id.wheel_day);
		wheelDay.setAdapter(new NumericWheelAdapter(1, 31));

		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DATE);
		// The initial year, month and day follow today.
		wheelYear.setCurrentItem(now.get(Calendar.YEAR) - year[0]);
		// Calendar.MONTH is zero-based like the month wheel's index, while the day wheel starts at
		// 1, hence day - 1.
		wheelMonth.setCurrentItem(month);
		wheelDay.setCurrentItem(day - 1);
		wheelMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the zero-based month index. The day wheel is rebuilt with 31, 30 or
				// 28 days, index 1 being February.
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
		timeDialog = new Dialog(this, R.style.sex_dialog);
		TextView tv_left_confilm = (TextView) v.findViewById(R.id.tv_left_confilm);
		tv_left_confilm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds yyyyMMdd with the month and day zero-padded, then appends -000000.
				// Example: month index 2 and day index 4 give year[i] followed by 0305-000000.
				StringBuilder sb = new StringBuilder();
				sb.append(year[wheelYear.getCurrentItem()]);
				sb.append(wheelMonth.getCurrentItem() + 1 < 10 ? ("0" + (wheelMonth
						.getCurrentItem() + 1)) : (wheelMonth
						.getCurrentItem() + 1));
				sb.append(wheelDay.getCurrentItem() + 1 < 10 ? ("0" + (wheelDay
						.getCurrentItem() + 1)) : (wheelDay.getCurrentItem() + 1));
				sb.append("-");
				sb.append("00");
				sb.append("00");
				sb.append("00");
				loadData(sb.toString());

				timeDialog.dismiss();
			}
		});
		TextView tv_left_cancel = (TextView) v.findViewById(R.id.tv_left_cancel);
		tv_left_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeDialog.dismiss();
			}
		});
		timeDialog.setContentView(v);
		timeDialog.setCancelable(true);
		timeDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = timeDialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// The dialog spans the full display width and is anchored to the bottom of the screen,
		// with its own animation style.
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		params.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(params);
		dialogWindow.setWindowAnimations(R.style.dialog_anim);

		// Sets the right-hand button's image together with a listener that also opens the date
		// dialog.
		setRightBackground(getResources().getDrawable(R.drawable.date_drawble), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeDialog.show();
			}
		});
	}
}
