/*
 * Shows a phone-bill settlement screen with two swipeable pages: unpaid bills with a pay button,
 * and a six-month history with a per-month fee breakdown. loadTelChargeBillData requests bills
 * through DataGetter and parses them into list_billInfo. handleListData then moves the unpaid
 * bills of the latest two months into monfees_real, and the main-thread handler redraws both pages
 * from those lists. Paying collects the chosen bill ids in checkList, linkToPay requests an order,
 * and the returned order goes to MobileSecurePayer, whose result comes back to the same handler.
 * Month icons, radio buttons and a fling gesture change selection state that the drawing methods
 * later read back from the views.
 */
package com.torritix.entranceguard.feesettlement;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.MyExpandableLvAdapter;
import com.torritix.entranceguard.adapter.TelChargeVpAdapter;
import com.torritix.entranceguard.defaultactivity.BaseFragmentActivity;
import com.torritix.entranceguard.entity.DetailChargeGItem;
import com.torritix.entranceguard.entity.MonthCharge;
import com.torritix.entranceguard.entity.PayInfor;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.BaseHelper;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.entranceguard.util.MobileSecurePayer;
import com.torritix.entranceguard.util.NetWorkUtil;
import com.torritix.entranceguard.util.TelNumUtil;
import com.torritix.entranceguard.view.CusDialog2;
import com.torritix.entranceguard.view.CusDialog3;
import com.torritix.entranceguard.view.CustomViewPager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the tabs, month icons, radio rows and pay button, and as
 * the pager's page-change listener, so onClick and onPageSelected dispatch by view id and page
 * index.
 */
public class TelChargeActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener {

	private View monLayout, hisLayout, contentView;
	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 图片异步加载类  
	public CustomViewPager telCharge_vp;
	private List<String> ctitles;
	private List<DetailChargeGItem> titles;
	private ImageView iv_personal_logo;
	private DisplayImageOptions options; // 设置选项
	/**
	 * Static, so it is shared by every instance; onCreate resets it to 0 and onPageSelected sets
	 * it to the shown page index.
	 */
	public static int whichPage = 0;
	private TextView tv_left, tv_right, blue_line;
	private CusDialog2 serviceCallDialog;
	private CusDialog3 cancelTraceDialog;
	private Button btn_pay;
	private TextView tv_telephone, tv_telephone2, tv_phonenum;
	private TextView tv_time_month,tv_time_month2,tv_money_last,tv_money_last2, 
			tv_sum_amount, tv_telnum,tv_monSumPrice,
			tv_phoneNum;
	private ImageView iv_radiobtn, iv_radiobtn2,iv_radiobtn3;
	private ImageView iv_month_n1, iv_month_n2, iv_month_n3, iv_month_n4, iv_month_n5, iv_month_n6;
	private TextView tv_month_n1, tv_month_n2, tv_month_n3, tv_month_n4, tv_month_n5, tv_month_n6;
	private LinearLayout ll_no_bill, ll_have_bill,ll_have_bill_line,ll_have_bill_line2, 
	ll_no_data, ll_have_data, ll_radiobtn,ll_radiobtn2,ll_radiobtn3;
    private	ExpandableListView expandableLv;
	private MyExpandableLvAdapter belAdapter;
	/**
	 * Built in initView; onClick and the fling listener call it to move the month and radio
	 * selections.
	 */
	protected ChangeControlState changeState;
	private GestureDetector mGestureDetector;
	
	private String tag = "HistoryBillingFragment";
	/**
	 * Every bill from the last response, one map per bill keyed billid, callno, yearmon, amount,
	 * details (a MonthCharge), status, create_time, oper_code and pay_time; cleared when each
	 * response arrives.
	 */
	ArrayList<HashMap<String, Object>> list_billInfo = null;
	/**
	 * Unpaid bills (status "0") filtered from list_billInfo by handleListData; bills of the latest
	 * month are removed from it as they move into monfees_real.
	 */
	ArrayList<HashMap<String, Object>> monfees = null;
	/**
	 * The unpaid bills shown on the monthly page, in the order handleListData adds them; with two
	 * or more, entry 1 fills the first bill row and entry 0 the second.
	 */
	ArrayList<HashMap<String, Object>> monfees_real = null;
	/**
	 * Bill ids chosen for payment, rebuilt on each pay press by getCheckedMonth and read by
	 * linkToPay.
	 */
	private List<String> checkList = new ArrayList<String>();
	private ProgressDialog loadingDialog;
	private TextView tvMsg;
	/**
	 * Phone number read from return_addmsg when the server reports no bills; if that array has
	 * several entries, the last one wins.
	 */
	private String callNum;
	private List<String> lastSixMonth;
	
	/**
	 * Wraps the custom cusprogress_dialog view in a ProgressDialog and hides its title and
	 * divider, so only tvMsg shows. Back press cancels it, but a touch outside does not. Every
	 * dismissal calls DataGetter.interrupt, including the one message 7 makes after each response.
	 */
	private void initLoadingDialog() {
	
		contentView = LayoutInflater.from(this).inflate(R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		
		layoutTitle.setVisibility(View.GONE);
		tvMsg.setText("请稍后...");
		
		loadingDialog = new ProgressDialog(this, R.style.dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
			@Override
			public void onDismiss(DialogInterface dialog) {
	
				DataGetter.interrupt();
			}
		});
	
	}
	
	/**
	 * Goes through the handler (what 6), so the dialog is only touched on the main thread even
	 * when a network callback calls this.
	 */
	private void showLoadingInside(String message) {
	
		handler.sendMessage(Message.obtain(handler, 6, message));
	}
	
	private void dismissLoadingInside() {
	
		handler.sendEmptyMessage(7);
	}
	
