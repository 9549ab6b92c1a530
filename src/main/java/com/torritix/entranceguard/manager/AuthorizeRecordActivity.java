/*
 * Shows a month's authorization records on two swipeable pages, inside records on page 0 and
 * outside records on page 1, each with its own list, counters and loading dialog. onCreate
 * computes the current month's first and last day, builds both pages, zeroes the stored
 * notification count and starts the inside load. Selecting a page, or pulling its list down,
 * reloads that page. Each load clears its list, sets a listener through DataGetter.setListener and
 * starts the request; the reply is parsed on the main thread, counted by status and turned into a
 * handler message that updates the page. A date dialog opened from the title bar picks a year and
 * month, and loadData recomputes the range and reloads whichever page whichPage names.
 */
package com.torritix.entranceguard.manager;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.AuthRecord;
import com.torritix.entranceguard.adapter.AuthorizeRecordAdapter;
import com.torritix.entranceguard.defaultactivity.BaseFragmentActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.DateFormatUtil;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.entranceguard.view.ListViewPullDown;
import com.torritix.parking.widget.timepicker.NumericWheelAdapter;
import com.torritix.parking.widget.timepicker.OnWheelChangedListener;
import com.torritix.parking.widget.timepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own pager listener and tab click listener: tv_left and tv_right switch pages, and
 * each page change reloads the chosen page.
 */
