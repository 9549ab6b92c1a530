/*
 * Shows an expandable list with three groups: visitor companies, departments for internal visit
 * requests, and an entry to authorized gates. Expanding group 0 or 1 fetches that group's rows
 * through DataGetter. A DataBackListener parses the JSON reply into the shared lists, and the
 * adapter reads those lists by group index. Network callbacks post numbered messages to two
 * Handlers, which show or dismiss the loading dialog, refresh the adapter or show toasts. Tapping
 * a company row fetches its details and opens a detail screen; tapping group 2 opens the
 * authorization screen unless a key-sync flag is set in SharedPreferences.
 */
package com.torritix.entranceguard.entranceguard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardActivity extends BaseActivity {
    private View contentView;
	private TextView tvMsg;
	private ProgressDialog loadingDialog;
	/**
	 * Rows per group, indexed like the adapter's groups: index 0 is listOutBook and index 1 is
	 * listInsideBook, added in that order in onCreate. Group 2 has no entry here, so the adapter
	 * must never index it.
	 */
	List<List<HashMap<String, String>>> list;
	List<HashMap<String, String>> listInsideBook = null;
	List<HashMap<String, String>> listOutBook;
	GuardAdapter guardAdapter;
	ExpandableListView exListView;
	/**
	 * Company id of the last tapped row, sent with the details request.
	 */
	String onclickCompanyId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guard);
		setTitle("门禁");

		setRightIsImageVisible(View.INVISIBLE);
		setOnClickBack(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The add order decides which list backs which group; swapping it would show departments
		// under the company group.
		list = new ArrayList<List<HashMap<String, String>>>();
		listOutBook = new ArrayList<HashMap<String, String>>();
		list.add(listOutBook);

		listInsideBook = new ArrayList<HashMap<String, String>>();
		list.add(listInsideBook);
		
		// The adapter must exist before onResume, which calls notifyDataSetChanged on it.
		setExListView();
		initLoadingDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing both lists on every resume empties the groups, so the next expansion reloads
		// with the loading dialog shown again.
		listOutBook.clear();
		listInsideBook.clear();
		guardAdapter.notifyDataSetChanged();		
	}

	public void setExListView() {
		exListView = (ExpandableListView) findViewById(R.id.expandablelv);
		guardAdapter = new GuardAdapter(this);
		exListView.setAdapter(guardAdapter);

		exListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Only company rows open details; department rows act through their own
						// button in getChildView. Returning false keeps the default click
						// handling.
						if (groupPosition == 0) {
							getCompanyInfo(groupPosition, childPosition);
						}
						return false;
					}
				});

		exListView.setOnGroupClickListener(
						new ExpandableListView.OnGroupClickListener() {
							@Override
							public boolean onGroupClick(
									ExpandableListView parent, View v,
									int groupPosition, long id) {
								switch (groupPosition) {
								case 2:		//授权门禁点
									// A true sync flag blocks the authorization screen and shows a
									// toast instead; a missing key reads as false.
									SharedPreferences sharedPreferences = getSharedPreferences(EntranceGuardFileUtil.SP_NAME, Context.MODE_PRIVATE);
									boolean syning = sharedPreferences.getBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false);
									
									if(!syning){
										Intent intentAuthorize = new Intent();
										intentAuthorize.setClass(GuardActivity.this,
												AuthorizeEntranceActivity.class);
										startActivity(intentAuthorize);
									}else{
										Toast.makeText(GuardActivity.this, "正在同步钥匙", Toast.LENGTH_LONG).show();
									}
									exListView.collapseGroup(2);
									break;
								}
								return false;
							}
						});

		exListView.setOnGroupExpandListener(
						new ExpandableListView.OnGroupExpandListener() {
							@Override
							public void onGroupExpand(int groupPosition) {
								// Collapses every other group so only one is open at a time; each
								// expansion then reloads its own group's rows.
								for (int i = 0; i < exListView.getCount(); i++) {
									if (groupPosition != i) {
										exListView.collapseGroup(i);
									}
								}
								switch (groupPosition) {
								case 0:
									loadDataCompany();
									break;
								case 1: // 内访申请
									loadInsideBookData();
									break;
								case 2:
									break;
								}
							}
						});

	}
	
	private void initLoadingDialog() {
        contentView = LayoutInflater.from(this).inflate(R.layout.cusprogress_dialog, null);
        LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
        tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
        ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);
        ivDivider.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.GONE);
        tvMsg.setText("请稍后");
        // Can be cancelled with the back key but not by touching outside it.
        loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Every dismissal, including the one dismissLoading triggers after a reply arrives, calls
        // DataGetter.interrupt().
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DataGetter.interrupt();
			}
		});
	}

	/**
	 * Posts what 0 with the text as obj, so the dialog is handled by insideBookHandler rather than
	 * directly inside a network callback.
	 */
	private void showLoading(String Msg) {
		insideBookHandler.sendMessage(Message.obtain(insideBookHandler, 0, Msg));
	}

	private void dismissLoading() {
		insideBookHandler.sendEmptyMessage(1);
	}
	
	public void loadInsideBookData() {
		// The dialog is only shown while the group has no rows; reloading a filled list runs
		// without it.
		if(listInsideBook.size() == 0){
			showLoading(getString(R.string.loading));
		}
		
		// The listener is installed through a static setter just before the request whose reply it
		// parses.
		DataGetter.setListener(new DataBackListener() {
			
			@Override
			public void receiveSuccess(String data) {
				try {
					listInsideBook.clear();
					dismissLoading();
					// The literal reply "-2" is treated as a network failure (message 4) and skips
					// JSON parsing.
					if("-2".equals(data)){
						insideBookHandler.sendEmptyMessage(4);
					}else{
						JSONObject js = new JSONObject(data);
						int result_code = js.getJSONObject("result")
								.getInt("result_code");

						// Code 0 with rows fills the list and refreshes the adapter (message 2),
						// and code 3 shows the empty-list toast. Any other code, or countnum 0,
						// leaves the list cleared with no refresh; parse errors are only printed.
						switch (result_code) {
						case 0:
							int countnum = js.getInt("countnum");
							if (countnum > 0) {
								JSONArray ja = js.getJSONArray("data");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jsData = ja.getJSONObject(i);
									HashMap<String, String> hm =new HashMap<String, String>();
									hm.put("todepartid", jsData.getString("departid"));
									hm.put("todepartname", jsData.getString("departname"));
									listInsideBook.add(hm);
								}
								insideBookHandler.sendEmptyMessage(2);
							}
							break;
						case 3:
							insideBookHandler.sendEmptyMessage(3);
							break;
						}
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		DataGetter.departmentgetDepartmentInfoN(this);//获取部门列表 
	}

	private void loadDataCompany() {
		if(listOutBook.size() == 0){
			showLoading(getString(R.string.loading));
		}
		
		DataGetter.setListener(new DataBackListener() {
			
			@Override
			public void receiveSuccess(String data) {
				try {
					listOutBook.clear();
					dismissLoading();
					JSONObject js = new JSONObject(data);					
					int result_code = js.getJSONObject("result").getInt(
							"result_code");
					switch (result_code) {
					// 成功
					case 0:
						int countnum = js.getInt("countnum");
						if (countnum > 0) {
							JSONArray jsData = js.getJSONArray("data");
							// The loop runs countnum times, not over the array length. With
							// countnum 3 and a two-item data array, the third getJSONObject throws
							// JSONException. That shows the network-error toast and skips the
							// refresh.
							for (int i = 0; i < countnum; i++) {
								JSONObject jsCompany = jsData.getJSONObject(i);
								int companyid = jsCompany.getInt("companyid");
								String companyname = jsCompany
										.getString("companyname");
								HashMap<String, String> hm = new HashMap<String, String>();
								// Stored as text because every row map holds strings;
								// getCompanyInfo reads it back under the same key.
								hm.put("companyid", companyid + "");
								hm.put("companyname", companyname);
								listOutBook.add(hm);
							}
							// The refresh goes through handlerOutside, which was created with the
							// activity on the main thread.
							handlerOutside.sendEmptyMessage(0);
						}
						break;
					case 3:
						handlerOutside.sendEmptyMessage(1);
						break;
					}
				} catch (JSONException e) {
					handlerOutside.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		});				
		DataGetter.companygetCompanyInfoN(this);//获取公司列表
	}

	// 根据id获取公司信息
	public void getCompanyInfo(final int groupPosition, final int childPosition) {
		showLoading(getString(R.string.loading));
		// Read before the request so the id sent matches the tapped row.
		this.onclickCompanyId = list.get(groupPosition).get(childPosition).get("companyid");
		
		DataGetter.setListener(new DataBackListener() {
			
			@Override
			public void receiveSuccess(String data) {

				Log.i("result", data);
				dismissLoading();
				try {
					JSONObject js = new JSONObject(data);
					int result_code = js.getJSONObject("result").getInt("result_code");
					switch (result_code) {
					case 0:
						int countnum = js.getInt("countnum");
						if (countnum > 0) {
							HashMap<String, String> hmCompany = new HashMap<String, String>();
							// Only the first entry of data is used, even when countnum is larger.
							JSONObject jsdata = js.getJSONArray("data").getJSONObject(0);
							Log.i("result", "jsdata   " + jsdata);
							hmCompany.put("companyid", jsdata.getString("companyid"));
							hmCompany.put("logopath", jsdata.getString("logopath"));
							hmCompany.put("companyname", jsdata.getString("companyname"));
							// companytelno is read as the server's text, leading zero and dash kept.
							hmCompany.put("companytelno",jsdata.getString("companytelno"));
							hmCompany.put("companyaddr", jsdata.getString("companyaddr"));
							hmCompany.put("companyintro", jsdata.getString("companyintro"));
							// Collapses the company group before the detail screen opens.
							handlerOutside.sendEmptyMessage(3);
							Intent intentOutsideBook = new Intent();
							// HashMap is Serializable, so the whole map travels as one extra under
							// hmCompany.
							intentOutsideBook.putExtra("hmCompany", hmCompany);
							intentOutsideBook.setClass(GuardActivity.this,
									OutsideBookCompanyInfoActivity.class);
							startActivity(intentOutsideBook);
						}
						break;
					case 3:
						handlerOutside.sendEmptyMessage(1);
						Log.i("result", "外访公司信息为空");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handlerOutside.sendEmptyMessage(2);
					Log.i("result", "网络问题");
				}

			}
		});
		DataGetter.companygetCompanyInfoById(this, onclickCompanyId);
	}


	// 适配器
	class GuardAdapter extends BaseExpandableListAdapter {
		/**
		 * Used to inflate views and to start activities from the department button.
		 */
		Context context;
		String[] groupName;

		public GuardAdapter(Context context) {
			this.context = context;
			// The array order sets group positions 0, 1 and 2, which every position switch in this
			// file relies on.
			groupName = new String[] { "外访预约", "内访申请", "授权门禁"};
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Group 2 has no backing list, so it returns null instead of indexing past the end of
			// list.
			if (groupPosition == 2) {
				return null;
			} else {
				return list.get(groupPosition).get(childPosition);
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			if (groupPosition == 2) {
				return 0;
			} else {
				return childPosition;
			}
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = null;
			// Views are inflated fresh on every call; convertView is not reused.
			switch (groupPosition) {
			case 0:
				v = LayoutInflater.from(context).inflate(
						R.layout.guard_expandable_out_child, null);
				TextView company_name = (TextView) v
						.findViewById(R.id.company_name);
				company_name.setText(list.get(groupPosition).get(childPosition)
						.get("companyname"));
				break;

			case 1:
				v = LayoutInflater.from(context).inflate(
						R.layout.view_insidebook_textview_imageview, null);
				final TextView leftContent = (TextView) v
						.findViewById(R.id.tv_department_name);
				final Button bt_right_1 = (Button) v
						.findViewById(R.id.bt_right_1);

				leftContent.setText(list.get(groupPosition).get(childPosition)
						.get("todepartname"));

				// The button, not the row, opens InsideInfoActivity, passing the department map
				// under departmentHM.
				bt_right_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentInsideBook = new Intent();
						intentInsideBook.putExtra("departmentHM", list.get(groupPosition).get(childPosition));
						intentInsideBook.setClass(context,
								InsideInfoActivity.class);
						context.startActivity(intentInsideBook);

					}
				});
				break;
			}

			// 授权门禁组没有子项
			if (groupPosition == 2) {
				// getChildrenCount reports 0 for group 2, so the list should not ask for a child
				// view there.
				return null;
			} else {
				return v;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == 2) {
				return 0;
			} else {
				return list.get(groupPosition).size();
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupName[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groupName.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View v = LayoutInflater.from(context).inflate(
					R.layout.guard_expandable_item, null);
			ImageView exp_right_image = (ImageView) v
					.findViewById(R.id.exp_right_image);
			TextView tvName = (TextView) v.findViewById(R.id.exp_name);
			tvName.setText(getGroup(groupPosition).toString());
			exp_right_image.setImageResource(R.drawable.dakai);
			// Group 2 always shows the closed arrow, since it has no rows and works as a button.
			if (groupPosition != 2 && isExpanded) {
				exp_right_image.setImageResource(R.drawable.dakai_c);
			}
			return v;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

	}
	
	/**
	 * Message codes: 0 shows the loading dialog with obj as its text, 1 dismisses it, 2 refreshes
	 * the adapter, 3 toasts an empty department list, and 4 toasts a network error.
	 */
	private Handler insideBookHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				//显示loading对话框
				String tips = msg.obj.toString();
				tvMsg.setText(tips);
				if(!loadingDialog.isShowing()){
					loadingDialog.show();
				}
				// Runs after show() because ProgressDialog builds its own layout when first shown,
				// which would otherwise replace the custom view.
				loadingDialog.setContentView(contentView);
				return;
			case 1:
				//关闭loading对话框
				loadingDialog.dismiss();
				return;
			case 2:
				guardAdapter.notifyDataSetChanged();
				break;
			case 3:
				Toast.makeText(GuardActivity.this, "内访申请列表为空", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(GuardActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Codes: 0 refreshes the adapter, 1 toasts empty company info, 2 toasts a network error, and 3
	 * collapses the company group; other codes are ignored.
	 */
	Handler handlerOutside = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				guardAdapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(GuardActivity.this, "外访公司信息为空", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(GuardActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				exListView.collapseGroup(0);
				break;
			default:
				break;
			}
		}
	};
}