	/**
	 * Created while the activity is constructed, so it runs on the main looper; network callbacks
	 * send codes here so all view updates happen on that thread. Codes: -2 connection lost, 0
	 * bills parsed, 1 no bills, 2 query error, 3 empty response, 4 order ready, 5 payment result,
	 * 6 and 7 show and hide loading.
	 */
	Handler handler = new Handler() {
	
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
	
			switch (msg.what) {
				// 网络连接失败
				case -2:
					// Hides the bill rows and disables paying; because the flag is true, the
					// history page also switches to its no-data panel.
					judgeIfExistData(0,true);
					Toast.makeText(TelChargeActivity.this, getString(R.string.toast_lost_connection), Toast.LENGTH_LONG).show();
					break;
				// 解析账单数据，数据库有
				case 0:
					judgeIfExistData(1,false);
					setDataToMonLayoutView();
					setDataToHisLayoutView();
					break;
				// 查询不到历史账单数据的时候
				case 1:
					judgeIfExistData(0,true);
					Toast.makeText(TelChargeActivity.this, "没有账单数据", Toast.LENGTH_LONG).show();
					// The number only reaches the views if the no-bill response carried one in
					// return_addmsg with countnum "0".
					if (!"".equals(callNum) && callNum != null) {
						tv_phoneNum.setText("手机号码："+callNum);
						tv_telnum.setText(callNum);
					}
					
					break;
				// 账单数据的时候接口
				case 2:
					Toast.makeText(TelChargeActivity.this, "账单查询错误", Toast.LENGTH_LONG).show();
					break;
				case 3:
					judgeIfExistData(0,true);
					break;
				// 提交订单返回
				case 4:
					// msg.obj is the PayInfor built in linkToPay. It is turned into JSON and
					// handed to MobileSecurePayer together with this handler and the code 5, and
					// case 5 reads msg.obj back as the result string.
					PayInfor msgInfo = (PayInfor)msg.obj;
					String payInfor = BaseHelper.toJSONString(msgInfo);
					MobileSecurePayer msp = new MobileSecurePayer();
					msp.pay(payInfor, handler, 5, TelChargeActivity.this, false);
					break;
				case 5:
					String strRet = (String)msg.obj;
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					String retCode = objContent.optString("ret_code");
					objContent.optString("ret_msg");
					// Only ret_code "0000" counts as success; any other code, including a missing
					// one (optString gives ""), opens the cancel dialog.
					if ("0000".equals(retCode)) {
						BaseHelper.showDialog(TelChargeActivity.this, "提示", "支付成功，交易状态码：" + retCode, android.R.drawable.ic_dialog_alert);
						// The two redraws right after the new request use the lists as they stand
						// at that moment; message 0 redraws both pages again once the new response
						// is parsed.
						loadTelChargeBillData();
						setDataToMonLayoutView();
						setDataToHisLayoutView();
						tv_sum_amount.setText("0.00");
						
					} else {
						cancelTraceDialog.show();
					}
					break;
				case 6:
					// setContentView comes after show because ProgressDialog installs its own
					// layout when it is first shown, which would replace a view set before.
					String text = msg.obj.toString();
					tvMsg.setText(text);
					if (!loadingDialog.isShowing()) {
						loadingDialog.show();
					}
					loadingDialog.setContentView(contentView);
					break;
				case 7:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		// The call order below carries dependencies: initData must run before initView
		// (lastSixMonth) and initExpandableLv (titles). initView inflates the pages that
		// initViewPager and initExpandableLv use. initDialog and initLoadingDialog must run before
		// the handler first needs cancelTraceDialog or loadingDialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telcharge);
		mGestureDetector = new GestureDetector( TelChargeActivity.this, new MyOnGestureListener2(this));
		initData();
		initTitleBar();
		initView();
		initHead();
		// whichPage is static and would otherwise keep the value left by an earlier instance of
		// this activity.
		whichPage=0;
		initViewPager();
		initDialog();
    	initExpandableLv();
    	initLoadingDialog();
		loadTelChargeBillData();
		
	}
	/**
	 * Misses counted by judgeIfShowViewWithData during one setDataToHisLayoutView pass.
	 */
	private int count;
	// 查询到账单数据，就显示账单相关数据，否则就显示无账单数据
	private void judgeIfExistData(int position,boolean hasHistoryBill) {
		
		// Position 0 hides the bill rows and disables the pay button; position 1 shows them,
		// enables paying and shows the history detail panel. Only when hasHistoryBill is true does
		// position 0 also switch the history page to its no-data panel; any other position changes
		// nothing.
		switch (position) {
			case 0:
				ll_have_bill_line.setVisibility(View.GONE);
				ll_have_bill_line2.setVisibility(View.GONE);
				ll_have_bill.setVisibility(View.GONE);
				ll_no_bill.setVisibility(View.VISIBLE);
				
				btn_pay.setEnabled(false);
				btn_pay.setBackgroundResource(R.drawable.btn_pay_n);
				btn_pay.setTextColor(R.color.font_left);

				if (hasHistoryBill == true) {
					ll_have_data.setVisibility(View.GONE);
					ll_no_data.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				ll_have_bill.setVisibility(View.VISIBLE);
				ll_have_bill_line.setVisibility(View.VISIBLE);
				ll_have_bill_line2.setVisibility(View.VISIBLE);
				ll_no_bill.setVisibility(View.GONE);
				
				btn_pay.setEnabled(true);
				btn_pay.setBackgroundResource(R.drawable.btn_pay_a);
				btn_pay.setTextColor(Color.WHITE);
				
				ll_have_data.setVisibility(View.VISIBLE);
				ll_no_data.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	// 往历史账单界面设置数据
	// 设置有历史账单的情况，判断哪个日期点亮，就将相应的明细在明细栏目上展示
	private void setDataToHisLayoutView() {

		// 服务器返回账单，就获取数据
		if (list_billInfo.size() > 0) {
			// Each month label's number is compared with the bill's month.
			String month1 = tv_month_n1.getText().toString().replace("月", "");
			String month2 = tv_month_n2.getText().toString().replace("月", "");
			String month3 = tv_month_n3.getText().toString().replace("月", "");
			String month4 = tv_month_n4.getText().toString().replace("月", "");
			String month5 = tv_month_n5.getText().toString().replace("月", "");
			String month6 = tv_month_n6.getText().toString().replace("月", "");
			// Reset on every pass, so the no-data panel appears only when every bill in this pass
			// missed the selected month.
			count = 0;
			// With one icon selected, each bill adds either a match or a miss. Example: three
			// bills, none from the selected month, give three misses; count reaches 3, equal to
			// the size, and the no-data panel shows.
			for (int i = 0; i < list_billInfo.size(); i++) {
				// "yearmon" (yyyyMM) gives the month number that each month label shows.
				String mon = month((String) list_billInfo.get(i).get("yearmon"));
				
				MonthCharge mCharge = null;

				// 通过月份判断，哪个日期点亮，就判断服务器哪个时间月份返回有数据
				if (iv_month_n1.isSelected()) {
					judgeIfShowViewWithData(month1, mon, mCharge,i);
					
				}
                if (iv_month_n2.isSelected()) {
                	judgeIfShowViewWithData(month2, mon, mCharge,i);
				}
                if (iv_month_n3.isSelected()) {
                	judgeIfShowViewWithData(month3, mon, mCharge,i);
					
				}
                if (iv_month_n4.isSelected()) {
                	judgeIfShowViewWithData(month4, mon, mCharge,i);
					
				}
                if (iv_month_n5.isSelected()) {
                	judgeIfShowViewWithData(month5, mon, mCharge,i);
					
				}
                if (iv_month_n6.isSelected()) {
                	judgeIfShowViewWithData(month6, mon, mCharge,i);
				}
			}
			// The number on the history page always comes from the first bill, whatever month is
			// selected.
			tv_phoneNum.setText("手机号码："+list_billInfo.get(0).get("callno"));
		} else {
			judgeIfExistData(0,true);
		}
	}
	/**
	 * On a match, shows the detail panel and fills the breakdown from bill i's MonthCharge; the
	 * mCharge argument is overwritten before it is read. If several bills share the selected
	 * month, the last one in list_billInfo stays on screen. On a miss it counts, and once misses
	 * equal the number of bills it switches to the no-data panel.
	 */
	private void judgeIfShowViewWithData(String month, String mon,MonthCharge mCharge,int i) {
		if (month.equals(mon)) {
			ll_have_data.setVisibility(View.VISIBLE);
			ll_no_data.setVisibility(View.GONE);
			
			mCharge = (MonthCharge) list_billInfo.get(i).get("details");// 封装数据,取出想要的一项
				ChangeExpandaleLvList(mCharge);//根据返回的数据填充对应的账单明细
		}else{
			count++;
			Log.d("count", count+"");
			if (count == list_billInfo.size()) {
				ll_have_data.setVisibility(View.GONE);
				ll_no_data.setVisibility(View.VISIBLE);
			}
		}
		
	}

    // 动态变更适配器的数据数据
	private void ChangeExpandaleLvList(MonthCharge mCharge) {
		// 首先移除所有之前的数据
		titles.clear();
		
			// titles is the same list handed to the adapter in initExpandableLv, so clearing and
			// refilling it and then calling notifyDataSetChanged redraws the six rows in this
			// fixed order.
			titles.add(new DetailChargeGItem("月固定费", mCharge.getMon_fixedfee()));
			titles.add(new DetailChargeGItem("语音通话费", mCharge.getVoice_overfee()));
			titles.add(new DetailChargeGItem("上网费", mCharge.getSurf_overfee()));
			titles.add(new DetailChargeGItem("短信费", mCharge.getSms_fee()));
			titles.add(new DetailChargeGItem("其它费用", mCharge.getOther()));
			titles.add(new DetailChargeGItem("优惠", mCharge.getDiscount_amount()));
		
		belAdapter.notifyDataSetChanged();
		
		//月度账单总额
		double sum = Double.valueOf(mCharge.getMon_fixedfee()) + Double.valueOf(mCharge.getVoice_overfee())
		+ Double.valueOf(mCharge.getSurf_overfee()) + Double.valueOf(mCharge.getSms_fee()) 
		+ Double.valueOf(mCharge.getOther())+ Double.valueOf(mCharge.getDiscount_amount());
		
		// Each field is parsed as a double and added, the discount included as sent, so the
		// discount lowers the total only when the server sends it negative. Example: 50 + 10 + 5 +
		// 2 + 0 + (-8) = 59.0, shown as "59.0". A non-numeric field throws NumberFormatException.
		tv_monSumPrice.setText(String.valueOf(sum));
	}

	// 往月付费界面设置数据
	private void setDataToMonLayoutView() {
		// The first row starts at "0.00", so calculateSumPrice has a number to parse even when no
		// bill fills it.
		tv_money_last.setText("0.00");
		if (monfees_real.size() > 0) {// 如果有账单数据就执行,一个月或多个月账单
			// With a single unpaid bill, it fills the first row, blanks the second, and hides and
			// deselects the third radio button.
			if (monfees_real.size() == 1) {// 一个月数据,解析账单数据
				String mon_str = (String) monfees_real.get(0).get("yearmon");
				mon_str = month(mon_str);
				/*
				 * 底部栏账单信息 合计金额
				 */
				String amount1 = (String) monfees_real.get(0).get("amount");
				tv_time_month.setText(mon_str+"月份");
				tv_money_last.setText(amount1);
				tv_time_month2.setText("");
				tv_money_last2.setText("");
				iv_radiobtn3.setSelected(false);
				iv_radiobtn3.setVisibility(View.INVISIBLE);
			} else {// 多个月份数据，需要依次解析
				// With more than two entries in monfees_real, each pass of this loop overwrites
				// the same two rows, and the pass for entries 1 and 0 comes last, so the rows show
				// the two bills getCheckedMonth pays. The rows are filled in crossed order: the
				// first row takes entry i + 1 and the second row takes entry i.
				for (int i = monfees_real.size() - 2; i >= 0; i--) {
					String mon_str = (String) monfees_real.get(i + 1).get("yearmon");
					mon_str = month(mon_str);
					/*
					 * 底部栏账单信息 合计金额
					 */
					String amount1 = (String) monfees_real.get(i + 1).get("amount");
					tv_time_month.setText(mon_str+"月份");
					tv_money_last.setText(amount1);
					
					String mon_str2 = (String) monfees_real.get(i).get("yearmon");
					mon_str2 = month(mon_str2);
					String amount2 = (String) monfees_real.get(i).get("amount");
					tv_time_month2.setText(mon_str2+"月份");
					tv_money_last2.setText(amount2);
					
				}
			}
			// calculateSumPrice reads the amounts back from the rows filled above, so it must run
			// after them.
			calculateSumPrice();
			// The monthly page's number comes from entry 0, the first bill handleListData added.
			tv_telnum.setText(monfees_real.get(0).get("callno")+"");
			
		} else {// 如果历史账单获得了数据，但是没有未支付账单数据
			// No unpaid bills: both branches hide the bill rows, and the flag decides whether the
			// history page also switches to no-data.
			if (list_billInfo.size() > 0) {
				judgeIfExistData(0,true);
			} else {
				judgeIfExistData(0,false);
			}
		}
	}

	// 服务器获取数据，分析，解析
	protected void loadTelChargeBillData() {
		
		showLoadingInside(getString(R.string.loading));
		// The listener is installed before TelChargeGetBill, at the end of this method, sends the
		// request.
		DataGetter.setListener(new DataBackListener() {
	
			@Override
			public void receiveSuccess(final String data) {
				// The lists are parsed on the main thread, where the views read them.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					// Reposting the same data to the handler and returning makes the rest of this
					// method run once, on the main thread.
					handler.post(new Runnable() { public void run() { receiveSuccess(data); } });
					return;
				}
				Log.i("result", "账单信息    " + data);
				// The four lists are cleared before parsing, so nothing from an earlier response
				// survives into this one.
				list_billInfo.clear();
				monfees.clear();
				monfees_real.clear();
				checkList.clear();
				dismissLoadingInside();
				
				// A body of "-2" is handled as a lost connection: message -2 is sent and the parse
				// below is skipped.
				if("-2".equals(data)){
					handler.sendEmptyMessage(-2);
				}
				
				try {
					if(data!=null && !"-2".equals(data)) {
		
						JSONObject js = new JSONObject(data);
						JSONObject jsResult = js.getJSONObject("result");
						// result_code arrives as a string. 0 means bills follow in data, 3 means
						// no bills, and any other code sends no message, so the views stay as they
						// were. A missing field or a non-numeric code throws, and the catch below
						// only prints it.
						int result_code = Integer.valueOf(jsResult.getString("result_code"));
						switch (result_code) {
							case 0: // 请求账单成功
			
								JSONArray jsDataArr = js.getJSONArray("data");
								for (int i = 0; i < jsDataArr.length(); i++) {
									// Every field is read with getString, so a missing one throws
									// JSONException. Parsing then stops with the bills read so far
									// in list_billInfo, and no message is sent.
									JSONObject jsItemData = jsDataArr.getJSONObject(i);
			
									// 封装所有的数据到容器里面
									String billid = jsItemData.getString("billid");
									String callno = jsItemData.getString("callno");
									String yearmon = jsItemData.getString("yearmon");
									String amount = jsItemData.getString("amount");
									JSONObject detail = jsItemData.getJSONObject("detail");
			
									// 账单状态
									String status = jsItemData.getString("status");
			
									// 创建时间、缴费方式、缴费时间
									String create_time = jsItemData.getString("create_time");
									String oper_code = jsItemData.getString("oper_code");
									String pay_time = jsItemData.getString("pay_time");
			
									String mon_fixedfee = detail.getString("mon_fixedfee");
									String voice_overfee = detail.getString("voice_overfee");
									String surf_overfee = detail.getString("surf_overfee");
									String sms_fee = detail.getString("sms_fee");
									String discount_amount = detail.getString("discount_amount");
									String other = detail.getString("other");
									
									MonthCharge mCharge = new MonthCharge(mon_fixedfee,voice_overfee,surf_overfee,
											sms_fee,discount_amount,other); 
			
									// 月账单
									HashMap<String, Object> hm = new HashMap<String, Object>();
									hm.put("billid", billid);
									hm.put("callno", callno);
									hm.put("yearmon", yearmon);
									hm.put("amount", amount);
									hm.put("details", mCharge);//每一个月账单
									hm.put("status", status);//每一个月账单状态
									hm.put("create_time", create_time);
									hm.put("oper_code", oper_code); 
									hm.put("pay_time", pay_time);
									list_billInfo.add(hm);
								}
								Log.d("result", "list_billInfo size = " + list_billInfo.size());
								
								// handleListData must run before message 0 is sent, since the
								// redraw that message triggers reads monfees_real.
								handleListData();
								handler.sendEmptyMessage(0);
			
								break;
							case 3: // 无账单数据
			
								String countnum_str = js.getString("countnum");
								// Only a countnum of "0" makes it read callno from return_addmsg;
								// message 1 is sent either way.
								if ("0".equals(countnum_str)) {
									JSONArray jsAddmsg = js.getJSONArray("return_addmsg");
									for (int i = 0; i < jsAddmsg.length(); i++) {
										JSONObject jsonObject = jsAddmsg.getJSONObject(i);
										callNum = jsonObject.getString("callno");
									}
									Log.d("callNum", "callNum:==>>" + callNum);
								}
			
								handler.sendEmptyMessage(1);
			
								break;
							default:
								break;
						}
					} else {
						// A null body sends message 3, which shows the no-bill and no-data panels.
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		DataGetter.TelChargeGetBill(this);
	}

	/*
	 * 逻辑：获取服务器端返回的账单数据，
	 * 分离出状态值为0（未支付）的账单数据，添加到monfees里面；
	 * 如果不超过两个，全部展示给用户；
	 * 如果超过两个，只选出月份最大的两个月份的账单展示给用户。
	 * */
	protected void handleListData() {
		// Status "0" marks a bill unpaid; bills with any other status stay only in list_billInfo.
		String non_payment = "0";
		int i;
		for (i = 0; i < list_billInfo.size(); i++) {
			HashMap<String, Object> hm = list_billInfo.get(i);
			String status = (String) hm.get("status");
			if (non_payment.equals(status)) {
				monfees.add(hm);
			}
		}

		Log.d("result", "monfees = size:" + monfees.size() + " " + monfees.toString());

		// monfees里面存放的都是未支付的账单数据
		/*
		 * 开始解析未支付的账单，如果账单大于2，按逻辑，我们需要对两个月份进行对比，保证最近两个月的，记录到monfees_real这个集合里
		 */
		int max = 0;
		int max2 = 0;
		// With more than two unpaid bills, only the bills from the latest and the second-latest
		// months are kept. When there are two or fewer, they are all copied over in reverse
		// order. Months are compared by the whole "yearmon" (yyyyMM), year and month together.
		if (monfees.size() > 2) {
			// Example: four unpaid bills with yearmon values Z, Y, Z, X where Z > Y > X. The first
			// pass finds Z, and the second moves both Z bills into monfees_real. The third finds Y
			// among the remaining Y and X, and the fourth appends the Y bill, so monfees_real
			// holds Z, Z, Y and X stays in monfees.
			for (i = 0; i < monfees.size(); i++) {
				String yearmon = (String) monfees.get(i).get("yearmon");
				int mon_int = Integer.valueOf(yearmon);
				max = getLargerInt(max, mon_int);
			}

			for (i = 0; i < monfees.size(); i++) {
				HashMap<String, Object> hm = monfees.get(i);
				String yearmon = (String) hm.get("yearmon");
				int mon_int = Integer.valueOf(yearmon);
				if (max == mon_int) {
					// Removing an item shifts the next item down into slot i, so i steps back to
					// look at it too.
					monfees.remove(i--);
					monfees_real.add(hm);
				}
			}
			// 移除最大的元素，判断第二大的元素
			Log.d("result", "monfees = size:" + monfees.size() + " " + monfees.toString());
			for (i = 0; i < monfees.size(); i++) {
				String yearmon = (String) monfees.get(i).get("yearmon");
				int mon_int = Integer.valueOf(yearmon);
				max2 = getLargerInt(max2, mon_int);
			}

			for (i = 0; i < monfees.size(); i++) {
				HashMap<String, Object> hm = monfees.get(i);
				String yearmon = (String) hm.get("yearmon");
				int mon_int = Integer.valueOf(yearmon);
				// Bills of the second-latest month are appended to monfees_real but also stay in
				// monfees, which is cleared on the next response.
				if (max2 == mon_int) {
					monfees_real.add(hm);
				}
			}

		} else {
			// Example: monfees [a, b] gives monfees_real [b, a], so the first row shows a and the
			// second b.
			for (i = monfees.size() - 1; i >= 0; i--) {
				HashMap<String, Object> hm = monfees.get(i);
				monfees_real.add(hm);
			}
		}
		Log.d("result", "monfees_real = size:" + monfees_real.size() + " " + monfees_real.toString());

	}

	/** The month number of a yyyyMM value, without a leading zero. */
	private static String month(String yearmon) {
		// Characters 4 and 5 hold the month, and parsing drops a leading zero, so a yearmon ending
		// in "03" gives "3". A value shorter than six characters throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		return String.valueOf(Integer.parseInt(yearmon.substring(4, 6)));
	}

	/**
	 * On a tie the first argument is returned; both are the same number, so the choice makes no
	 * difference.
	 */
	private int getLargerInt(int num1, int num2) {
		if (num1 >= num2) {
			return num1;
		} else {
			return num2;
		}
	}

	private void initExpandableLv() {
		// Needs hisLayout from initView and the titles and ctitles lists from initData; titles is
		// the list ChangeExpandaleLvList later refills.
		expandableLv = (ExpandableListView) hisLayout.findViewById(R.id.exlv_group);
		belAdapter = new MyExpandableLvAdapter(titles,ctitles,this);
		expandableLv.setAdapter(belAdapter);
		expandableLv.setOnChildClickListener(this);
		// Feeds the gesture detector for month swipes but returns false, so the list still handles
		// its own taps and scrolling.
		expandableLv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
	}

	private void initData() {
		// These lists are only cleared and refilled later, never reassigned, so they must exist
		// here before the first response or redraw.
		titles = new ArrayList<DetailChargeGItem>();
		ctitles = new ArrayList<String>();
		if (ctitles != null) {
			ctitles.add("基本套餐费");
		}
		list_billInfo = new ArrayList<HashMap<String, Object>>();
		monfees = new ArrayList<HashMap<String, Object>>();
		monfees_real = new ArrayList<HashMap<String, Object>>();
		//获取最近六个月
		 lastSixMonth = TelNumUtil.getLastSixMonth();
	}

	private void initView() {

		// Both pages are inflated without a parent; initViewPager adds them to the pager.
		monLayout = getLayoutInflater().inflate(R.layout.fragment_the_month_fees, null);
		hisLayout = getLayoutInflater().inflate(R.layout.fragment_history_billing, null);
	
		tv_telephone = (TextView) monLayout.findViewById(R.id.tv_telephone);
		// The underlined number is a link: a click opens the service-call dialog instead of
		// dialling at once.
		tv_telephone.setText(Html.fromHtml("<u>12345678</u>"));
		tv_telephone.setOnClickListener(this);

		tv_telephone2 = (TextView) hisLayout.findViewById(R.id.tv_telephone2);
		tv_telephone2.setText(Html.fromHtml("<u>12345678</u>"));
		tv_telephone2.setOnClickListener(this);

		// 手机账号选择，和支付按钮
		btn_pay = (Button) monLayout.findViewById(R.id.btn_pay);
		iv_radiobtn = (ImageView) monLayout.findViewById(R.id.iv_radiobtn);
		iv_radiobtn2 = (ImageView) monLayout.findViewById(R.id.iv_radiobtn2);
		iv_radiobtn3 = (ImageView) monLayout.findViewById(R.id.iv_radiobtn3);
		
		btn_pay.setOnClickListener(this);
		iv_radiobtn2.setOnClickListener(this);
		iv_radiobtn3.setOnClickListener(this);
		iv_radiobtn.setBackgroundResource(R.drawable.radiobtn_sel);
		iv_radiobtn2.setBackgroundResource(R.drawable.radiobtn_sel);
		iv_radiobtn3.setBackgroundResource(R.drawable.radiobtn_sel);
		
		// All three radio buttons start selected, so the first total includes every bill shown.
		iv_radiobtn.setSelected(true);
		iv_radiobtn2.setSelected(true);
		iv_radiobtn3.setSelected(true);
		
		ll_radiobtn = (LinearLayout) monLayout.findViewById(R.id.ll_radiobtn);
		ll_radiobtn2 = (LinearLayout) monLayout.findViewById(R.id.ll_radiobtn2);
		ll_radiobtn3 = (LinearLayout) monLayout.findViewById(R.id.ll_radiobtn3);
		ll_radiobtn2.setOnClickListener(this);
		ll_radiobtn3.setOnClickListener(this);

		// 历史账单的月份按钮
		iv_month_n1 = (ImageView) hisLayout.findViewById(R.id.iv_month_n1);
		iv_month_n2 = (ImageView) hisLayout.findViewById(R.id.iv_month_n2);
		iv_month_n3 = (ImageView) hisLayout.findViewById(R.id.iv_month_n3);
		iv_month_n4 = (ImageView) hisLayout.findViewById(R.id.iv_month_n4);
		iv_month_n5 = (ImageView) hisLayout.findViewById(R.id.iv_month_n5);
		iv_month_n6 = (ImageView) hisLayout.findViewById(R.id.iv_month_n6);
		// Matches currentPager's starting value of 5, so the first fling moves from the sixth
		// icon.
		iv_month_n6.setSelected(true);// 设置初始状态，默认选中n6
		// 设置监听
		iv_month_n1.setOnClickListener(this);
		iv_month_n2.setOnClickListener(this);
		iv_month_n3.setOnClickListener(this);
		iv_month_n4.setOnClickListener(this);
		iv_month_n5.setOnClickListener(this);
		iv_month_n6.setOnClickListener(this);

		// n1 - n6 文本

		tv_month_n1 = (TextView) hisLayout.findViewById(R.id.tv_month_n1);
		tv_month_n2 = (TextView) hisLayout.findViewById(R.id.tv_month_n2);
		tv_month_n3 = (TextView) hisLayout.findViewById(R.id.tv_month_n3);
		tv_month_n4 = (TextView) hisLayout.findViewById(R.id.tv_month_n4);
		tv_month_n5 = (TextView) hisLayout.findViewById(R.id.tv_month_n5);
		tv_month_n6 = (TextView) hisLayout.findViewById(R.id.tv_month_n6);

		// With exactly six months the loop runs once with i = 0: label n1 gets entry 5 and n6 gets
		// entry 0, so the labels show the list in reverse. With more entries, each later pass
		// overwrites and the last six remain. With fewer than six the loop does not run and the
		// labels keep their layout text.
		for (int i = 0; i < lastSixMonth.size()-5; i++) {
			tv_month_n1.setText(month(lastSixMonth.get(i+5)) + "月");
			tv_month_n2.setText(month(lastSixMonth.get(i+4)) + "月");
			tv_month_n3.setText(month(lastSixMonth.get(i+3)) + "月");
			tv_month_n4.setText(month(lastSixMonth.get(i+2)) + "月");
			tv_month_n5.setText(month(lastSixMonth.get(i+1)) + "月");
			tv_month_n6.setText(month(lastSixMonth.get(i)) + "月");
		}
	
		// Receives the month icons and labels, the three radio buttons and this activity; onClick
		// and the fling listener call it to change those selections.
		changeState = new ChangeControlState(iv_month_n1, iv_month_n2, iv_month_n3, iv_month_n4,
				iv_month_n5, iv_month_n6, tv_month_n1, tv_month_n2, tv_month_n3, tv_month_n4,
				tv_month_n5, tv_month_n6, iv_radiobtn,iv_radiobtn2,iv_radiobtn3, this);

		tv_time_month = (TextView) monLayout.findViewById(R.id.tv_time_month); //账单1
		tv_time_month2 = (TextView) monLayout.findViewById(R.id.tv_time_month2);//账单2
		
		tv_money_last = (TextView) monLayout.findViewById(R.id.tv_money_last);//账单1
		tv_money_last2 = (TextView) monLayout.findViewById(R.id.tv_money_last2);//账单2
		
		tv_sum_amount = (TextView) monLayout.findViewById(R.id.tv_sum_amount);
		tv_monSumPrice = (TextView) hisLayout.findViewById(R.id.tv_monSumPrice);

		ll_no_data = (LinearLayout) hisLayout.findViewById(R.id.ll_no_data);
		// Returning true claims the whole touch sequence, so the gesture detector also sees the
		// moves and release that make a fling over this panel.
		ll_no_data.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});

		ll_have_data = (LinearLayout) hisLayout.findViewById(R.id.ll_have_data);
		// Same as ll_no_data, so a swipe over the detail panel also changes month.
		ll_have_data.setOnTouchListener(new View.OnTouchListener() {
			
			@Override	
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		
		ll_no_bill = (LinearLayout) monLayout.findViewById(R.id.ll_no_bill);
		ll_have_bill = (LinearLayout) monLayout.findViewById(R.id.ll_have_bill);
		ll_have_bill_line = (LinearLayout) monLayout.findViewById(R.id.ll_have_bill_line);
		ll_have_bill_line2 = (LinearLayout) monLayout.findViewById(R.id.ll_have_bill_line2);

		
		tv_telnum = (TextView) monLayout.findViewById(R.id.tv_telnum);
		tv_phoneNum = (TextView) hisLayout.findViewById(R.id.tv_phoneNum);	
	}

	private void initHead() {
		// 设置头像栏相关
		iv_personal_logo = (ImageView) monLayout.findViewById(R.id.iv_personal_logo);
		// 初始化ImageLoader
		initImageLoader(getApplicationContext());

		// 配置Imageloader
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.moren_)
				.showImageForEmptyUri(R.drawable.moren_).showImageOnFail(R.drawable.moren_)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20)).build();
		String path = null;
		HashMap<String, String> readDataFromSDcard = EntranceGuardFileUtil.readDataFromSDcard(getApplicationContext());
		path = "http://" + readDataFromSDcard.get(EntranceGuardFileUtil.STAFFPIC);
	}

	public static void initImageLoader(Context context) {
		// Configures the shared ImageLoader singleton: worker threads below normal priority, one
		// size per image in the memory cache, MD5-named disc cache files, and the newest requests
		// served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(config);
	}

	// 对话框初始化
	private void initDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v_service_call = inflater.inflate(R.layout.dialog_service_call, null);

		serviceCallDialog = new CusDialog2.Builder(this)
		.setContentView(v_service_call)
		.setPositiveButton(
				getResources().getString(R.string.confirm),
				getResources().getColor(R.color.blue_color), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The number is read from the dialog's own tv_phonenum when the button is
						// pressed, and dialled only if it is non-empty.
						tv_phonenum = (TextView) v_service_call.findViewById(R.id.tv_phonenum);
						String phone_number = tv_phonenum.getText().toString();
						if (phone_number != null && !phone_number.equals("")) {
							TelNumUtil.call(TelChargeActivity.this, phone_number);
						}
					}
				})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						serviceCallDialog.dismiss();
					}
		}).create();
		// Shown by handler case 5 when a payment result is not "0000"; both buttons only close it.
		cancelTraceDialog = new CusDialog3.Builder(this)
		.setTitle("提示")
		.setMessage("交易取消")
		.setPositiveButton(
				getResources().getString(R.string.confirm),  new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelTraceDialog.dismiss();
						
					}
				})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelTraceDialog.dismiss();
					}
		}).create();
	}

	// 标题栏初始化
	private void initTitleBar() {
		setTitle("话费结算");
		setOnClickBack(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Drawable drawable = getResources().getDrawable(R.drawable.service_call_x);
		// serviceCallDialog is created later in onCreate by initDialog; this listener reads it
		// only when clicked, so that order works.
		setRightBackground(drawable, new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						serviceCallDialog.show();
					}
		});
	}

	/**
	 * viewpager适配器，初始化
	 */
	public void initViewPager() {
		// Page 0 is the monthly page and page 1 the history page; the tab clicks and
		// onPageSelected rely on this order.
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		blue_line = (TextView) findViewById(R.id.blue_line);

		telCharge_vp = (CustomViewPager) findViewById(R.id.mybookrecord_viewpager);
		telCharge_vp.setOnPageChangeListener(this);

		viewList = new ArrayList<View>();

		if (viewList != null) {
			viewList.add(monLayout);
			viewList.add(hisLayout);
		}

		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		telCharge_vp.setAdapter(new TelChargeVpAdapter(viewList));

	}

	/**
	 * Holds the two inflated pages, in the order the pager shows them.
	 */
	private ArrayList<View> viewList;


	// 计算合计金额的变动相对
	private void calculateSumPrice() {
		// Amounts are read back from the row TextViews. With one bill only the second radio button
		// counts. Example: rows 30.5 and 20 with both selected give 50.5, and deselecting the
		// third gives 30.5. The total uses Java's default double text, e.g. "50.5", not two
		// decimals.
		if (monfees_real.size() == 1) {// 处理监测的欠费月份集合，如果只有一条 账单数据
			double sum_amount;
			double price1 = Double.valueOf(tv_money_last.getText().toString());//账单1的金额
			sum_amount = 0;
			if (iv_radiobtn2.isSelected()) {
				sum_amount += price1;
			}
			tv_sum_amount.setText(sum_amount+"");
		}else{
			double sum_amount;
			double price1 = Double.valueOf(tv_money_last.getText().toString());//账单1的金额
			double price2 = Double.valueOf(tv_money_last2.getText().toString());//账单2的金额
		
			sum_amount = 0;
			if (iv_radiobtn2.isSelected()) {
				sum_amount += price1;
			}
			if (iv_radiobtn3.isSelected()) {
				sum_amount += price2;
			}
			tv_sum_amount.setText(sum_amount+"");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//点击左右按钮进行页面切换
			case R.id.tv_left:
				// Switching tabs also reloads the bills; the redraws right after use the lists as
				// they stand, and message 0 redraws once the response is parsed.
				telCharge_vp.setCurrentItem(0,true);	
				loadTelChargeBillData();
				setDataToMonLayoutView();
				setDataToHisLayoutView();
				break;
			case R.id.tv_right:
				telCharge_vp.setCurrentItem(1,true);
				loadTelChargeBillData();
				setDataToMonLayoutView();
				setDataToHisLayoutView();
				break;
			// 切换历史账单的月份
			case R.id.iv_month_n1:
				// changeImageBtn takes the icon index 0-5; currentPager is updated so a later
				// fling moves on from this icon.
				changeState.changeImageBtn(0);
				changeState.changeImageBtnTextColor();
				loadTelChargeBillData();
				setDataToHisLayoutView();			
				currentPager =0;
				break;
			case R.id.iv_month_n2:
				changeState.changeImageBtn(1);
				changeState.changeImageBtnTextColor();
				loadTelChargeBillData();
				setDataToHisLayoutView();
				currentPager =1;
				break;
			case R.id.iv_month_n3:
				changeState.changeImageBtn(2);
				changeState.changeImageBtnTextColor();
				loadTelChargeBillData();
				setDataToHisLayoutView();
				currentPager =2;
				break;
			case R.id.iv_month_n4:
				changeState.changeImageBtn(3);
				changeState.changeImageBtnTextColor();
				loadTelChargeBillData();
				setDataToHisLayoutView();
				currentPager =3;
				break;
			case R.id.iv_month_n5:
				changeState.changeImageBtn(4);
				changeState.changeImageBtnTextColor();
				loadTelChargeBillData();
				setDataToHisLayoutView();
				currentPager =4;
				break;
			case R.id.iv_month_n6:
				changeState.changeImageBtn(5);
				changeState.changeImageBtnTextColor();
				loadTelChargeBillData();
				setDataToHisLayoutView();
				currentPager =5;
				break;
			case R.id.tv_telephone2:
				// 点击出现服务电话的提示信息
				serviceCallDialog.show();
				break;
			case R.id.ll_radiobtn:
				changeState.changeRadioBtn(0);
				// 获取金额信息
				calculateSumPrice();
				break;
			case R.id.iv_radiobtn:
				changeState.changeRadioBtn(0);
				// 获取金额信息
				calculateSumPrice();
				break;
			// The second radio button chooses the first bill.
			case R.id.ll_radiobtn2:
			case R.id.iv_radiobtn2:
				changeState.changeRadioBtn(1);
				calculateSumPrice();
				break;
			// The third radio button stands for the second bill row, which shows monfees_real
			// entry 0.
			case R.id.ll_radiobtn3:
				changeState.changeRadioBtn(2);
				calculateSumPrice();
				break;
			case R.id.iv_radiobtn3:
				changeState.changeRadioBtn(2);
				calculateSumPrice();
				break;
			case R.id.btn_pay:
				
				// Without a network connection only a toast is shown and no order is requested.
				boolean flag = NetWorkUtil.isAvailableNetWork(TelChargeActivity.this);
				if (!flag ) {
					Toast.makeText(this, getString(R.string.toast_lost_connection), Toast.LENGTH_LONG)
					.show();
				} else {
					// 提交订单，需要提交使用的订单，订单选项
					checkList.clear();
					// checkList was emptied just above, so ids from an earlier press are not sent
					// again.
					getCheckedMonth();
					linkToPay();
				}
				break;
			case R.id.tv_telephone:// 客服电话
				// 点击出现服务电话的提示信息
				serviceCallDialog.show();
				break;
	
			default:
				break;
		}
	}

	// 提交欠费月份数据
	private void getCheckedMonth() {
	
		// Maps buttons to entries the same way setDataToMonLayoutView maps rows. With one bill,
		// the second button pays entry 0. With two or more, the second button pays entry 1 (first
		// row) and the third pays entry 0 (second row), so entries past index 1 are never paid
		// here. No unpaid bills leaves checkList empty.
		if (monfees_real.size() > 0) {
			if (monfees_real.size() == 1) {
				if (iv_radiobtn2.isSelected()) {

					String m = (String) monfees_real.get(0).get("billid");
					checkList.add(m);
					
				}
			}else{
				if (iv_radiobtn2.isSelected()) {

					String m = (String) monfees_real.get(1).get("billid");
					checkList.add(m);
					
				}
				if (iv_radiobtn3.isSelected()) {
					
					String m = (String) monfees_real.get(0).get("billid");
					checkList.add(m);
					
				}
			}
		}
	
	}

	// 提交订单，带上勾选的欠费月份账单
	private void linkToPay() {
		// Shows loading, installs a listener for the order response, then sends the chosen ids.
		showLoadingInside(getString(R.string.loading));
		DataGetter.setListener(new DataBackListener() {
			
			@Override
			public void receiveSuccess(String data) {
				Log.i("result", "支付帐单申请 " + data);
				dismissLoadingInside();
				// Only flag "000" leads to payment; any other flag, or a "-2" body, just closes
				// the loading dialog, and a JSON error is only printed.
				if(!"-2".equals(data)){
					try {
						JSONObject result = new JSONObject(data);
						String flag = result.getString("flag");
						
						if (flag.equals("000")) {
							//请求成功
							JSONObject datas = result.getJSONObject("data");
			
							String oid_partner = datas.getString("oid_partner");
							String sign_type = datas.getString("sign_type");
							String sign = datas.getString("sign");
							String busi_partner = datas.getString("busi_partner");
							String no_order = datas.getString("no_order");
							String dt_order = datas.getString("dt_order");
							String name_goods = datas.getString("name_goods");
							String info_order = datas.getString("info_order");
							String money_order = datas.getString("money_order");
							String notify_url = datas.getString("notify_url");
							String valid_order = datas.getString("valid_order");
							String risk_item = datas.getString("risk_item");
							String user_id = datas.getString("user_id");
			
							PayInfor infor =new PayInfor(oid_partner, sign_type, sign,
									busi_partner, no_order, dt_order, name_goods, 
									info_order, money_order, notify_url,valid_order,
									risk_item,user_id);
							
							// The order goes to the handler as message 4, which starts
							// MobileSecurePayer on the main thread.
							handler.sendMessage(Message.obtain(handler, 4,infor));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// Ids are sent as ints, so an id that is not a decimal integer throws
		// NumberFormatException here, after the listener is installed. An empty checkList sends an
		// empty array.
		int[] intArray  = new int[checkList.size()];
		for (int i = 0; i < checkList.size(); i++) {
		      intArray[i] = Integer.parseInt(checkList.get(i));
		}
		DataGetter.PayBillsApply(this,intArray , "L");
	}
	
	/**
	 * Index 0-5 of the selected month icon, kept in step by the month clicks and the fling
	 * listener; it starts at 5 to match iv_month_n6.
	 */
	private int currentPager = 5;
	@Override
	public void onPageScrollStateChanged(int state) {
	
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
	}

	@Override
	public void onPageSelected(int position) {
		// Colours the tab of the shown page blue and slides the indicator line under it.
		switch (position) {
			case 0:
				whichPage = 0;
				tv_left.setTextColor(getResources().getColor(R.color.blue_color));
				tv_right.setTextColor(getResources().getColor(R.color.font_left));
				animactionBlue(1);
				break;
			case 1:
				whichPage = 1;
				tv_left.setTextColor(getResources().getColor(R.color.font_left));
				tv_right.setTextColor(getResources().getColor(R.color.blue_color));
				animactionBlue(2);
				break;
	
			default:
				break;
		}
	}

	/*
	 * 底部蓝色指示线条的动画，direction，1代表向左移，2代表向右移
	 */
	public void animactionBlue(final int direction) {
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
	
		// Animates translationX between the two tabs' x positions over 400 ms; any other direction
		// does nothing.
		switch (direction) {
			case 1:
				// 从tv_right的位置平移到tv_left的位置
				ObjectAnimator.ofFloat(blue_line, "translationX", tv_right.getX(), tv_left.getX())
						.setDuration(400).start();
				break;
			case 2:
				// 从tv_left的位置平移到tv_right的位置
				ObjectAnimator.ofFloat(blue_line, "translationX", tv_left.getX(), tv_right.getX())
						.setDuration(400).start();
				break;
	
			default:
				break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long click unconsumed.
		Log.d(tag, "********onItemLongClick()***********"+position+":"+id);
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		// Only logs; returning false leaves the child click unhandled.
		Log.d(tag, "********onChildClick()***********"+groupPosition+":"+childPosition+":"+id);
		return false;
	}

	/**
	 * 获取action的名称
	 * 
	 * @param action
	 * @return
	 */
	private String getActionName(int action) {
		// Labels the action in the fling log; actions other than down, up and move give "".
		String name = "";
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			name = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			name = "ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			name = "ACTION_MOVE";
			break;
		default:
			break;
		}
		return name;
		}

		/**
		 * 处理滑动的类，左右滑动切换历史账单月份
		 * 
		 */
		public class MyOnGestureListener2 extends GestureDetector.SimpleOnGestureListener {
		
			/**
			 * Horizontal travel in pixels that a fling must exceed to change month.
			 */
			private int minDistance = 150;// 防误触件距
			/**
			 * Minimum horizontal speed; GestureDetector reports velocity in pixels per second.
			 */
			private int minVelocity = 10;// 灵敏度
			private TelChargeActivity context;

			public MyOnGestureListener2(TelChargeActivity activity) {
				context = activity;
			}
	
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling leftwards by more than 150 px moves to the next icon, up to index 5, and
				// a rightwards one moves back, down to 0. Example: at index 4 a left fling selects
				// index 5 and reloads; another left fling leaves it at 5 with no reload.
				Log.i(this.getClass().getName(), "onFling-----" + getActionName(e2.getAction()) + ",("+ e1.getX() + "," + e1.getY() + ") ,("+ e2.getX() + "," + e2.getY() + ")");
		 // 向左边滑
				if (e1.getX() - e2.getX() > minDistance && Math.abs(velocityX) > minVelocity) {
					if(currentPager<5){
						currentPager++;
						changeState.changeImageBtn(currentPager);
						changeState.changeImageBtnTextColor();
						loadTelChargeBillData();
						setDataToHisLayoutView();
					}else{
						currentPager = 5;
					}
				} else if (e2.getX() - e1.getX() > minDistance	&& Math.abs(velocityX) > minVelocity) {// 向右边滑
					if (currentPager>0) {
						currentPager--;
						changeState.changeImageBtn(currentPager);
						changeState.changeImageBtnTextColor();
						loadTelChargeBillData();
						setDataToHisLayoutView();
					}else{
						currentPager = 0;
					}
				}
		
				if (e1.getY() - e2.getY() > 20 && Math.abs(velocityY) > 10) {// 向上边滑
				} else if (e2.getY() - e1.getY() > 20 && Math.abs(velocityY) > 10) {// 向下边滑
				}
		
				// Returning false does not report the fling as handled.
				return false;
			}
		}
}