public class AuthorizeRecordActivity extends BaseFragmentActivity implements
		OnPageChangeListener, OnClickListener {

	/**
	 * The page showing; onCreate sets it back to 0, the page a new screen shows. loadData reads it
	 * to choose which page to reload after a date is picked.
	 */
	public static int whichPage = 0;// 当前显示
	/**
	 * Tab labels for the two pages, and the underline that animactionBlue slides between them.
	 */
	TextView tv_left, tv_right, blue_line;

	/**
	 * Backing list shared with adapterInsede; it is cleared and refilled in place, so the adapter
	 * keeps the same reference.
	 */
	List<AuthRecord> listInside;
	ListViewPullDown inside_listview;
	AuthorizeRecordAdapter adapterInsede;

	View inLayout;
	TextView tv_no_info;
	TextView inside_tv_times_a;
	TextView inside_tv_times_b;

	List<AuthRecord> listOutside;
	ListViewPullDown outside_listview;
	AuthorizeRecordAdapter adapterOutside;

	View outLayout;
	TextView outside_tv_no_info;
	TextView outside_tv_times_a;
	TextView outside_tv_times_b;

	ArrayList<View> viewList;
	public ViewPager record_viewpager;

	/**
	 * inside_au_times_by counts records with status 1 and inside_au_times_no those with status 2
	 * or 3; they are shown in inside_tv_times_a and inside_tv_times_b.
	 */
	int inside_au_times_by = 0;
	int inside_au_times_no = 0;

	int inside_au_times_wait = 0;

	/**
	 * Outside counters for status 1, 2 and 3; the outside page shows the status 1 and status 3
	 * counts.
	 */
	int outside_times_by = 0;
	int outside_times_no = 0;

	int outside_times_wait = 0;
	
	/**
	 * Built once by initInsideLoadingDialog, which must run before insideHandler receives message
	 * 0 or 1.
	 */
	private ProgressDialog loadingInsideDialog;
	private TextView insidetvMsg;
	private View insideContentView;
	/**
	 * Rebuilt by initOutsideLoadingDialog each time page 1 is selected; outsideHandler messages 0
	 * and 1 need it to exist.
	 */
	private ProgressDialog loadingDialog;
	private TextView outsideTvMsg;
	private View outidideContentView;
	
	private WheelView wheelYear;// 年
	private WheelView wheelMonth;// 月
	private WheelView wheelDay;// 日
	
	/**
	 * The year wheel lists year[0] through the last entry, and its index i is read back as
	 * year[i], so the two agree only while the array holds consecutive ascending years.
	 */
	public int[] year = DateFormatUtil.pickerYears();
	private Dialog timeDialog;
	/**
	 * First and last day of the queried month as yyyyMMdd, sent with every request.
	 */
	private String starttime;
	private String finaltime;
	

	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorizerecord);
		whichPage = 0;
		setTitle("授权记录");
		setOnClickBack(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The range must be set before intiInsideView starts the first inside request.
		getCurrTime();
		// Inflates both page layouts; intiInsideView and intiOutsideView then look up their views
		// inside them, so this must come first.
		intiViewPager();
		SharedPreferences sp = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, Activity.MODE_PRIVATE);
		// Opening the records screen zeroes the stored notification count; commit writes it
		// synchronously.
		sp.edit().putInt(EntranceGuardFileUtil.SP_KEY_NOTIFY_COUNT, 0).commit();
		intiInsideView();
		intiOutsideView();
		// Recomputes the same current-month range, then builds the date dialog and the title-bar
		// button that opens it.
		setDate();
	}

	/**
	 * Adding one minus the day of the month moves to day 1; on day 17 it adds -16. One month later
	 * minus one day is the month's last day, so a 30-day month ends at day 30.
	 */
	protected void getCurrTime() {
		// 计算本月起止日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		// 当前月第一天
		c.add(Calendar.DATE, c.get(Calendar.DATE) * (-1) + 1);
		starttime = sdf.format(c.getTime());
		// 当前月最后一天：
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);
		finaltime = sdf.format(c.getTime());
	}
	/**
	 * Slides blue_line over 400 ms from one tab's x to the other's: 1 moves it to tv_left, 2 to
	 * tv_right, and any other value does nothing.
	 */
	public void animactionBlue(int direction) {
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		switch (direction) {
		case 1: // right to left
			ObjectAnimator.ofFloat(blue_line, "translationX",
					tv_right.getX(), tv_left.getX()).setDuration(400).start();
			break;
		case 2: // left to right
			ObjectAnimator.ofFloat(blue_line, "translationX",
					tv_left.getX(), tv_right.getX()).setDuration(400).start();
			break;
		default:
			break;
		}
	}
	public void intiViewPager() {

		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);

		blue_line = (TextView) findViewById(R.id.blue_line);
		record_viewpager = (ViewPager) findViewById(R.id.record_viewpager);
		record_viewpager.setOnPageChangeListener(this);// 页面监听

		viewList = new ArrayList<View>();
		// Both pages use the same layout, so each page's views must be looked up through its own
		// root, inLayout or outLayout.
		inLayout = getLayoutInflater().inflate(R.layout.authorizerecord, null);
		outLayout = getLayoutInflater().inflate(R.layout.authorizerecord, null);
		viewList.add(inLayout);
		viewList.add(outLayout);
		// viewList is filled before the adapter is set, because getCount reads its size.
		record_viewpager.setAdapter(new RecordViewPager());

		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			// setCurrentItem fires onPageSelected, which reloads the chosen page; selecting the
			// page already showing fires nothing.
			record_viewpager.setCurrentItem(0, true);
			break;
		case R.id.tv_right:
			record_viewpager.setCurrentItem(1, true);
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Updates the tab colors, moves the underline and reloads the selected page with its loading
	 * dialog shown.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			whichPage = 0;
			tv_left.setTextColor(getResources().getColor(R.color.blue_color));
			tv_right.setTextColor(getResources().getColor(R.color.font_left));
			animactionBlue(1);
			inside_au_times_by = 0;// 已通过
			inside_au_times_wait = 0;// 未处理
			if (loadingInsideDialog.isShowing()) {
				loadingInsideDialog.dismiss();
			}
			// show() reuses the custom content view that the startup message 0 placed in this
			// dialog.
			loadingInsideDialog.show();
			addInsideData();
			break;
		case 1:
			whichPage = 1;
			tv_left.setTextColor(getResources().getColor(R.color.font_left));
			tv_right.setTextColor(getResources().getColor(R.color.blue_color));
			animactionBlue(2);
			outside_times_no = 0;
			outside_times_wait = 0;
			// A new outside dialog is built on every visit to page 1, before showOutsideLoading
			// posts message 0, which needs it.
			initOutsideLoadingDialog();
			showOutsideLoading(getString(R.string.loading));
			addOutsideData();
			break;
		}

	}

	/**
	 * 内部授权记录初始化
	 */
	public void intiInsideView() {
		listInside = new ArrayList<AuthRecord>();

		tv_no_info = (TextView) inLayout.findViewById(R.id.tv_no_info);
		inside_tv_times_a = (TextView) inLayout.findViewById(R.id.tv_times_a);
		inside_tv_times_b = (TextView) inLayout.findViewById(R.id.tv_times_b);
		// The counters are still 0 here, so both labels start at 0.
		inside_tv_times_a.setText(String.valueOf(inside_au_times_by));
		inside_tv_times_b.setText(String.valueOf(inside_au_times_no));
		inside_listview = (ListViewPullDown) inLayout
				.findViewById(R.id.listview_authorizerecord);
		adapterInsede = new AuthorizeRecordAdapter(this,listInside);
		inside_listview.setAdapter(adapterInsede);
		// Pulling down zeroes the counters and reloads; the handler ends the pull-down indicator
		// after any message.
		inside_listview
		.setonRefreshListener(new ListViewPullDown.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				inside_au_times_by = 0;
				inside_au_times_no = 0;
				addInsideData();
			}
		});
		// The dialog must exist before showLoading posts message 0; the first inside request
		// starts right after.
		initInsideLoadingDialog();
		showLoading(getString(R.string.loading));
		addInsideData();
	}
	
	public void addInsideData() {
		// Clearing and notifying first keeps the adapter from showing the previous month's rows
		// while the request runs.
		listInside.clear();
		adapterInsede.notifyDataSetChanged();
		inside_au_times_by = 0;
		inside_au_times_no = 0;
		inside_au_times_no = 0;
		// The listener is set before the request starts so it is in place when the reply arrives.
		DataGetter.setListener(new DataBackListener() {
			@Override
			public void receiveSuccess(final String data) {
				// The list is filled on the main thread, where the list view reads it.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					insideHandler.post(new Runnable() { public void run() { receiveSuccess(data); } });
					return;
				}
				Log.i("result", "授权内部记录   " + data);
				// Message 1 dismisses the dialog, and its dismiss listener calls
				// DataGetter.interrupt().
				dismissLoading();
				// A null or empty reply skips parsing; the cleared list stays empty and only the
				// dialog closes.
				if (data != null && !"".equals(data)) {
					try {
						JSONObject js = new JSONObject(data);
						int result_code = js.getJSONObject("result").getInt(
								"result_code");
						switch (result_code) {
						case 0:
							// The loop reads countnum entries, not the array's length; if the
							// array is shorter, getJSONObject throws and the catch sends message
							// 4.
							int countnum = js.getInt("countnum");
							if (countnum > 0) {
								JSONArray jsDATA = js.getJSONArray("data");
								for (int i = 0; i < countnum; i++) {
									JSONObject jsItemData = jsDATA
											.getJSONObject(i);
									String ordername = jsItemData
											.getString("ordername");
									String status = jsItemData
											.getString("status");
									// Status 1 counts as passed and 2 or 3 as not passed; other
									// values count toward neither but are still listed. A
									// non-numeric status throws NumberFormatException, which ends
									// in message 4.
									switch (Integer.parseInt(status)) {
									case 1:
										inside_au_times_by++;
										break;
									case 2:
										inside_au_times_no++;
										break;

									case 3:
										inside_au_times_no++;
										break;
									}

									String date = jsItemData.getString("date");
									String destination = jsItemData
											.getString("destination");
									String orderid = jsItemData
											.getString("orderid");
									String time = jsItemData.getString("time");
									listInside.add(new AuthRecord(orderid,
											ordername, status, date,
											destination, time));
								}
								// Message 5 shows the rows and counts; with countnum 0 no message
								// is sent, so the labels keep their earlier text.
								insideHandler.sendEmptyMessage(5);
							}
							break;
						// Code 3 is shown as an empty month and 6 as no permission; any other code
						// sends no message.
						case 3:
							insideHandler.sendEmptyMessage(3);
							break;
						case 6:
							insideHandler.sendEmptyMessage(6);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						insideHandler.sendEmptyMessage(4);
					}
				}
			}
		});
		// Request type "1" fetches inside records and the outside page uses "2", both for
		// starttime to finaltime.
		DataGetter.OrdergetImpowerRecordN(this, "1",starttime,finaltime, "0","100");
	}

	/**
	 * Created while the activity is built on the main thread, so its messages run there: 0 shows
	 * the dialog with obj as text, 1 closes it, 3 shows the empty-month note, 4 and 6 show toasts,
	 * 5 shows the loaded rows and counts.
	 */
	private Handler insideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String text = msg.obj.toString();
				insidetvMsg.setText(text);
				if (!loadingInsideDialog.isShowing()) {
					loadingInsideDialog.show();
				}
				// Called after show(), so it replaces the layout ProgressDialog installs when
				// first shown.
				loadingInsideDialog.setContentView(insideContentView);
				break;
			case 1:
				loadingInsideDialog.dismiss();
				break;
			case 2:
				Toast.makeText(AuthorizeRecordActivity.this,
						"蓝牙收发数据出错", Toast.LENGTH_LONG).show();
				break;
			case 3:
				tv_no_info.setVisibility(View.VISIBLE);
				tv_no_info.setText("本月没有内部授权记录");
				inside_tv_times_a.setText(String.valueOf(inside_au_times_by));
				inside_tv_times_b.setText(String.valueOf(inside_au_times_no));
				adapterInsede.notifyDataSetChanged();
				break;
			case 4:
				 Toast.makeText(AuthorizeRecordActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case 5:
				tv_no_info.setVisibility(View.GONE);
				inside_tv_times_a.setText(String.valueOf(inside_au_times_by));
				inside_tv_times_b.setText(String.valueOf(inside_au_times_no));
				adapterInsede.notifyDataSetChanged();
				inside_listview.onRefreshComplete();
				break;
			case 6:
				Toast.makeText(AuthorizeRecordActivity.this, "无查询权限",
						Toast.LENGTH_LONG).show();
				break;
			}
			// Runs after every message, so the pull-down indicator stops whatever the outcome.
			inside_listview.onRefreshComplete();
		};
	};

	/**
	 * Inflates the custom progress layout with its title and divider hidden. Dismissing the
	 * dialog, by the back key or by message 1, calls DataGetter.interrupt().
	 */
	private void initInsideLoadingDialog() {
		insideContentView = LayoutInflater.from(this).inflate(
				R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) insideContentView
				.findViewById(R.id.title);
		insidetvMsg = (TextView) insideContentView.findViewById(R.id.tv_msg);
		ImageView ivDivider = (ImageView) insideContentView
				.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		insidetvMsg.setText("请稍后");
		loadingInsideDialog = new ProgressDialog(this,
				R.style.cus_dialog);
		loadingInsideDialog.setCancelable(true);
		loadingInsideDialog.setCanceledOnTouchOutside(false);
		loadingInsideDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DataGetter.interrupt();
					}
				});
	}

	private void showLoading(String text) {
		// Posts message 0 instead of touching the dialog, so callers need not be on the main
		// thread.
		insideHandler.sendMessage(Message
				.obtain(insideHandler, 0, text));
	}

	private void dismissLoading() {
		insideHandler.sendEmptyMessage(1);
	}
	/**
	 * 外部授权记录初始化
	 */
	public void intiOutsideView() {
		// No load starts here; the outside page loads when it is selected.
		listOutside = new ArrayList<AuthRecord>();

		outside_tv_no_info = (TextView) outLayout
				.findViewById(R.id.tv_no_info);
		outside_tv_times_a = (TextView) outLayout
				.findViewById(R.id.tv_times_a);
		outside_tv_times_b = (TextView) outLayout
				.findViewById(R.id.tv_times_b);
		outside_tv_times_a.setText(String.valueOf(outside_times_by));
		// Label b on this page shows the status 3 count.
		outside_tv_times_b.setText(String.valueOf(outside_times_wait));
		outside_listview = (ListViewPullDown) outLayout
				.findViewById(R.id.listview_authorizerecord);
		adapterOutside = new AuthorizeRecordAdapter(this,listOutside);
		outside_listview.setAdapter(adapterOutside);
		outside_listview
		.setonRefreshListener(new ListViewPullDown.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				outside_times_by = 0;
				outside_times_wait = 0;
				addOutsideData();
			}
		});
	}
	
	public void addOutsideData() {
		listOutside.clear();
		adapterOutside.notifyDataSetChanged();
		outside_times_by = 0;
		outside_times_no = 0;
		outside_times_wait = 0;
		DataGetter.setListener(new DataBackListener() {
			@Override
			public void receiveSuccess(final String data) {
				// The list is filled on the main thread, where the list view reads it.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					outsideHandler.post(new Runnable() { public void run() { receiveSuccess(data); } });
					return;
				}
				Log.i("result", "授权外部记录   " + data);
				dismissOutsideLoading();
				// With no empty check, an empty reply makes the JSONObject constructor throw and
				// ends in message 4.
				try {
					JSONObject js = new JSONObject(data);
					int result_code = js.getJSONObject("result").getInt(
							"result_code");
					switch (result_code) {
					case 0:
						int countnum = js.getInt("countnum");
						if (countnum > 0) {
							JSONArray jsDATA = js.getJSONArray("data");
							for (int i = 0; i < countnum; i++) {
								JSONObject jsItemData = jsDATA
										.getJSONObject(i);
								String ordername = jsItemData
										.getString("ordername");
								String status = jsItemData.getString("status");
								String date = jsItemData.getString("date");
								String time = jsItemData.getString("time");
								String destination = jsItemData
										.getString("destination");
								String orderid = jsItemData
										.getString("orderid");
								// Status 1, 2 and 3 each have their own counter; other values
								// count toward none.
								switch (Integer.parseInt(status)) {
								case 1:
									outside_times_by++;
									break;
								case 2:
									outside_times_no++;
									break;
								case 3:
									outside_times_wait++;
									break;
								}
								listOutside.add(new AuthRecord(orderid,
										ordername, status, date, destination,
										time));
							}
							outsideHandler.sendEmptyMessage(5);
						}
						break;
					// Code 3 zeroes the counters before message 3 shows them. Code 4 sends message
					// 7, which has no case, so only onRefreshComplete runs. Unknown codes give the
					// network error toast.
					case 3:
						// 没有授权记录，将已通过、等待中清零
						Log.i("result", "没有授权记录");
						outside_times_by = 0;
						outside_times_wait = 0;
						outsideHandler.sendEmptyMessage(3);
						break;
					case 4:
							outsideHandler.sendEmptyMessage(7);
						break;
					case 6:
						outsideHandler.sendEmptyMessage(6);
						break;
					default:
						outsideHandler.sendEmptyMessage(4);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					outsideHandler.sendEmptyMessage(4);
				}
				// Sent again after parsing; dismissing a dialog that is already closed does not
				// fire its dismiss listener.
				dismissOutsideLoading();
			}
		});
		DataGetter.OrdergetImpowerRecordN(this, "2",starttime,finaltime, "0","10");
	}

	/**
	 * Same message codes as insideHandler, except that 4 also refreshes both labels; loadingDialog
	 * must be built before 0 or 1 arrive.
	 */
	private Handler outsideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String text = msg.obj.toString();
				outsideTvMsg.setText(text);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				loadingDialog.setContentView(outidideContentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			case 2:
				Toast.makeText(AuthorizeRecordActivity.this,
						"蓝牙收发数据出错", Toast.LENGTH_LONG).show();
				break;
			case 3:
				outside_tv_no_info.setVisibility(View.VISIBLE);
				outside_tv_no_info.setText("本月没有外部授权记录");
				outside_tv_times_a.setText(String.valueOf(outside_times_by));
				outside_tv_times_b.setText(String.valueOf(outside_times_wait));
				adapterOutside.notifyDataSetChanged();
				break;
			case 4:
				outside_tv_times_a.setText(String.valueOf(outside_times_by));
				outside_tv_times_b.setText(String.valueOf(outside_times_wait));
				 Toast.makeText(AuthorizeRecordActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case 5:
				outside_tv_no_info.setVisibility(View.GONE);
				outside_tv_times_a.setText(String.valueOf(outside_times_by));
				outside_tv_times_b.setText(String.valueOf(outside_times_wait));
				adapterOutside.notifyDataSetChanged();
				outside_listview.onRefreshComplete();
				break;
			case 6:
				Toast.makeText(AuthorizeRecordActivity.this, "无查询权限",
						Toast.LENGTH_LONG).show();
				break;
			}
			outside_listview.onRefreshComplete();
		};
	};
	/**
	 * Same layout and settings as the inside dialog, but called on every selection of page 1, so
	 * each visit gets a new dialog object.
	 */
	private void initOutsideLoadingDialog() {
		outidideContentView = LayoutInflater.from(this).inflate(
				R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) outidideContentView
				.findViewById(R.id.title);
		outsideTvMsg = (TextView) outidideContentView.findViewById(R.id.tv_msg);
		ImageView ivDivider = (ImageView) outidideContentView
				.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		outsideTvMsg.setText("请稍后");
		loadingDialog = new ProgressDialog(this,
				R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DataGetter.interrupt();
					}
				});
	}

	private void showOutsideLoading(String text) {
		outsideHandler.sendMessage(Message
				.obtain(outsideHandler, 0, text));
	}

	private void dismissOutsideLoading() {
		outsideHandler.sendEmptyMessage(1);
	}
	/**
	 * DateFormat.parse(String) reads only the leading yyyyMMdd and ignores the trailing -000000.
	 * The range then becomes that month's first and last day, and the page named by whichPage
	 * reloads. A parse failure leaves the range and the pages unchanged.
	 */
	protected void loadData(String date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(date));
			// 当前月第一天
			c.add(Calendar.DATE, c.get(Calendar.DATE) * (-1) + 1);
			starttime = sdf.format(c.getTime());
			// 当前月最后一天：
			c.add(Calendar.MONTH, 1);
			c.add(Calendar.DATE, -1);
			finaltime = sdf.format(c.getTime());
			if (whichPage == 0) {
				addInsideData();
			} else if (whichPage == 1) {
				addOutsideData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds the current-month range and the picker dialog; only the year and month wheels are
	 * visible.
	 */
	public void setDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		// 当前月第一天
		c.add(Calendar.DATE, c.get(Calendar.DATE) * (-1) + 1);
		starttime = sdf.format(c.getTime());
		// 当前月最后一天：
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);
		finaltime = sdf.format(c.getTime());
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_time_layout,
				null);
		TextView tv_day = (TextView) v.findViewById(R.id.tv_day);
		// The day label and wheel are hidden, yet the confirm handler still appends the day
		// wheel's current item.
		tv_day.setVisibility(View.GONE);
		wheelYear = (WheelView) v.findViewById(R.id.wheel_year);
		wheelYear.setAdapter(new NumericWheelAdapter(year[0], year[year.length
				- 1]));
		wheelMonth = (WheelView) v.findViewById(R.id.wheel_month);
		wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wheelDay = (WheelView) v.findViewById(R.id.wheel_day);
		wheelDay.setVisibility(View.GONE);
		wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
		// 根据当前月的改变，日也改变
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
				case 5:
				case 8:
				case 10:
					wheelDay.setAdapter(new NumericWheelAdapter(1, 30));
					break;
				case 3:
					wheelDay.setAdapter(new NumericWheelAdapter(1, 28));
					break;

				}

			}
		});
		timeDialog = new Dialog(this, R.style.sex_dialog);
		TextView tv_left_confilm = (TextView) v
				.findViewById(R.id.tv_left_confilm);
		tv_left_confilm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds yyyyMMdd-000000: the year from year[], then month and day as item plus
				// one padded to two digits. Month item 8 and day item 0 give 0901.
				StringBuilder sb = new StringBuilder();
				sb.append(year[wheelYear.getCurrentItem()]);
				sb.append(wheelMonth.getCurrentItem() + 1 < 10 ? "0"
						+ (wheelMonth.getCurrentItem() + 1) : wheelMonth
						.getCurrentItem() + 1);
				sb.append(wheelDay.getCurrentItem() + 1 < 10 ? "0"
						+ (wheelDay.getCurrentItem() + 1) : wheelDay
						.getCurrentItem() + 1);
				sb.append("-");
				sb.append("00");
				sb.append("00");
				sb.append("00");
				// The page reload starts before the dialog closes, and whichPage decides which
				// page it is.
				loadData(sb.toString());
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
		// 点击外部隐藏
		timeDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = timeDialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// The dialog spans the full screen width and sits at the bottom.
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		params.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(params);
		dialogWindow.setWindowAnimations(R.style.dialog_anim);
		// The right title-bar button, set through the base class, opens the date dialog.
		setRightBackground(getResources().getDrawable(
				R.drawable.date_drawble),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						timeDialog.show();
					}
				});
	}
	/**
	 * Serves the two prebuilt views in viewList; each page object is the view itself, so
	 * isViewFromObject compares identity.
	 */
	class RecordViewPager extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}

	}
}
