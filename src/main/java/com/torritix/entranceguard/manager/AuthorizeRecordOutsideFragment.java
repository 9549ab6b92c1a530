/*
 * Lists authorization records fetched through DataGetter for a start and final time, taken from
 * the fragment arguments or from setArgumentsInfo, and shows two status tallies above the list.
 * Every load goes through addOutsideData, which clears the list, registers a DataBackListener and
 * then issues the request. The listener parses the JSON reply into AuthRecord items and status
 * counts, then sends a message code to outsideHandler, which updates the counters, the empty-state
 * text, the toasts and the loading dialog. The inflated view is cached, so a recreated view reuses
 * the same list, adapter and listeners. Tapping a row requests that order's details and opens
 * AuthorizeConfirmActicity with the reply.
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

public class AuthorizeRecordOutsideFragment extends Fragment {
    AuthorizeRecordAdapter adapterOutside;
    View authorizerecord_outside;
    private View contentView;
    Context contextOutside;
    /**
     * Query range end, paired with starttime; both are passed to the record request in
     * addOutsideData.
     */
    private String finaltime;
    /**
     * Backing list of adapterOutside: emptied at the start of each load, refilled from the reply,
     * and read at position - 1 when a row is clicked.
     */
    List<AuthRecord> listOutside;
    ListViewPullDown listview_authorizerecord;
    private ProgressDialog loadingDialog;
    
    private String starttime;
    /**
     * Saved copy of the last range given, so onStart can restore starttime and finaltime before it
     * reloads.
     */
    String tepFinalTime;
    String tepStartTime;
    private TextView tvMsg;
    TextView tv_no_info;
    TextView tv_times_a;
    TextView tv_times_b;
    /**
     * Tallies built up while parsing each reply; au_times_by and au_times_wait are set back to
     * zero before every reload (pull-down refresh, onStart, setArgumentsInfo).
     */
    int au_times_by = 0;//已授权次数
	int au_times_no = 0;//过期次数
	int au_times_wait = 0;//待授权次数
    
    /**
     * Message codes: 0 shows the loading dialog with msg.obj as its text, 1 dismisses it, 2 and 6
     * show error toasts, 3 shows the empty-state text, 4 shows a network error toast, and 5 shows
     * the filled list.
     */
    private Handler outsideHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Code 0 is only sent by showLoading, which always puts the text in msg.obj.
                    String text = msg.obj.toString();
                    tvMsg.setText(text);
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    // The custom layout is set after show() because a ProgressDialog installs its
                    // own layout when it is first shown, which would otherwise replace
                    // contentView.
                    loadingDialog.setContentView(contentView);
                    break;
                case 1:
                    loadingDialog.dismiss();
                    break;
                case 2:
                    Toast.makeText(getActivity(), "蓝牙收发数据出错", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // Code 3 means the server reported no records: the placeholder text is shown
                    // and the adapter redraws the list that was just cleared.
                    tv_no_info.setVisibility(View.VISIBLE);
			tv_no_info.setText("本月没有外部授权记录");
			tv_times_a.setText(String.valueOf(au_times_by));
			tv_times_b.setText(String.valueOf(au_times_wait));
			adapterOutside.notifyDataSetChanged();
                    break;
                case 4:
					tv_times_a.setText(String.valueOf(au_times_by));
					tv_times_b.setText(String.valueOf(au_times_wait));
					Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
					break;
                case 5:
					tv_no_info.setVisibility(View.GONE);
					tv_times_a.setText(String.valueOf(au_times_by));
					tv_times_b.setText(String.valueOf(au_times_wait));
					adapterOutside.notifyDataSetChanged();
					listview_authorizerecord.onRefreshComplete();
					break;
                case 6:
                    Toast.makeText(getActivity(), "无查询权限", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            // Runs after every code, including codes the switch ignores, so the pull-down header
            // stops its refresh state whatever the outcome.
            listview_authorizerecord.onRefreshComplete();
        }
    };

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once; later calls detach the cached view from its old parent
        // and return it, keeping the list, adapter and listeners.
        if (authorizerecord_outside == null) {
            contextOutside = getActivity();
            listOutside = new ArrayList();
            authorizerecord_outside = LayoutInflater.from(contextOutside).inflate(R.layout.fragment_authorizerecord, null);
            tv_no_info = (TextView) authorizerecord_outside.findViewById(R.id.tv_no_info);
            tv_times_a = (TextView) authorizerecord_outside.findViewById(R.id.tv_times_a);
            tv_times_b = (TextView) authorizerecord_outside.findViewById(R.id.tv_times_b);
            tv_times_a.setText(String.valueOf(au_times_by));
            tv_times_b.setText(String.valueOf(au_times_wait));
            listview_authorizerecord = (ListViewPullDown) authorizerecord_outside.findViewById(R.id.listview_authorizerecord);
            adapterOutside = new AuthorizeRecordAdapter(contextOutside, listOutside);
            listview_authorizerecord.setAdapter(adapterOutside);
            // Pull-down refresh zeroes the two shown tallies first, so the new reply's counts do
            // not add onto the previous load's.
            listview_authorizerecord.setonRefreshListener(new ListViewPullDown.OnRefreshListener() {
                public void onRefresh() {
                    au_times_by = 0;
        		    au_times_wait = 0;
                    addOutsideData();
                }
            });

            listview_authorizerecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The record index is taken as position - 1, so the row at position 1 maps to
                // listOutside.get(0).
                public void onItemClick(AdapterView adapterView, View view, final int position, long id) {
                    showLoading("正在查询预约信息");

                    // The listener is registered before the request below is issued, so the
                    // order-info reply is delivered here.
                    DataGetter.setListener(new DataBackListener() {

                        @Override
                        public void receiveSuccess(String data) {
                            dismissLoading();
                            // A reply of "-2" sends code 4, the network error toast; any other
                            // reply is passed on unparsed as the "data" extra.
                            if ("-2".equals(data)) {

                                outsideHandler.sendEmptyMessage(4);

                            } else {
                                Intent intent = new Intent(getActivity(), AuthorizeConfirmActicity.class);
                                intent.putExtra("orderid", listOutside.get(position - 1).orderid);
                                intent.putExtra("data", data);
                                startActivity(intent);

                            }
                        }
                    });

                    DataGetter.OrdergetOrderInfoByid(getActivity(), listOutside.get(position - 1).orderid);
                }
            });
            // The fragment must be created with arguments that hold "starttime" and "finaltime",
            // or getArguments() returns null here.
            starttime = getArguments().getString("starttime");
            finaltime = getArguments().getString("finaltime");
            tepStartTime = starttime;
            tepFinalTime = finaltime;
            // The dialog must be built before showLoading, because handler code 0 uses
            // loadingDialog, tvMsg and contentView.
            initLoadingDialog();
            showLoading(getString(R.string.loading));
            addOutsideData();
        } else {
            // Only the cached view leaves its old parent, if it still has one.
            if (authorizerecord_outside.getParent() != null) {
                ((ViewGroup) authorizerecord_outside.getParent()).removeView(authorizerecord_outside);
            }
        }
        return authorizerecord_outside;
    }

    /**
     * Each start reloads the saved range with fresh tallies, so on first creation this load
     * follows the one onCreateView already started.
     */
    public void onStart() {
		super.onStart();
		showLoading(getString(R.string.loading));
		au_times_by = 0;
	    au_times_wait = 0;
		starttime = tepStartTime;
		finaltime = tepFinalTime;
		addOutsideData();
		
		
	}

    /**
     * Builds the loading dialog from cusprogress_dialog with its title and divider hidden; the
     * back key cancels it but a touch outside does not.
     */
    private void initLoadingDialog() {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.cusprogress_dialog, null);
        LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
        tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
        ((ImageView) contentView.findViewById(R.id.iv_titleDivider)).setVisibility(View.GONE);
        layoutTitle.setVisibility(View.GONE);
        tvMsg.setText("请稍后");
        loadingDialog = new ProgressDialog(getActivity(), R.style.cus_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal calls DataGetter.interrupt, including the dismissLoading sent
                // after a reply has arrived.
                DataGetter.interrupt();
            }
        });
    }

    /**
     * Goes through the handler so the dialog is only touched where outsideHandler runs, even when
     * this is called from a listener callback.
     */
    private void showLoading(String text) {
        outsideHandler.sendMessage(Message.obtain(outsideHandler, 0, text));
    }

    private void dismissLoading() {
        outsideHandler.sendEmptyMessage(1);
    }

    /**
     * Each load runs clear, listener, request in that order; setting the listener after the
     * request could let the reply reach an earlier listener.
     */
    public void addOutsideData() {

        // The list is emptied and redrawn at once so old rows disappear while the new request is
        // pending.
        listOutside.clear();
        adapterOutside.notifyDataSetChanged();
        DataGetter.setListener(new DataBackListener() {

            @Override
            public void receiveSuccess(final String data) {
                // The list is filled on the main thread, where the list view reads it.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Re-runs this same method on outsideHandler; on that pass the looper check
                    // succeeds, so it recurses only once.
                    outsideHandler.post(new Runnable() { public void run() { receiveSuccess(data); } });
                    return;
                }
                Log.i("result", "授权外部记录   " + data);
                // Cleared again on the main thread so a reply never adds onto rows left from
                // another load.
                listOutside.clear();
                dismissLoading();
                try {
                    JSONObject js = new JSONObject(data);
                    // Outcome by result_code: 0 with records sends 5, 0 with countnum 0 sends
                    // nothing, 3 sends 3, 4 sends 7 (only the refresh completion runs), 6 sends 6,
                    // any other sends 4; a parse error also sends 4.
                    int result_code = js.getJSONObject("result").getInt("result_code");
                    switch (result_code) {
                        case 0:
                            int countnum = js.getInt("countnum");
                            if (countnum > 0) {
                                JSONArray jsDATA = js.getJSONArray("data");
                                // Reads countnum entries; for example, countnum 2 with statuses
                                // "1" and "3" adds one to au_times_by and one to au_times_wait,
                                // and a non-numeric status throws and ends in code 4.
                                for (int i = 0; i < countnum; i++) {
                                    JSONObject jsItemData = jsDATA.getJSONObject(i);
                                    String ordername = jsItemData.getString("ordername");
                                    String status = jsItemData.getString("status");
                                    String date = jsItemData.getString("date");
                                    String time = jsItemData.getString("time");
                                    String destination = jsItemData.getString("destination");
                                    String orderid = jsItemData.getString("orderid");
                                    switch (Integer.parseInt(status)) {
								case 1:
									au_times_by++;// 已授权
									break;
								case 2:// 过期
									au_times_no++;
									break;
								case 3:// 待授权
									au_times_wait++;
									break;
								default:
									break;
								}
                                    // Note the constructor's order: orderid, ordername, status,
                                    // date, destination, time, which differs from the order the
                                    // fields are read in.
                                    listOutside.add(new AuthRecord(orderid, ordername, status, date, destination, time));
                                }
                                // Sent only after every item is added, so the handler redraws the
                                // full list and final tallies at once.
                                outsideHandler.sendEmptyMessage(5);
                                break;
                            }
                            break;
                        case 3:
                            Log.i("result", "没有授权记录");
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
                // The dialog is dismissed once more after parsing, on both the success and the
                // error path.
                dismissLoading();
            }
        });
        // Issued after the listener is set so the reply reaches the listener above.
        DataGetter.OrdergetImpowerRecordN(contextOutside, "2", starttime, finaltime, "0", "10");
    }

    /**
     * Updates both the current and the saved range, so a later onStart reloads the same range; it
     * needs onCreateView to have run, since addOutsideData uses adapterOutside.
     */
    public void setArgumentsInfo(String starttime, String finaltime) {
        tepStartTime = starttime;
        tepFinalTime = finaltime;
        this.starttime = starttime;
        this.finaltime = finaltime;
        showLoading(getString(R.string.loading));
        au_times_by = 0;
	    au_times_wait = 0;
        addOutsideData();
    }
}
