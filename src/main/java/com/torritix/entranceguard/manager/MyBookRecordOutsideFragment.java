/*
 * Loads the user's order records into a list when the fragment's view is first built, and shows a
 * loading dialog while it waits. getOutsideData registers a DataGetter listener and then sends the
 * request. The listener parses the JSON reply, appends rows to listOutside, which is the list the
 * adapter holds, and posts a status code to outsideHandler. Only outsideHandler touches the
 * dialog, the info text and the adapter, so every UI change runs on the handler's thread.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.OutsideBookAdapter;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBookRecordOutsideFragment extends Fragment implements AdapterView.OnItemClickListener{
	View outsideView;
	TextView tv_info,tv_right_1,tv_right_2,tv_right_3;
	ListView listview;
	List<HashMap<String,String>> listOutside;
	OutsideBookAdapter adapter;
	Context context;
	boolean isA =true, isB=true, isC=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The view is inflated and the request is sent only on the first call. Later calls return
		// the cached view, which keeps its list and rows.
		if (outsideView == null) {
			context=getActivity();
			outsideView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mybookrecordinside, null);
			tv_right_1=(TextView) outsideView.findViewById(R.id.tv_right_1);
			tv_right_2=(TextView) outsideView.findViewById(R.id.tv_right_2);
			tv_right_3=(TextView) outsideView.findViewById(R.id.tv_right_3);
			tv_info=(TextView) outsideView.findViewById(R.id.tv_info);
			listview=(ListView) outsideView.findViewById(R.id.listview);
			listview.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);//解决listview与button获取焦点冲突问题
			listview.setOnItemClickListener(this);
			
			listOutside = new ArrayList<HashMap<String,String>>();
			adapter = new OutsideBookAdapter(context, listOutside);
			listview.setAdapter(adapter);
			// showLoading only queues message 0. That message is handled after onCreateView
			// returns, and by then initLoadingDialog below has created loadingDialog and
			// contentView.
			getOutsideData();
			showLoading(getString(R.string.loading));
		}else{
			// The cached view may still sit in the container from an earlier call. Clearing that
			// parent's children lets it be returned again without already having a parent.
			ViewGroup viewParent = (ViewGroup) outsideView.getParent();
			if (viewParent != null) {
				viewParent.removeAllViews();
			}
		}
		// Runs on every call, so loadingDialog, tvMsg and contentView are replaced with fresh
		// instances each time.
		initLoadingDialog();
		return outsideView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	public void getOutsideData(){
		DataGetter.setListener(new DataBackListener() {
			
			@Override
			public void receiveSuccess(String data) {
				dismissLoading();
				try {
					JSONObject js = new JSONObject(data);
					int result_code = js.getJSONObject("result").getInt("result_code");
					switch(result_code){
						case 3://无记录
							outsideHandler.sendEmptyMessage(3);
							break;
						case 0:
							// Rows are read by index up to countnum, not up to the array length.
							// With countnum 3 and a two-item data array, index 2 throws, the catch
							// posts message 5, and the two rows already added stay in the list. A
							// countnum of zero or less posts no message.
							int countnum = js.getInt("countnum");
							if(countnum>0){
								JSONArray jsData = js.getJSONArray("data");
								int companyid,status,orderflag;
								String destination;
								for(int i =0;i< countnum;i++){
									JSONObject itemJS = jsData.getJSONObject(i);
									companyid = itemJS.getInt("companyid");
									status = itemJS.getInt("status");
									destination = itemJS.getString("destination");
									orderflag = itemJS.getInt("orderflag");
									
									HashMap<String, String> hm = new HashMap<String, String>();
									hm.put("companyid", companyid+"");
									hm.put("destination", destination);
									// orderflag is stored under the key fderflag, so anything
									// reading these maps must use that key.
									hm.put("fderflag", orderflag+"");
									hm.put("status", status+"");
									// New rows appear only once message 4 calls
									// notifyDataSetChanged.
									listOutside.add(hm);
								}
								outsideHandler.sendEmptyMessage(4);
							}
							break;
						default:
								outsideHandler.sendEmptyMessage(2);
						break;
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					outsideHandler.sendEmptyMessage(5);
				}
			}
		});
		DataGetter.ordergetOrderInfoN(context, "2", 0+"", 10+"");
	}
	

	/**
	 * Message codes: 0 shows the dialog with msg.obj as its text, 1 dismisses it, 2 shows the
	 * failure toast, 3 shows the no-booking text, 4 hides that text and refreshes the list, and 5
	 * shows the network-error toast.
	 */
	private Handler outsideHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				String text = msg.obj.toString();
				tvMsg.setText(text);
				if(!loadingDialog.isShowing()){
					loadingDialog.show();
				}
				// Called after show() so the custom layout replaces the content the ProgressDialog
				// sets up when it is first shown.
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			case 2:
				Toast.makeText(context, "获取外访预约失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				tv_info.setVisibility(View.VISIBLE);
				tv_info.setText("您没有预约");
				break;
			case 4:
				tv_info.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case 5:
				Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	
	private View contentView;
	private TextView tvMsg;
	private ProgressDialog loadingDialog;
	private void initLoadingDialog() {
		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);//标题文本
		ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);//标题下划线
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		tvMsg.setText("请稍后");
		// The back key cancels the dialog, but touches outside it do not.
		loadingDialog = new ProgressDialog(getActivity(), R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Every dismissal calls DataGetter.interrupt(), including the normal one from
		// dismissLoading after a reply.
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DataGetter.interrupt();	
					}
				});
	}
	
	private void showLoading(String text) {
		outsideHandler.sendMessage(Message.obtain(outsideHandler, 0, text));
	}
	private void dismissLoading() {
		outsideHandler.sendEmptyMessage(1);
	}
}
