/*
 * Loads authorization records for a start and end time through DataGetter, turns the JSON reply
 * into AuthRecord rows and two status counts, and shows them in a pull-down list. Every load path
 * (first view creation, onStart, setArgumentsInfo and pull-to-refresh) resets the counts and then
 * calls addInsideData. addInsideData registers a reply callback and only then sends the request.
 * Screen changes are made through aHandler messages, so the reply callback only has to send an
 * outcome code. Tapping a row fetches that order's details and opens a confirmation screen with
 * them.
 */
package com.torritix.entranceguard.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.AuthRecord;
import com.torritix.entranceguard.adapter.AuthorizeRecordAdapter;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.view.ListViewPullDown;
import com.zalrera.notification.AuthorizeConfirmActicity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @file   AuthorizeRecordInsideFragment.java
 * @brief  授权记录内部车位Fragment
 **/

public class AuthorizeRecordInsideFragment extends Fragment{
	Context contextInsede;
	View authorizerecord_inside;// 授权记录 内部车位View
	TextView tv_no_info;
	TextView tv_times_a;
	TextView tv_times_b;
	ListViewPullDown listview_authorizerecord;// 授权记录 内部车位 listview
	AuthorizeRecordAdapter adapterInsede;
	/**
	 * This list is shared with the adapter and is refilled in place by addInsideData, so
	 * notifyDataSetChanged is enough to redraw the rows.
	 */
	List<AuthRecord> listInside;// 内部车位车位授权记录数据类 链表
	
	private ProgressDialog loadingDialog;
	/**
	 * These are the message codes handled by aHandler. Each load outcome maps to one of them.
	 */
	private static final int LOADING_SHOW = 0;
	private static final int LOADING_DISMISS = 1;
	private static final int DATA_ERROR = 2;
	private static final int INSIDE_SHUJUKONG = 3;
	private static final int NETWORK_EXCEPTION = 4;
	private static final int UPDATE_INSIDE_DATA = 5;
	private static final int QUANXIAN_WRONG = 6;
	
	private TextView tvMsg;
	private View contentView;
	/**
	 * starttime and finaltime are the range sent with each request. tepStartTime and tepFinalTime
	 * keep the latest requested range so onStart can restore it.
	 */
	private String starttime;
	private String finaltime;
	
	String tepStartTime;
	String tepFinalTime;
	
