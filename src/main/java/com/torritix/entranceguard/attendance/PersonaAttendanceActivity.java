/*
 * Shows one person's attendance exceptions in four tabs: late, leave early, no sign-in and no
 * sign-out. It starts from lists passed in the launching Intent and can reload them from the
 * server for a chosen week. onCreate builds a bottom date-picker dialog and the loading dialog;
 * intiView binds list_shown to the adapter, then giveItemAddData reads the Intent extras and shows
 * the starting tab. Confirming a date calls loadData, which registers a DataGetter listener,
 * computes the Sunday-to-Saturday week around that date and requests the records. The listener
 * sorts the returned rows by status into the four shared lists, then posts a dialogHandler message
 * whose handling calls setListViewData to copy the current tab's list into list_shown.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.PersonaAttendanceAdapter;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.DateFormatUtil;
import com.torritix.parking.widget.timepicker.NumericWheelAdapter;
import com.torritix.parking.widget.timepicker.OnWheelChangedListener;
import com.torritix.parking.widget.timepicker.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonaAttendanceActivity extends BaseActivity implements View.OnClickListener{


	/**
	 * The four category lists start as the Serializable lists from the launching Intent; each
	 * successful reply clears and refills these same objects, so setListViewData always copies
	 * from their latest contents.
	 */
	List<HashMap<String, String>> list_late;
	List<HashMap<String, String>> list_leave_early;
	List<HashMap<String, String>> list_no_sign;
	List<HashMap<String, String>> list_sign_off;

	/**
	 * The only list the adapter reads; every tab switch copies one category list into it.
	 */
	ArrayList<HashMap<String, String>> list_shown;
	TextView tv_late;
	TextView tv_leave_early;
	TextView tv_no_sign;
	TextView tv_no_sign_off;
	TextView tv_times_column;
	TextView tv_onlytimes;
	LinearLayout ly_tab2=null;
	ListView listview;
	PersonaAttendanceAdapter adapter;
	/**
	 * Index of the selected tab, 0 late through 3 no sign-out; it stays -1 until giveItemAddData
	 * reads the Intent extra, and onClick updates it so that later reloads reopen the same tab.
	 */
	int attendanceNumber=-1;
	/**
	 * Raw rows parsed from one server reply; created on the first load and cleared on later ones,
	 * before being split into the category lists.
	 */
	private ArrayList<HashMap<String, String>> listAttendance;

	// dialog
			private Dialog timeDialog;
		private WheelView wheelYear;
		private WheelView wheelMonth;
		private WheelView wheelDay;
		/**
		 * The year wheel's adapter spans year[0] to the last element, while confirming reads
		 * year[index], so the two agree only when the array holds consecutive ascending years.
		 */
		public int[] year = DateFormatUtil.pickerYears();

		private View contentView;
		private TextView tvMsg;
		private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaattendance);
		setTitle("个人考勤");
		
		//dialog
				View v = LayoutInflater.from(this).inflate(R.layout.dialog_time_layout, null);
				wheelYear = (WheelView) v.findViewById(R.id.wheel_year);
				wheelYear.setAdapter(new NumericWheelAdapter(year[0], year[year.length - 1]));
				wheelMonth = (WheelView) v.findViewById(R.id.wheel_month);
				wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
				wheelDay = (WheelView) v.findViewById(R.id.wheel_day);
				wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
				Calendar c = Calendar.getInstance();
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DATE);
				// The year preselect follows the current date, as month and day do.
				wheelYear.setCurrentItem(c.get(Calendar.YEAR) - year[0]);
				// Calendar.MONTH is already zero-based, matching the month wheel's index; the day
				// wheel's values start at 1, so its index is the day minus one.
				wheelMonth.setCurrentItem(month);
				wheelDay.setCurrentItem(day - 1);

				wheelMonth.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {

						// newValue is the month wheel's zero-based index, so 0 is January and 11
						// December; index 1, February, always gets 28 days whatever year is
						// selected.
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
				tv_left_confilm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Builds yyyyMMdd followed by "-000000"; for example, month index 2 and
						// day index 4 give "03" and "05". loadData parses with pattern yyyyMMdd,
						// and SimpleDateFormat.parse(String) stops once the pattern is matched, so
						// the suffix is ignored.
						StringBuilder sb = new StringBuilder();
						sb.append(year[wheelYear.getCurrentItem()])
						.append((wheelMonth.getCurrentItem() + 1) < 10 ? "0" + (wheelMonth.getCurrentItem() + 1)
								: (wheelMonth.getCurrentItem() + 1))
						.append((wheelDay.getCurrentItem() + 1) < 10 ? "0" + (wheelDay.getCurrentItem() + 1)
								: (wheelDay.getCurrentItem() + 1)).append("-");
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

				// Stretches the dialog to the full display width, anchors it at the bottom and
				// applies the dialog_anim window animation.
				Window dialogWindow = timeDialog.getWindow();
				WindowManager.LayoutParams params = dialogWindow.getAttributes();
				params.width = getWindowManager().getDefaultDisplay().getWidth();
				params.gravity = Gravity.BOTTOM;
				DisplayMetrics m = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(m);
				dialogWindow.setAttributes(params);
				dialogWindow.setWindowAnimations(R.style.dialog_anim);
				
				// The drawable and click handler go to BaseActivity's setRightBackground; tapping
				// that control opens the date dialog, whose confirm button is the only caller of
				// loadData in this class.
				setRightBackground(getResources().getDrawable(R.drawable.date_drawble),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timeDialog.show();
					}
				});
		setOnClickBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This must run before any tab is tapped, because it fills the tab lists and binds
		// list_shown to the adapter.
		intiView();
		
		// Creates loadingDialog, which the message posted by showLoading and the load callback's
		// finally block both use.
		initLoadingDialog();
	}

	public void intiView(){
		// The tab views are looked up inside ly_tab; the header, extra column and list views are
		// looked up in the whole layout.
		LinearLayout ly_tab=(LinearLayout)findViewById(R.id.ly_tab);
		tv_late=(TextView)ly_tab.findViewById(R.id.tv_late);
		tv_leave_early=(TextView)ly_tab.findViewById(R.id.tv_leave_early);
		tv_no_sign=(TextView)ly_tab.findViewById(R.id.tv_no_sign);
		tv_no_sign_off=(TextView)ly_tab.findViewById(R.id.tv_no_sign_off);
		tv_late.setOnClickListener(this);
		tv_leave_early.setOnClickListener(this);
		tv_no_sign.setOnClickListener(this);
		tv_no_sign_off.setOnClickListener(this);
		tv_times_column=(TextView)findViewById(R.id.tv_times_column);
		tv_onlytimes=(TextView)findViewById(R.id.tv_onlytimes);
		ly_tab2=(LinearLayout)findViewById(R.id.ly_tab2);
		listview=(ListView)findViewById(R.id.listview_personal_attendance);
	    list_shown=new ArrayList<HashMap<String,String>>();
		// The adapter holds list_shown itself. setListViewData must refill this same instance rather
		// than replace it, or the adapter would keep showing the old list.
		adapter=new PersonaAttendanceAdapter(this,list_shown);
		listview.setAdapter(adapter);
		giveItemAddData();
	}
	//初始化添加数据到 listview；
	public void giveItemAddData(){
		Intent intentPersonal=this.getIntent();
		// Bundle.getInt returns 0 when the key is missing, so without the extra the late tab
		// opens; getExtras() must not be null, so the Intent has to carry extras.
		attendanceNumber=intentPersonal.getExtras().getInt("attendanceNumber");
		// These casts are unchecked; each extra must be present, since setListViewData calls
		// addAll on the chosen list and addAll throws NullPointerException on null.
		list_late=(List<HashMap<String, String>>) intentPersonal.getSerializableExtra("list_late");
		list_leave_early=(List<HashMap<String, String>>) intentPersonal.getSerializableExtra("list_leave_early");
		list_no_sign=(List<HashMap<String, String>>) intentPersonal.getSerializableExtra("list_no_sign");
		list_sign_off=(List<HashMap<String, String>>) intentPersonal.getSerializableExtra("list_sign_off");
		// viewID -1 matches no tab id, so the tab is chosen by attendanceNumber alone.
		setListViewData(-1,attendanceNumber);
	}
	/**
	 * 
	 *通过来源控件ID 和考勤类型设置listview的数据
	 * @param viewID 控件的ID
	 * @param attendanceNumber 考勤类型
	 */
	public void setListViewData(int viewID,int attendanceNumber){
		// Each branch matches either the tapped view's id or the tab index; callers pass -1 for
		// the one they don't use, so onClick selects by id and the other callers by index. With an
		// index outside 0 to 3 and no id, no branch runs, list_shown stays empty and the tab
		// styling is left as it was.
		list_shown.clear();
		ly_tab2.setVisibility(View.VISIBLE);
            //判断是否按的是 迟到   未点击 默认
		if(viewID==R.id.tv_late ||attendanceNumber==0){//迟到
			list_shown.addAll(list_late);
			tv_late.setTextColor(getResources().getColor(R.color.font_tab_select));
			tv_leave_early.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_no_sign.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_no_sign_off.setTextColor(getResources().getColor(R.color.font_tab_default));
			tv_late.setBackground(getResources().getDrawable(R.drawable.attendance_left_selected));
			tv_leave_early.setBackground(getResources().getDrawable(R.drawable.attendance_center_defult));
			tv_no_sign.setBackground(getResources().getDrawable(R.drawable.attendance_center_defult));
			tv_no_sign_off.setBackground(getResources().getDrawable(R.drawable.attendance_right_defult));
			// The tv_onlytimes column is hidden for the late and leave-early tabs and shown only
			// for the two missed-sign tabs.
			tv_onlytimes.setVisibility(View.GONE);
			tv_times_column.setText("迟到");
		}else if(viewID==R.id.tv_leave_early ||attendanceNumber==1){ //早退
			list_shown.addAll(list_leave_early);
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
		}else if(viewID==R.id.tv_no_sign ||attendanceNumber==2){ //未签到查询
			list_shown.addAll(list_no_sign);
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
		}else if(viewID==R.id.tv_no_sign_off ||attendanceNumber==3){ //未签退查询
			list_shown.addAll(list_sign_off);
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
		}
		// Runs even when no branch matched, so the list then redraws empty.
		adapter.notifyDataSetChanged();
		   
	}
	protected void loadData(String dateStr) {
		
		// showLoading only posts message 0, so the dialog appears when dialogHandler processes it,
		// not during this call.
		showLoading(getString(R.string.loading)) ;
		if (listAttendance == null)
			listAttendance = new ArrayList<HashMap<String, String>>();
		else
			listAttendance.clear();
		
		// The listener is registered through DataGetter's static setter before the request at the
		// end of this method is sent, so the reply has a receiver when it arrives.
		DataGetter.setListener(new DataBackListener() {
			
			@Override
			public void receiveSuccess(String data) {
				
				// The four lists are cleared before parsing, so a reply that fails to parse, or
				// carries a code other than 0, leaves them empty.
				list_late.clear();
				list_leave_early.clear();
				list_no_sign.clear();
				list_sign_off.clear();

//				数据返回来  记得dismiss

		           dismissLoading();
				 try {
					 JSONObject js = new JSONObject(data);
					 
					JSONObject jsResult = js.getJSONObject("result");
				    
					int result_code = (jsResult.getInt("result_code"));
					switch (result_code) {
					case 0:

						// countnum drives the loop instead of the array length; if data holds
						// fewer entries, getJSONObject throws, the catch below drops the whole
						// reply and the lists stay cleared.
						int countnum = js.getInt("countnum");

						if (countnum > 0) {
							JSONArray jsData = js.getJSONArray("data");

							for (int i = 0; i < countnum; i++) {
								JSONObject jsItemData = jsData.getJSONObject(i);
								String date = jsItemData.getString("date");
								int status = jsItemData.getInt("status");
								String time = jsItemData.getString("time");
								HashMap<String, String> hm = new HashMap<String, String>();
								hm.put("date", date);
								hm.put("status", status+"");
								hm.put("time", time);
								listAttendance.add(hm);
							}

						}
						
						if (listAttendance != null)
						{
							for (int i = 0; i <listAttendance.size(); i++) {
								
								HashMap<String, String> hmAtt = listAttendance.get(i);
								String date = hmAtt.get("date");
								String status = hmAtt.get("status");
								String time =hmAtt.get("time");
								
								// Status codes: 1 late, 2 leave early, 3 no sign-in, 4 no
								// sign-out. Any other value is dropped. For codes 3 and 4 the time
								// is replaced with "1" instead of the server time. The status is
								// kept, as the list's adapter shows it.
								if(status.equals("1")){
								    HashMap<String, String> hmLate=new HashMap<String, String>();
								    hmLate.put("date",date);
								    hmLate.put("time",time);
								    hmLate.put("status",status);
								    list_late.add(hmLate);
								}else if(status.equals("2")){
									 HashMap<String, String> hmleave_early=new HashMap<String, String>();
									 hmleave_early.put("date",date);
									 hmleave_early.put("time",time);
									 hmleave_early.put("status",status);
									 list_leave_early.add(hmleave_early);
								}else if(status.equals("3")){
									 HashMap<String, String> hmno_sign=new HashMap<String, String>();
									 hmno_sign.put("date",date);
								     hmno_sign.put("time","1");
								     hmno_sign.put("status",status);
								     list_no_sign.add(hmno_sign);
								}else if(status.equals("4")){
									 HashMap<String, String> hmsign_off=new HashMap<String, String>();
									 hmsign_off.put("date",date);
									 hmsign_off.put("time","1");
									 hmsign_off.put("status",status);
									 list_sign_off.add(hmsign_off);
								}
							}
							// The refresh is posted to dialogHandler instead of calling
							// setListViewData here, so it runs on the activity's main thread,
							// where the field's Handler was created.
							dialogHandler.sendEmptyMessage(4);// 更新列表
						}
						break;
						
					case 3:
						// Code 3 gets a toast and then a refresh of the lists that were already
						// cleared above.
						dialogHandler.sendEmptyMessage(3);// 提示没有迟到早退
						break;

					default:
						break;
					}
				} catch (Exception e) {
					
				}finally{
				
					// Dismissing here fires the OnDismissListener set in initLoadingDialog, which
					// calls DataGetter.interrupt().
					loadingDialog.dismiss();
				
				}
			}
		});
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date d = sdf.parse(dateStr);

			// 取所选日期所在周的周日到周六
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting it minus one
			// lands on that week's Sunday; for example, a Tuesday (3) moves back 2 days, and
			// adding 6 then gives the Saturday. Calendar.add carries across month and year
			// boundaries.
			c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK)) + 1);
			String starttime = sdf.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 6);
			String endtime = sdf.format(c.getTime());
			DataGetter.AttendancegetPersonalRecord(this, "*", starttime, endtime, "0", "10");

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Each tab tap first stores its index in the field, so a later reload through message 3 or
		// 4 reopens the same tab, then selects the tab by view id with -1 as the index.
		switch (v.getId()) {
		case R.id.tv_late:
			attendanceNumber=0;
			setListViewData(R.id.tv_late,-1);
			break;
        case R.id.tv_leave_early:
        	attendanceNumber=1;
			setListViewData(R.id.tv_leave_early,-1);
			break;
        case R.id.tv_no_sign:
        	attendanceNumber=2;
			setListViewData(R.id.tv_no_sign,-1);
			break;
        case R.id.tv_no_sign_off:
        	attendanceNumber=3;
			setListViewData(R.id.tv_no_sign_off,-1);
			break;
		}
	}
	private Handler dialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 shows the loading dialog with msg.obj as its text, 1 hides it, 2
			// shows a Bluetooth error toast, 3 shows a no-records toast and refreshes the list,
			// and 4 only refreshes the list.
			switch (msg.what) {
			case 0:
				// msg.obj must not be null; showLoading always passes the text as obj.
				String text = msg.obj.toString();
				tvMsg.setText(text);
				if (!loadingDialog.isShowing())
					loadingDialog.show();
				// The custom view is set after show() because ProgressDialog installs its own
				// layout when it is first created on show; a view set earlier would be replaced.
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			case 2:
				Toast.makeText(PersonaAttendanceActivity.this, "蓝牙收发数据出错", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(PersonaAttendanceActivity.this, "没有迟到早退", Toast.LENGTH_LONG).show();
				
				// Passes the field attendanceNumber, so the refreshed list matches the tab last
				// chosen by the Intent or a tap.
				setListViewData(-1,attendanceNumber);// 更新listview
				break;
			case 4:
				setListViewData(-1,attendanceNumber);
				break;
			}
		}
	};
	/**
	 * Builds loadingDialog from cusprogress_dialog with its title and divider hidden; contentView
	 * and tvMsg are kept so that message 0 can change the text and reinstall the view.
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

		// 点击屏幕不能取消dialog
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Every dismissal, whether by the back key, message 1 or the load callback's finally
		// block, triggers DataGetter.interrupt().
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DataGetter.interrupt();
			}
		});
	}
	private void showLoading(String text) {
		// Message.obtain sets what to 0 and obj to the text, so the dialog update runs in
		// handleMessage on the handler's thread.
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, text));
	}

	private void dismissLoading() {
		// Posts message 1, which dismisses loadingDialog on the handler's thread.
		dialogHandler.sendEmptyMessage(1);
	}
}
