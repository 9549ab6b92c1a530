/*
 * Shows one department's attendance records for a Sunday-to-Saturday week, split into four tabs by
 * record status. On start it reads the department from the intent, queries the current week, and
 * shows the late tab. loadData sends the request through DataGetter. A reply is parsed into
 * list_departmentaInfo, and then a message to dialogHandler runs setDataItem to group the records
 * and setListViewData to copy the selected group into the adapter's list. A bottom date-picker
 * dialog lets the user pick any day, which reloads the week containing it. The loading dialog is
 * shown and dismissed only through messages to the same handler.
 */
package com.torritix.entranceguard.attendance;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.DepartmentDetailsAdapter;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.DateFormatUtil;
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

/**
 * 部门考勤详情页
 */
public class DepartmentDetails extends BaseActivity implements OnClickListener{

	/**
	 * Raw records from the latest reply, one map per record with date, status as a string,
	 * staffname and time. It is cleared at the start of each successful reply and regrouped by
	 * setDataItem.
	 */
	List<HashMap<String, String>> list_departmentaInfo = null;
	
    LinearLayout ly_tab2;
	
	ListView listview_departmentdetails = null;
	
	DepartmentDetailsAdapter adapter;
	
	/**
	 * Read from the intent extras, and sent with every request.
	 */
	String departmentId;
	
	String departmentName;
	
	/**
	 * starttime and finaltime bound the queried week as yyyyMMdd strings, Sunday and Saturday.
	 * setLocalLoadData or setOnclickDateLoadData sets them just before loadData reads them.
	 */
	String starttime;
	
	String finaltime;
	
	/**
	 * The backing list handed to the adapter. setListViewData refills this same instance, so it
	 * must not be replaced by a new list, or the adapter would keep showing the old one.
	 */
	List<HashMap<String, String>> list = null ;
	
	// 当前要显示的按钮视图
    int new_ViewID = -1 ; 
    
    TextView tv_times_column;
    
    TextView tv_onlytimes;
    
    /**
     * The four groups filled by setDataItem, one for each status value from 1 to 4.
     */
    List<HashMap<String, String>> list_late ;
    
    List<HashMap<String, String>> list_leave_early;
    
    List<HashMap<String, String>> list_no_sign ;
    
    List<HashMap<String, String>> list_sign_off ;
    
    private ProgressDialog loadingDialog;
	
	private View contentView;
	
	private TextView tvMsg;
	
	/**日期显示的时间布局*/
	private WheelView wheelYear;
	/**日期显示的时间布局*/
	private WheelView wheelMonth;
	/**日期显示的时间布局*/
	private WheelView wheelDay;
	/**可选年份*/
	public int[] year = DateFormatUtil.pickerYears();
	/**日期显示对话框*/
	private Dialog timeDialog;
	
