/*
 * Shows a list of departments fetched from the server and opens a detail screen for the tapped
 * one. onCreateView builds the list view, its adapter and a progress dialog once, then setDataView
 * registers a callback with DataGetter and starts the request. The callback runs its work on the
 * handler's thread, appends rows to the shared list and sends what 0 to handler to refresh the
 * adapter. The loading dialog is shown and dismissed through dialogHandler messages, and any
 * dismissal calls DataGetter.interrupt. onDetach drops queued messages from both handlers.
 */
package com.torritix.entranceguard.attendance;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentAttendanceFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView              listview_depart;
    Context               context;
    View                  viewDep;
    SimpleAdapter         adapter;
    /**
     * Rows backing the adapter, each map holding "departid" and "departname"; filled by the
     * setDataView callback and read by position in onItemClick.
     */
    List<HashMap<String, String>> list_departmentattendance= null;
    List<HashMap<String, String>> list_departmentaInfo= null;
    //弹出框
    private ProgressDialog loadingDialog;
    private View           contentView;
    private TextView       tvMsg;
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached, so the adapter, dialog and request are set up only on first
        // creation; on later calls all children of the old parent are removed so the cached view
        // can be returned again.
        if(viewDep == null){
            context = getActivity();
            viewDep = LayoutInflater.from(context).inflate(R.layout.fragment_departmentattendance, container, false);
            
            listview_depart = (ListView)viewDep.findViewById(R.id.listview_depart);
            listview_depart.setOnItemClickListener(this);
            
            list_departmentattendance= new ArrayList<>();
            // The adapter keeps a reference to this list and maps the "departname" key to tv_left
            // in each row, so rows added later appear after notifyDataSetChanged.
            adapter = new SimpleAdapter(context,list_departmentattendance,R.layout.view_right_next_image, 
                    new String[]{"departname"}, new int[]{R.id.tv_left});
            listview_depart.setAdapter(adapter);
            
            // The dialog is built before setDataView because the message posted by showLoading
            // reads tvMsg and loadingDialog.
            initLoadingDialog();
            setDataView();
            
        }else{
            ViewGroup viewParent = (ViewGroup)viewDep.getParent();
            if(viewParent != null){
                viewParent.removeAllViews();
            }
        }
        return viewDep;
    }
    public void setDataView(){
        this.showLoading(getString(R.string.loading));
        // The listener is set on DataGetter before the request below starts, so the response
        // reaches this callback.
        DataGetter.setListener(new DataBackListener() {
            @Override
            public void receiveSuccess(final String data) {
                // The list is filled on the main thread, where the list view reads it.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Calls itself again through handler and returns, so the parsing and list
                    // changes below only run on that handler's looper.
                    handler.post(new Runnable() { public void run() { receiveSuccess(data); } });
                    return;
                }
                // Dismissing before parsing closes the dialog even when the result is not OK or
                // parsing throws.
                dismissLoading();
                
                try{
                    JSONObject js = new JSONObject(data);
                    String result = js.getJSONObject("result").getString("result_memo");
                    // Rows are added only when result_memo is "OK" and countnum is above 0; for
                    // example countnum 2 with two data entries adds two rows and one refresh,
                    // while any other case or an exception, which is swallowed, leaves the list
                    // and view unchanged.
                    if(result.equals("OK")){
                        int countnum = js.getInt("countnum");
                        if(countnum > 0){
                            JSONArray ja = js.getJSONArray("data");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jsData = ja.getJSONObject(i);
                                HashMap<String, String> hm = new HashMap<String, String>();
                                hm.put("departid",jsData.getString("departid"));
                                hm.put("departname",jsData.getString("departname"));
                                
                                // Rows are appended without clearing, so another call to
                                // setDataView adds its rows after the existing ones.
                                list_departmentattendance.add(hm);
                            }
                            // The refresh is posted to the handler with what 0.
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                }catch (Exception e) {}
            }
        });
        DataGetter.departmentgetDepartmentInfoN(context);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the list directly because the adapter is built on this same list.
        String departid = list_departmentattendance.get(position).get("departid");
        Intent intentDetails = new Intent();  
        String departmentName=list_departmentattendance.get(position).get("departname");
        // The name and id are passed to DepartmentDetails under these extra keys.
        intentDetails.putExtra("departmentName", departmentName);
        intentDetails.putExtra("departmentId", departid);
        intentDetails.setClass(context, DepartmentDetails.class);
        startActivity(intentDetails);
    }
    
    
    
    /*************************   跳转对话框  加载数据进度  *************************/
    
    private void initLoadingDialog() {
        // Inflated without a parent; the same view is set as the dialog content each time a show
        // message is handled.
        contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.cusprogress_dialog, null);
        LinearLayout layoutTitle = (LinearLayout) contentView
                .findViewById(R.id.title);
        tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
        ImageView ivDivider = (ImageView) contentView
                .findViewById(R.id.iv_titleDivider);
        ivDivider.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.GONE);
        tvMsg.setText("请稍后");
        loadingDialog = new ProgressDialog(getActivity(),
                R.style.cus_dialog);
        // The back key can cancel the dialog, but touching outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, including the one after a successful response,
                        // not only when the user cancels.
                        DataGetter.interrupt();
                    }
                });
    }
    
    private void showLoading(String text) {
        // what 0 with the text as obj shows the dialog; dismissLoading uses what 1.
        dialogHandler.sendMessage(Message.obtain(dialogHandler,0, text));
    }
    
    private void dismissLoading() {
        dialogHandler.sendEmptyMessage(1);
    }
    
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String text = msg.obj.toString();
                    tvMsg.setText(text);
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    // The content is set after show so it replaces the layout the dialog builds
                    // when first shown.
                    loadingDialog.setContentView(contentView);
                    break;
                
                case 1:// 取消弹出框
                    loadingDialog.dismiss();
                    break;
                default:
                    break;
            }
        };
    };
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Clears queued messages for each what code used by the two handlers, so none touches the
        // dialog or adapter after detaching.
        this.dialogHandler.removeMessages(0);
        this.dialogHandler.removeMessages(1);
        this.handler.removeMessages(0);
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
    }
    
    /**
     * what 0 refreshes the list; 1 and 2 repeat dialogHandler's show and dismiss steps, and only
     * what 0 is sent to it from this class.
     */
    Handler handler = new Handler(){
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    String text = msg.obj.toString();
                    tvMsg.setText(text);
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    loadingDialog.setContentView(contentView);
                    break;
                case 2:// 取消弹出框
                    loadingDialog.dismiss();
                    break;
                
            }
        }
    };
}