	/**
	 * The counts are zeroed before each load and only grow while a reply is parsed, so they
	 * describe the last reply.
	 */
	int au_times_by=0;	//正常授权
	int au_times_no=0;	//云已过期
	int au_times_wait=0;	//等待外联失败
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is built only once and kept in a field. Later calls detach it and return it, so
		// the list and its data are kept when the fragment's view is recreated.
		if (null == authorizerecord_inside) {
			contextInsede = getActivity();
			listInside = new ArrayList<AuthRecord>();
			authorizerecord_inside = LayoutInflater.from(contextInsede).inflate(R.layout.fragment_authorizerecord, null);
			tv_no_info = (TextView) authorizerecord_inside.findViewById(R.id.tv_no_info);
			tv_times_a = (TextView) authorizerecord_inside.findViewById(R.id.tv_times_a);
			tv_times_b = (TextView) authorizerecord_inside.findViewById(R.id.tv_times_b);
			tv_times_a.setText(String.valueOf(au_times_by));
			tv_times_b.setText(String.valueOf(au_times_no));
			listview_authorizerecord = (ListViewPullDown) authorizerecord_inside.findViewById(R.id.listview_authorizerecord);
			adapterInsede = new AuthorizeRecordAdapter(contextInsede, listInside);
			listview_authorizerecord.setAdapter(adapterInsede);
			listview_authorizerecord.setonRefreshListener(new ListViewPullDown.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh resets the counts but does not show the loading dialog.
					au_times_by=0;
					au_times_no=0;
					addInsideData();
				}
			});
			listview_authorizerecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					showLoading("正在查询预约信息");
					DataGetter.setListener(new DataBackListener(){

						@Override
						public void receiveSuccess(String result) {
							dismissLoading();
							// A reply of "-2" is treated as a network failure. Any other reply is
							// passed unchanged to the next screen as the "data" extra.
							if("-2".equals(result)){
								aHandler.sendEmptyMessage(NETWORK_EXCEPTION);
							}else{
								Intent intent=new Intent(getActivity(), AuthorizeConfirmActicity.class);
								intent.putExtra("data", result);
								// The click position is shifted down by one before indexing, so
								// the row at position 1 opens listInside.get(0).
								intent.putExtra("orderid", listInside.get(position-1).orderid);
								startActivity(intent);
							}
						}
					});
					
					DataGetter.OrdergetOrderInfoByid(getActivity(), listInside.get(position - 1).orderid);
				}
			});
			
			// The fragment must have arguments set before it is shown, because getArguments()
			// returns null otherwise. A missing key leaves that end of the range null.
			starttime=getArguments().getString("starttime");
			finaltime=getArguments().getString("finaltime");
			tepStartTime=starttime;
			tepFinalTime=finaltime;
			// This builds loadingDialog and tvMsg, which the LOADING_SHOW handler uses. It has to
			// run before the first such message is handled.
			initLoadingDialog();
			showLoading(getString(R.string.loading));
			addInsideData();
		} else {
			ViewGroup viewParent = (ViewGroup) authorizerecord_inside.getParent();
			// Only the cached view leaves its old parent, if it still has one.
			if (viewParent != null) {
				viewParent.removeView(authorizerecord_inside);
			}
		}
		return authorizerecord_inside;
	}
	
	/**
	 * Reloads on every start using the saved range, so the range last given through
	 * setArgumentsInfo is kept and not reset to the original arguments.
	 */
	public void onStart() {
		 super.onStart();
		 showLoading(getString(R.string.loading));
		au_times_by=0;
		au_times_no=0;
		starttime=tepStartTime;
		finaltime=tepFinalTime;
		addInsideData();
	};
	
       /**
        * Stores the new range where onStart will find it, then reloads at once with it.
        */
       public void setArgumentsInfo(String startTime,String finlTime){
    	tepStartTime=startTime;
 		tepFinalTime=finlTime;
 		showLoading(getString(R.string.loading));
		au_times_by=0;
		au_times_no=0;
		starttime=tepStartTime;
		finaltime=tepFinalTime;
    	addInsideData();
    }
	
	private void initLoadingDialog() {
		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		tvMsg.setText("请稍后");
		loadingDialog = new ProgressDialog(getActivity(), R.style.cus_dialog);
		// Back can cancel the dialog but a touch outside cannot. Cancelling still dismisses it,
		// which fires the listener below.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every dismissal calls interrupt, including the one sent after a reply arrives.
				DataGetter.interrupt();
			}
		});
	}
	
	private void showLoading(String str) {
		// Only a message is posted here, so this can be called from any thread. The text travels
		// as msg.obj.
		aHandler.sendMessage(Message.obtain(aHandler, LOADING_SHOW, str));
	}
	
	private void dismissLoading() {
		aHandler.sendEmptyMessage(LOADING_DISMISS);
	}
	
	/**
	 * A Handler built with no arguments is tied to the looper of the thread that creates the
	 * fragment.
	 */
	private Handler aHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_EXCEPTION:
				Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case DATA_ERROR:
				Toast.makeText(getActivity(), "蓝牙收发数据出错", Toast.LENGTH_LONG).show();
				break;
			case LOADING_SHOW:
				String msgText = msg.obj.toString();
				tvMsg.setText(msgText);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				// The custom layout is set after show() so it replaces the content the
				// ProgressDialog installs when it is first shown.
				loadingDialog.setContentView(contentView);
				break;
			case LOADING_DISMISS:
				loadingDialog.dismiss();
				break;
			case INSIDE_SHUJUKONG:
				// The list was already cleared before this message was sent, so the notify call
				// empties the rows behind the message.
				tv_no_info.setVisibility(View.VISIBLE);
				tv_no_info.setText("本月没有内部授权记录");
				tv_times_a.setText(String.valueOf(au_times_by));
				tv_times_b.setText(String.valueOf(au_times_no));
				adapterInsede.notifyDataSetChanged();
				break;
			case QUANXIAN_WRONG:
				Toast.makeText(getActivity(), "无查询权限", Toast.LENGTH_LONG).show();
				break;
			case UPDATE_INSIDE_DATA:
				tv_no_info.setVisibility(View.GONE);
				tv_times_a.setText(String.valueOf(au_times_by));
				tv_times_b.setText(String.valueOf(au_times_no));
				adapterInsede.notifyDataSetChanged();
				listview_authorizerecord.onRefreshComplete();
				break;
			}
			// The refresh indicator is stopped after every message, whatever its code.
			listview_authorizerecord.onRefreshComplete();
		}

	};

	public void addInsideData() {
		// The listener is set before the request that it is meant to receive.
		DataGetter.setListener(new DataBackListener() {
			@Override
			public void receiveSuccess(final String result) {
				// The list is filled on the main thread, where the list view reads it.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					aHandler.post(new Runnable() { public void run() { receiveSuccess(result); } });
					return;
				}
				Log.i("result", "授权内部记录   " + result);
				dismissLoading();
				// A null or empty reply only dismisses the dialog. The list and counts stay as
				// they were.
				if (result != null && !"".equals(result)) {
					listInside.clear();
					try {
						JSONObject js = new JSONObject(result);
						int result_code = js.getJSONObject("result").getInt("result_code");
						// Only codes 0, 3 and 6 lead to a message. Any other code just leaves the
						// list cleared.
						switch (result_code) {
						case 0:
							// countnum, not the array length, sets how many items are read. If it
							// is larger than the array, getJSONObject throws, which is caught
							// below. If countnum is 0, no update message is sent.
							int countnum = js.getInt("countnum");
							if (countnum > 0) {
								JSONArray jsDATA = js.getJSONArray("data");
								for (int index = 0; index < countnum; index++) {
									JSONObject jsItemData = jsDATA.getJSONObject(index);
									String ordername = jsItemData.getString("ordername");
									String status = jsItemData.getString("status");
									// Status 1 counts as normal, and 2 or 3 count as expired. For
									// example, statuses "1", "3", "2" give by=1 and no=2. Any
									// other status is listed but counted in neither. A status that
									// is not numeric throws.
									switch (Integer.parseInt(status)) {
									case 1:
										au_times_by=au_times_by+1;//正常授权
										break;
									case 2:
										au_times_no=au_times_no+1;//授权过期
										break;
									case 3:
										au_times_no=au_times_no+1;//授权过期
										break;
									default:
										break;
									}
									String date = jsItemData.getString("date");
									String destination = jsItemData.getString("destination");
									String orderid = jsItemData.getString("orderid");
									String time = jsItemData.getString("time");
									listInside.add(new AuthRecord(orderid, ordername, status, date, destination, time));
								}
								aHandler.sendEmptyMessage(UPDATE_INSIDE_DATA);
							}
							break;
						case 3:// 授权记录授权库为空.
							aHandler.sendEmptyMessage(INSIDE_SHUJUKONG);
							break;
						case 6:
							aHandler.sendEmptyMessage(QUANXIAN_WRONG);
							break;
						}

					} catch (Exception e) {
						e.printStackTrace();
						aHandler.sendEmptyMessage(NETWORK_EXCEPTION);
					}
				}
			}
		});
		// Requests records for the current starttime and finaltime range. The reply comes back
		// through the listener set above.
		DataGetter.OrdergetImpowerRecordN(contextInsede, "1", starttime, finaltime, "0","100");
	}
}
