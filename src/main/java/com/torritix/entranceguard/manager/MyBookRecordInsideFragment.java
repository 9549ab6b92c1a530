/*
 * Shows the inside booking list in a Fragment. On its first onCreateView it inflates the view,
 * binds a MyBookRecordAdapter directly to insideList, queues the loading dialog and requests the
 * list through DataGetter. The reply callback parses JSON rows into insideList and posts numbered
 * messages to insideHandler, which shows or dismisses the dialog, toggles the empty-state text and
 * notifies the adapter. Later onCreateView calls reuse the same view and make no new request.
 */
package com.torritix.entranceguard.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.MyBookRecordAdapter;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内访预约列表
 */
public class MyBookRecordInsideFragment extends Fragment{
    TextView tv_right_1;
    TextView tv_right_2;
    TextView tv_right_3;
    TextView tv_info;
    static float y_down = 0F;
    static float y_move = 0F;
    static int moveY = 0;
    Context context;
    MyBookRecordAdapter adapter;
    ListView listview;
    View headView;
    List<HashMap<String,String>> insideList;
    View insideView;
    boolean isA = true;
    boolean isB = true;
    boolean isC = false;

    private View contentView;
    private ProgressDialog loadingDialog;
    private TextView tvMsg;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in insideView and reused. A View can have only one parent, so
        // on later calls it is detached before being returned again; removeAllViews clears every
        // child of that old parent, not only insideView.
        if (insideView == null){
            context = getActivity();
            insideView = LayoutInflater.from(context).inflate(R.layout.fragment_mybookrecordinside,null);
            tv_right_1 = (TextView) insideView.findViewById(R.id.tv_right_1);
            tv_right_2 = (TextView) insideView.findViewById(R.id.tv_right_2);
            tv_right_3 = (TextView) insideView.findViewById(R.id.tv_right_3);
            tv_info = (TextView) insideView.findViewById(R.id.tv_info);
            listview = (ListView) insideView.findViewById(R.id.listview);
            listview.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            insideList = new ArrayList<>();
            // The adapter shares insideList itself, with no separate display copy, so rows the
            // callback adds are picked up by the notifyDataSetChanged in message 4.
            adapter = new MyBookRecordAdapter(context,insideList);
            listview.setAdapter(adapter);
            // showLoading only queues message 0. It is handled after onCreateView returns, by
            // which time initLoadingDialog below has created loadingDialog, contentView and tvMsg.
            showLoading(getString(R.string.loading));
            getInsideData();
        }else {
            ViewGroup viewParent = (ViewGroup) insideView.getParent();
            if (viewParent != null) {
                viewParent.removeAllViews();
            }
        }

        // Runs on every onCreateView, so each call builds a fresh dialog and content view and
        // replaces the previous references.
        initLoadingDialog();
        return insideView;
    }

    /*
    *
    * 获取到的数据
    * */
    private Handler insideHandler = new Handler(){
        // Codes: 0 shows the dialog with msg.obj as its text, 1 dismisses it, 2 shows a failure
        // toast, 3 shows the no-bookings text, 4 hides that text and refreshes the list, and 5
        // shows the exception toast. Message 3 does not clear insideList, so rows already shown
        // stay.
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String text = msg.obj.toString();
                    tvMsg.setText(text);
                    if (!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    loadingDialog.setContentView(contentView);
                    break;
                case 1:
                    loadingDialog.dismiss();
                    break;
                case 2:
                    Toast.makeText(context,"获取内访预约失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    tv_info.setVisibility(View.VISIBLE);
                    tv_info.setText("您没有内访预约");
                    break;
                case 4:
                    tv_info.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;


            }
        };
    };

    /*
    *
    * 获取内访预约数据
    * */
    public void getInsideData(){
        // onCreateView calls this only when it first builds the view, so insideList starts empty
        // and the reply appends rows without clearing it.
        DataGetter.setListener(new DataBackListener() {
            @Override
            public void receiveSuccess(String data) {
                try {

                    // Dismissing first means every reply closes the dialog, which calls
                    // DataGetter.interrupt() through the dismiss listener.
                    dismissLoading();
                    JSONObject js= new JSONObject(data);
                    int result_code = js.getJSONObject("result").getInt("result_code");
                    // Code 0 with countnum above 0 adds rows and posts 4, code 0 with countnum 0
                    // posts nothing, code 3 posts 3, and any other code posts 2; a JSON error
                    // posts 5.
                    switch (result_code) {
                        case 0:
                        {
                            int countnum = js.getInt("countnum");
                            if (countnum > 0) {
                                JSONArray jsData = js.getJSONArray("data");
                                for (int i = 0; i < countnum; i++) {
                                    JSONObject itemJS = jsData.getJSONObject(i);
                                    int status = itemJS.getInt("status");
                                    String destination = itemJS.getString("destination");
                                    int orderflag = itemJS.getInt("orderflag");
                                    HashMap<String, String> hm = new HashMap<String, String>();
                                    hm.put("status", status + "");
                                    hm.put("destination", destination);
                                    hm.put("orderflag", orderflag + "");
                                    insideList.add(hm);
                                }
                                insideHandler.sendEmptyMessage(4);
                            }
                        }
                            break;
                        case 3:
                            insideHandler.sendEmptyMessage(3);
                            break;
                        default:
                            insideHandler.sendEmptyMessage(2);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    insideHandler.sendEmptyMessage(5);
                }
            }
        });
        DataGetter.ordergetOrderInfoN(context,"1","0","10");
    }

    /** 初始化联网等待对话框 */
    private void initLoadingDialog(){
        // Back cancels the dialog but touches outside it do not, and any dismissal calls
        // DataGetter.interrupt().
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.cusprogress_dialog, null);
        LinearLayout layoutTitle = (LinearLayout)contentView.findViewById(R.id.title);
        tvMsg = (TextView)contentView.findViewById(R.id.tv_msg);
        ImageView ivDivider = (ImageView)contentView.findViewById(R.id.iv_titleDivider);
        ivDivider.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.GONE);
        tvMsg.setText("请稍后");
        loadingDialog = new ProgressDialog(getActivity(),R.style.cus_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DataGetter.interrupt();
            }
        });
    }

    /** 显示联网等待对话框 */
    private void showLoading(String text){
        insideHandler.sendMessage(Message.obtain(insideHandler, 0, text));
    }

    /** 隐藏联网等待对话框 */
    private void dismissLoading(){
        insideHandler.sendEmptyMessage(1);
    }


}
