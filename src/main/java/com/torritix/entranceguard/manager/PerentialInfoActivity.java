/*
 * Fetches a list of offers, shows them in a ListView, and on a tap fetches that offer's detail and
 * opens PerentialDetailActivity with it. onCreate registers a DataGetter listener and requests the
 * list. Each reply entry becomes a Perential in datas and is also saved to SharedPreferences. A
 * tap installs a different listener before requesting one offer by its acID, replacing the list
 * listener. Both listeners report through dialogHandler, which alone shows or hides the loading
 * dialog, reveals the list and shows toasts.
 */
package com.torritix.entranceguard.manager;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.Perential;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@func 优惠信息界面
 */
public class PerentialInfoActivity extends BaseActivity {
	/** 优惠信息数据列表 */
	private LinearLayout perential_list_layout;
	/**
	 * Filled only by the list reply. The adapter and the click handler both index into it by list
	 * position.
	 */
	private ArrayList<Perential> datas;
	private ListView perential_list;
	private PerentialAdapter perentialAdapter;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perential_info);
		setTitle(getString(R.string.my_perential));
		initImageLoader(getApplicationContext());
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.person_in)
		.showImageForEmptyUri(R.drawable.person_in)
		.showImageOnFail(R.drawable.person_in)
		.cacheInMemory(true)
		.cacheOnDisc(true).build();
		// Built before showLoading queues message 0, whose handling needs loadingDialog, tvMsg and
		// contentView.
		initLoadingDialog();
		datas= new ArrayList<Perential>();
		sp=this.getSharedPreferences(EntranceGuardFileUtil.SP_NAME, Context.MODE_PRIVATE);
		initView();
		showLoading(getString(R.string.loading));
		DataGetter.setListener(new DataBackListener() {
			
			@Override
			public void receiveSuccess(String data) {
				dismissLoading();
				Log.i("data", data);
				// A reply of exactly "-2" is reported through message 5 without being parsed.
				if("-2".equals(data)){
					dialogHandler.sendEmptyMessage(5);
				}else{
				try {
						JSONObject js = new JSONObject(data);
						JSONArray pData = js.getJSONArray("data");
						// If an entry is malformed, the entries before it stay in datas and in
						// preferences. Message 3 is then never sent, so the list stays hidden and
						// message 4 shows the no-offers toast instead.
						for (int i = 0; i < pData.length(); i++) {
							JSONObject js2 = pData.getJSONObject(i);
							Perential p = new Perential(js2.getString("acID"), js2.getString("intro"), js2.getString("logo"), js2.getString("detail"));
							datas.add(p);
							// Each entry is stored under "acID" plus its id, so acID 7 gives the
							// key acID7. A repeated id overwrites the earlier value, and commit()
							// writes synchronously for each entry.
							sp.edit().putString("acID"+p.acID, p.toString()).commit();
						}
						dialogHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					dialogHandler.sendEmptyMessage(4);
				}
				}
			}
		});
		DataGetter.ActivitygetActivityN(getApplicationContext(), 0+"", 100+"");
		
	}

	private void initView() {
		perential_list_layout = (LinearLayout) findViewById(R.id.perential_list_layout);
		// Stays hidden until message 3 finds at least one entry.
		perential_list_layout.setVisibility(View.GONE);
		perential_list = (ListView) findViewById(R.id.perential_list);
		perential_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps while datas is empty. Otherwise position is used directly as an
				// index into datas.
				if(datas!=null && datas.size()>0){
				showLoading(getString(R.string.loading));
				DataGetter.setListener(new DataBackListener() {
					
					@Override
					public void receiveSuccess(String data) {
						dismissLoading();
						Log.i("data", data);
						if("-2".equals(data)){
							dialogHandler.sendEmptyMessage(5);
						}else{
						try {
								Intent intent = new Intent(PerentialInfoActivity.this, PerentialDetailActivity.class);
								JSONObject js = new JSONObject(data);
								JSONArray pData = js.getJSONArray("data");
								// Only the first entry of the detail reply is used. An empty data
								// array throws and ends in the no-offers toast (message 4).
								JSONObject js2 = pData.getJSONObject(0);
								intent.putExtra("name", js2.getString("acname"));
								intent.putExtra("url", js2.getString("picurl"));
								intent.putExtra("content", js2.getString("detail"));
								startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							dialogHandler.sendEmptyMessage(4);
						}
						}
					}
				});
				DataGetter.ActivitygetActivityByID(getApplicationContext(),datas.get(position).acID);
				}
			}
		});
		this.right_info.setVisibility(View.INVISIBLE)
		;		this.back_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						PerentialInfoActivity.this.finish();
					}
				});
	}

	private View contentView;
	private TextView tvMsg;
	private ProgressDialog loadingDialog;
	private void initLoadingDialog() {
		contentView = LayoutInflater.from(this).inflate(R.layout.cusprogress_dialog, null);
		LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);//标题文本
		ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);//标题下划线
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		tvMsg.setText("请稍后");
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// The back key cancels the dialog, but outside touches do not. Every dismissal, including
		// the one from dismissLoading after a reply, calls DataGetter.interrupt().
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DataGetter.interrupt();

					}
				});
	}
	
	private void showLoading(String text) {
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, text));
	}
	private void dismissLoading() {
		dialogHandler.sendEmptyMessage(1);
	}

	private Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes: 0 shows the dialog with msg.obj as its text, 1 dismisses it, 3 reveals the
			// list, 4 shows the no-offers toast, and 5 shows the network-error toast. Code 2 is
			// not handled.
			switch (msg.what) {
			case 0:
				String text = msg.obj.toString();
				tvMsg.setText(text);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				// Called after show() so the custom layout replaces the content the ProgressDialog
				// sets up when it is first shown.
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			
			case 3:
					// The adapter is created and attached only when entries exist. Otherwise the
					// list layout stays hidden.
					if(datas.size()>0)
					{
						perentialAdapter = new PerentialAdapter();
						perential_list_layout.setVisibility(View.VISIBLE);
						perential_list.setAdapter(perentialAdapter);
					}
				break;
			case 4:
				Toast.makeText(PerentialInfoActivity.this, "没有优惠信息", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(PerentialInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * 初始化图片加载工具
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs() // Remove for release app
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Reads datas directly, so its count and rows always match datas at draw time. It is attached
	 * only after the list reply has filled datas.
	 */
	class PerentialAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Perential getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PerentialInfoActivity.this)
						.inflate(R.layout.item_perential_list, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The holder is reused through the view's tag, but its view fields are looked up again
			// and rebound on every call.
			holder.perential_logo = (ImageView) convertView
					.findViewById(R.id.perential_logo);
			holder.busness_name = (TextView) convertView
					.findViewById(R.id.busness_name);
			holder.perential_hint = (TextView) convertView
					.findViewById(R.id.perential_hint);

			Perential p = datas.get(position);

			holder.busness_name.setText(p.intro);
			holder.perential_hint.setText(p.detail);

			// Uses the activity's options, so the person_in drawable shows while loading and for a
			// missing or failed logo URL.
			imageLoader.displayImage(p.logo, holder.perential_logo,
					options);
			return convertView;
		}
		
		class ViewHolder {
			ImageView perential_logo;
			TextView busness_name;
			TextView perential_hint;
		}
	}
}