	TextView tv_show_listsize_null ; // 当前集合为空时显示的界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_departmentdetails);
		// intiView already starts the first request. showLoading only posts a message, so the
		// dialog is shown after onCreate returns, by which time initLoadingDialog has created it.
		intiView();
		/** 初始化进度条对话框 */
		initLoadingDialog();
		//手机日期
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_time_layout, null);
		wheelYear = (WheelView) v.findViewById(R.id.wheel_year);
		wheelYear.setAdapter(new NumericWheelAdapter(year[0], year[year.length-1]));
		wheelMonth = (WheelView) v.findViewById(R.id.wheel_month);
		wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wheelDay = (WheelView) v.findViewById(R.id.wheel_day);
		wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
		
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// The picker opens on today's year, month and day.
		wheelYear.setCurrentItem(c.get(Calendar.YEAR) - year[0]);
		// Calendar.MONTH is zero-based, which matches item 0 being January on the 1..12 wheel. The
		// day wheel is offset by one in the same way.
		wheelMonth.setCurrentItem(month);
		wheelDay.setCurrentItem(day-1);
		
		wheelMonth.addChangingListener(new OnWheelChangedListener() 
		{

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				// newValue is the zero-based month item, and the day wheel is rebuilt with that
				// month's length. February (item 1) always gets 28 days, whatever the year.
				switch (newValue) 
				{
				case 1:
					wheelDay.setAdapter(new NumericWheelAdapter(1, 28));
					break;
				case 3:
				case 5:
				case 8:
				case 10:
					wheelDay.setAdapter(new NumericWheelAdapter(1, 30));
					break;
				case 0:
				case 2:
				case 4:
				case 6:
				case 7:
				case 9:
				case 11:
					wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
					break;
				default:
					break;
				}
			}
		});
		
		/** 日期显示对话框 */
		timeDialog = new Dialog(this, R.style.sex_dialog);
		TextView tv_left_confilm = (TextView) v.findViewById(R.id.tv_left_confilm);
		tv_left_confilm.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Builds yyyyMMdd followed by "-000000". For example, year 2024, month item 2 and
				// day item 4 give "20240305-000000". The yyyyMMdd parser in setOnclickDateLoadData
				// reads only the leading eight digits and stops at the dash.
				StringBuilder sb = new StringBuilder();
				sb.append(year[wheelYear.getCurrentItem()]);
				sb.append((wheelMonth.getCurrentItem()+1)<10?"0"+(wheelMonth.getCurrentItem()+1):(wheelMonth.getCurrentItem()+1));
				sb.append((wheelDay.getCurrentItem()+1)<10?"0"+(wheelDay.getCurrentItem()+1):(wheelDay.getCurrentItem()+1));
				sb.append("-");
				sb.append("00");
				sb.append("00");
				sb.append("00");
				
				// The week is requested before the picker closes. Cancel only closes it, keeping
				// the current week.
				setOnclickDateLoadData(sb.toString());
				timeDialog.dismiss();
			}
		});
		TextView tv_left_cancel = (TextView) v.findViewById(R.id.tv_left_cancel);
		tv_left_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				timeDialog.dismiss();
			}
		});
		timeDialog.setContentView(v);
        timeDialog.setCancelable(true);
        timeDialog.setCanceledOnTouchOutside(true);
        // The picker stretches to the full display width and sits at the bottom of the screen.
        Window dialogWindow = timeDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        params.gravity = Gravity.BOTTOM;
        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);
        dialogWindow.setAttributes(params);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        
        // The title bar's right button opens the date picker, and the back button finishes the
        // activity.
        setRightBackground(getResources().getDrawable(R.drawable.date_drawble), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.show();
			}
		});
        
        setOnClickBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DepartmentDetails.this.finish();
			}
		});
	}
	
	public void intiView()
	{
		listview_departmentdetails = (ListView)findViewById(R.id.listview_departmentdetails);
		
		LinearLayout ly_tab = (LinearLayout)findViewById(R.id.ly_tab);
		// tab 
		tv_late = (TextView)ly_tab.findViewById(R.id.tv_late);
		tv_leave_early = (TextView)ly_tab.findViewById(R.id.tv_leave_early);
		tv_no_sign = (TextView)ly_tab.findViewById(R.id.tv_no_sign);
		tv_no_sign_off = (TextView)ly_tab.findViewById(R.id.tv_no_sign_off);
		
		tv_late.setOnClickListener(this);
		tv_leave_early.setOnClickListener(this);
		tv_no_sign.setOnClickListener(this);
		tv_no_sign_off.setOnClickListener(this);
		
		tv_times_column = (TextView)findViewById(R.id.tv_times_column);
		tv_onlytimes = (TextView)findViewById(R.id.tv_onlytimes);
		
		ly_tab2 = (LinearLayout)findViewById(R.id.ly_tab2);
		
		tv_show_listsize_null = (TextView)findViewById(R.id.tv_show_listsize_null);
		
		Intent intent = getIntent();
		// Both extras are required: getExtras() is dereferenced directly, so starting this
		// activity without extras throws here.
		departmentName = intent.getExtras().getString("departmentName");
		departmentId = intent.getExtras().getString("departmentId");
		
		setTitle(departmentName+"考勤");
		
		// These lists must exist before setLocalLoadData runs, because the reply handling fills
		// and regroups them.
		list = new ArrayList<HashMap<String,String>>();
		
		adapter = new DepartmentDetailsAdapter(this, list);
		
		listview_departmentdetails.setAdapter(adapter);
		
		list_late  = new ArrayList<HashMap<String,String>>(); 
		
		list_leave_early = new ArrayList<HashMap<String,String>>();
		
		list_no_sign = new ArrayList<HashMap<String,String>>();
		
		list_sign_off = new ArrayList<HashMap<String,String>>();
		
		list_departmentaInfo = new ArrayList<HashMap<String,String>>();
		
		setLocalLoadData();
		
		// The late tab is selected first. Run before any data arrives, it shows the empty-week
		// text until the reply message redraws the screen with the same new_ViewID.
		new_ViewID = R.id.tv_late;
		setListViewData(new_ViewID);
	}
	
	/**
	 * Sets the query range to the current week and loads it. DAY_OF_WEEK runs from 1 (Sunday) to 7
	 * (Saturday), so going back one day less lands on this week's Sunday. For a Wednesday (4) on
	 * the 10th, start is the 7th and final is the 13th, the Saturday after, as in
	 * setOnclickDateLoadData.
	 */
	public void setLocalLoadData(){
		try{
			Calendar c=Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH,(c.get(Calendar.DAY_OF_WEEK)*-1+1));
			
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			
			starttime = sdf.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH,6);
			finaltime = sdf.format(c.getTime());
			
			loadData();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Widens the picked day to its Sunday-to-Saturday week and reloads. For example,
	 * "20240305-000000" parses to Tuesday 5 March 2024 (DAY_OF_WEEK 3), so it steps back two days
	 * to 3 March, and finaltime becomes 9 March. A parse failure is printed, nothing is loaded,
	 * and the previous week stays on screen.
	 */
	public void setOnclickDateLoadData(String dateStr){
		
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			Date  pickedDate = sdf.parse(dateStr);
			
			Calendar c=Calendar.getInstance();
			c.setTime(pickedDate);
			c.add(Calendar.DAY_OF_MONTH,c.get(Calendar.DAY_OF_WEEK)*-1+1);
			
			starttime = sdf.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH,6);
			finaltime = sdf.format(c.getTime());
			
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the loading dialog, registers the reply listener on DataGetter, then requests records
	 * for departmentId between starttime and finaltime. The listener is set before the request
	 * call so that the reply reaches this callback.
	 */
	protected void loadData() {
		// 显示进度动画的dialog
		showLoading(getString(R.string.loading));
		DataGetter.setListener(new DataBackListener() {
			
			@Override
			public void receiveSuccess(String data) {
				// The raw list is cleared before parsing. A result code other than 0 or 3
				// therefore leaves it empty without redrawing, and the tabs keep showing the
				// previous groups.
				list_departmentaInfo.clear();
				dismissLoading();

				try {
					JSONObject js = new JSONObject(data);
					int result_code = js.getJSONObject("result").getInt(
							"result_code");
					switch (result_code) {
					case 0:
						
						int countnum = js.getInt("countnum");
						
						if (countnum > 0) {
							JSONArray jsDataArr = js.getJSONArray("data");

							// The loop bound is countnum, not the array length. If data holds
							// fewer entries, getJSONObject throws, the catch below prints the
							// exception, and message 4 is never sent, so the tabs keep the
							// previous grouping.
							for (int i = 0; i < countnum; i++) {
								JSONObject jsItemData = jsDataArr
										.getJSONObject(i);

								String date = jsItemData.getString("date");
								int status = jsItemData
										.getInt("status");
								String staffname = jsItemData
										.getString("staffname");
								String time = jsItemData.getString("time");
								
								
								HashMap<String, String> hm = new HashMap<String, String>();
								hm.put("date", date);
								hm.put("status", status+"");
								hm.put("staffname", staffname);
								hm.put("time", time);
								
								list_departmentaInfo.add(hm);
							}
						}

						// View updates go through dialogHandler, so they run on the handler's
						// thread rather than inside this callback.
						dialogHandler.sendEmptyMessage(4);

						break;
					// Message 3 regroups the just-cleared list, so every tab shows its empty text
					// and a toast appears.
					case 3:
						dialogHandler.sendEmptyMessage(3);
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		DataGetter.AttendancegetDepartRecord(getApplicationContext(), departmentId, "*", starttime, finaltime, "0", "10");
	}
	
	// 赋值
	public void setDataItem(){
		
		// Each group is cleared first, so a reload replaces the previous week's entries instead of
		// appending to them.
		list_late.clear();
		list_leave_early.clear();
		list_no_sign.clear();
		list_sign_off.clear();
		
		
		// 按状态分组
		for (int i = 0; i < list_departmentaInfo.size(); i++) {
			
			HashMap<String, String> hmAtt = list_departmentaInfo.get(i);
			
			String date = hmAtt.get("date");
			String status = hmAtt.get("status");
			String staffname = hmAtt.get("staffname");
			String time = hmAtt.get("time");
			//迟到
			if (status.equals("1")) {
				HashMap<String, String> hmLate = new HashMap<String, String>();
				hmLate.put("date", date);
				hmLate.put("time", time);
				hmLate.put("staffname", staffname);
				
				list_late.add(hmLate);
			}else if (status.equals("2")) {//早退
				HashMap<String, String> hmleave_early = new HashMap<String, String>();
				hmleave_early.put("date", date);
				hmleave_early.put("time", time);
				hmleave_early.put("staffname", staffname);
				
				list_leave_early.add(hmleave_early);
			}else if (status.equals("3")) {//未签到
				HashMap<String, String> hmno_sign = new HashMap<String, String>();
				hmno_sign.put("date", date);
				// For no-sign-in and no-sign-out records, the server's time is not kept; time is
				// stored as "1" instead.
				hmno_sign.put("time", "1");
				hmno_sign.put("staffname", staffname);
				
				list_no_sign.add(hmno_sign);
			}else if (status.equals("4")) {//未签退
				HashMap<String, String> hmsign_off = new HashMap<String, String>();
				hmsign_off.put("date", date);
				hmsign_off.put("time", "1");
				hmsign_off.put("staffname", staffname);
				
				list_sign_off.add(hmsign_off);
			}
			
		}
	}
	
	TextView tv_late;
    TextView tv_leave_early;
    TextView tv_no_sign;
    TextView tv_no_sign_off;

	@Override
	public void onClick(View v) {
		// Switching tabs only changes which group is shown. No request is made; the data comes
		// from the groups already built.
		switch (v.getId()) {
		// 迟到
		case R.id.tv_late:
			setListViewData(R.id.tv_late);
			break;
		// 早退
		case R.id.tv_leave_early:
			setListViewData(R.id.tv_leave_early);
			break;
		// 未签到
		case R.id.tv_no_sign:
			setListViewData(R.id.tv_no_sign);
			break;
		case R.id.tv_no_sign_off:
			setListViewData(R.id.tv_no_sign_off);
			break;
		}
	}
	
	/**
	 * Refills list from the group matching viewID, highlights that tab and resets the other three,
	 * and sets the column heading. If the group is empty, the table header is swapped for the
	 * empty-week text. An id matching none of the four tabs leaves list empty and the empty text's
	 * visibility unchanged.
	 */
	public void setListViewData(int viewID){
		new_ViewID = viewID;
		list.clear();
		ly_tab2.setVisibility(View.VISIBLE);
		if (new_ViewID == R.id.tv_late) {
			list.addAll(list_late);
			
			tv_late.setTextColor(getResources().getColor(R.color.font_tab_select));
			tv_leave_early.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_no_sign.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_no_sign_off.setTextColor(getResources().getColor(R.color.font_tab_default));
			
			tv_late.setBackground(getResources().getDrawable(R.drawable.attendance_left_selected));
			tv_leave_early.setBackground(getResources().getDrawable(R.drawable.attendance_center_defult));
			tv_no_sign.setBackground(getResources().getDrawable(R.drawable.attendance_center_defult));
			tv_no_sign_off.setBackground(getResources().getDrawable(R.drawable.attendance_right_defult));
			// tv_onlytimes is hidden on the late and leave-early tabs and visible on the two
			// no-sign tabs.
			tv_onlytimes.setVisibility(View.GONE);
			tv_times_column.setText("迟到");
			
			if (list.size()<1) {
				ly_tab2.setVisibility(View.GONE);
				tv_show_listsize_null.setVisibility(View.VISIBLE);
				tv_show_listsize_null.setText("本周无迟到记录");
			}else{
				tv_show_listsize_null.setVisibility(View.GONE);
			}
		
		}else if (new_ViewID == R.id.tv_leave_early) {
			list.addAll(list_leave_early);
			
			tv_late.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_leave_early.setTextColor(getResources().getColor(R.color.font_tab_select));
			tv_no_sign.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_no_sign_off.setTextColor(getResources().getColor(R.color.font_tab_default));
			
			tv_late.setBackground(getResources().getDrawable(R.drawable.attendance_left_defult));
			tv_leave_early.setBackground(getResources().getDrawable(R.drawable.attendance_center_selected));
			tv_no_sign.setBackground(getResources().getDrawable(R.drawable.attendance_center_defult));
			tv_no_sign_off.setBackground(getResources().getDrawable(R.drawable.attendance_right_defult));
			tv_onlytimes.setVisibility(View.GONE);
			tv_times_column.setText("早退");
			
			if (list.size()<1) {
				ly_tab2.setVisibility(View.GONE);
				tv_show_listsize_null.setVisibility(View.VISIBLE);
				tv_show_listsize_null.setText("本周无早退记录");
			}else{
				tv_show_listsize_null.setVisibility(View.GONE);
			}
		
		}else if (new_ViewID == R.id.tv_no_sign) {
			list.addAll(list_no_sign);
			
			tv_late.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_leave_early.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_no_sign.setTextColor(getResources().getColor(R.color.font_tab_select));
			tv_no_sign_off.setTextColor(getResources().getColor(R.color.font_tab_default));
			
			tv_late.setBackground(getResources().getDrawable(R.drawable.attendance_left_defult));
			tv_leave_early.setBackground(getResources().getDrawable(R.drawable.attendance_center_defult));
			tv_no_sign.setBackground(getResources().getDrawable(R.drawable.attendance_center_selected));
			tv_no_sign_off.setBackground(getResources().getDrawable(R.drawable.attendance_right_defult));
			tv_onlytimes.setVisibility(View.VISIBLE);
			tv_times_column.setText("未签到");
			if (list.size()<1) {
				ly_tab2.setVisibility(View.GONE);
				tv_show_listsize_null.setVisibility(View.VISIBLE);
				tv_show_listsize_null.setText("本周未签到记录");
			}else{
				tv_show_listsize_null.setVisibility(View.GONE);
			}
		}else if (new_ViewID == R.id.tv_no_sign_off) {
			list.addAll(list_sign_off);
			
			tv_late.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_leave_early.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_no_sign.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_no_sign_off.setTextColor(getResources().getColor(R.color.font_tab_select));
			
			tv_late.setBackground(getResources().getDrawable(R.drawable.attendance_left_defult));
			tv_leave_early.setBackground(getResources().getDrawable(R.drawable.attendance_center_defult));
			tv_no_sign.setBackground(getResources().getDrawable(R.drawable.attendance_center_defult));
			tv_no_sign_off.setBackground(getResources().getDrawable(R.drawable.attendance_right_selected));
			tv_onlytimes.setVisibility(View.VISIBLE);
			tv_times_column.setText("未签退");
			if (list.size()<1) {
				ly_tab2.setVisibility(View.GONE);
				tv_show_listsize_null.setVisibility(View.VISIBLE);
				tv_show_listsize_null.setText("本周未签退记录");
			}else{
				tv_show_listsize_null.setVisibility(View.GONE);
			}
		}
		
		// list is the adapter's own instance, so this notification is enough to redraw the rows.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化进度条对话框
	 */
	private void initLoadingDialog() {
		// Inflates the loading layout once and hides its title and divider. The handler installs
		// this same contentView each time the dialog is shown.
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
		// Any dismissal calls DataGetter.interrupt(), including dismissLoading after a reply and a
		// back-key cancel, which is allowed because the dialog is cancelable.
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				DataGetter.interrupt();
			}
		});
	}
	
	/**
	 * Both helpers only post to dialogHandler, so they can be called from the DataGetter callback,
	 * and the dialog changes happen on the handler's thread.
	 */
	private void showLoading(String text) {
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, text));
	}

	private void dismissLoading() {
		dialogHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Message codes: 0 shows the loading dialog with msg.obj as its text, and 1 dismisses it. 2
	 * shows an error toast. 3 and 4 regroup the records and redraw the selected tab, and 3 also
	 * shows a toast.
	 */
	private Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String text = msg.obj.toString();
				tvMsg.setText(text);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				// The custom layout is set after show() on every message 0, replacing the dialog's
				// default content.
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			case 2:
				Toast.makeText(DepartmentDetails.this, "蓝牙收发数据出错", Toast.LENGTH_LONG).show();
				break;
			case 3:// 没有迟到早退
				// new_ViewID holds the tab last picked, so a reload for another week stays on that
				// tab.
				setDataItem();
				setListViewData(new_ViewID);
				adapter.notifyDataSetChanged();
				Toast.makeText(DepartmentDetails.this, "没有迟到早退", Toast.LENGTH_LONG).show();
				break;
			case 4:// 显示数据
				setDataItem();
				setListViewData(new_ViewID);
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};
}
