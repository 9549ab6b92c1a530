/*
 * Shows one visitor booking and lets the user approve or refuse it. onCreate prepares the image
 * loader, the loading dialog and the views, then reads the order id and an optional JSON booking
 * from the intent. onStart calls initView, which either fills the views or fetches the booking by
 * order id. The refuse button sends "N" and the approve button sends "Y" through
 * DataGetter.OrderApprove. Network callbacks only post message codes to dialogHandler, which
 * drives the dialog, shows toasts, reruns initView or finishes the activity.
 */
package com.zalrera.notification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeConfirmActicity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_auth_confirm;
	private String status;
	private String name;
	private String sex;
	private String phone;
	private String date;
	private String companyName;
	private View contentView;
	private TextView tvMsg;
	private ProgressDialog loadingDialog;
	private String imageUrl;
	private ImageView auth_personal_logo;
	/**
	 * Taken from the intent extra and sent with the booking fetch and with both the approve and
	 * refuse requests; a missing extra leaves it null.
	 */
	private String orderid;
	private TextView auth_tv_name;
	private TextView auth_tv_sex;
	private TextView tv_phone;
	private TextView auth_tv_companyName;
	private TextView auth_tv_date;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate before onStart can reach displayImage: memory and disk caching, with
	 * corners rounded at radius 20.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_auth_notify_layout);
		// ImageLoader must be initialized before displayImage is used, and initView can call it
		// from onStart right after this.
		initImageLoader(getApplicationContext());
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20))
				.build();
		// Must run before any showLoading, because message 0 writes to tvMsg and shows
		// loadingDialog.
		initLoadingDialog();
		findView();

		orderid = getIntent().getStringExtra("orderid");

		// The "data" extra may be absent, as when MyReceiver opens this screen with only an order
		// id; initData then skips parsing and onStart fetches the booking.
		initData(getIntent().getStringExtra("data"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a booking left incomplete is fetched again when the screen
		// returns; once all checked fields are set it only refills the views.
		initView();
	}

	/**
	 * If any shown field is still null, the booking is fetched by order id and this method runs
	 * again through message 4, or message 3 tells of a reply that lacked a field. companyName is
	 * not checked, so a null one shows as empty text.
	 */
	private void initView() {
		if (name == null || status == null || sex == null || phone == null
				|| date == null || imageUrl == null) {
			showLoading("正在获取预约信息");
			// Set before the request so its reply reaches this callback; the approve and refuse
			// handlers install their own listener the same way, replacing this one.
			DataGetter.setListener(new DataBackListener() {

				@Override
				public void receiveSuccess(String data) {

					dismissLoading();
					// 连接错误
					if ("-2".equals(data)) {
						// Here a "-2" reply posts message 3, the server-data toast, not message 2.
						dialogHandler.sendEmptyMessage(3);
					} else {
						initData(data);
						// imageUrl is read last, so it is still null when the reply lacked any
						// field; that is a data error, not a reason to ask again.
						dialogHandler.sendEmptyMessage(imageUrl == null ? 3 : 4);
					}

				}
			});

			DataGetter.OrdergetOrderInfoByid(getApplicationContext(), orderid);
		} else {
			// For status "1" or "2", both the refuse button and the approve button are hidden, so
			// the booking can only be viewed.
			if ("1".equals(status) || "2".equals(status)) {
				right_info.setVisibility(View.INVISIBLE);
				btn_auth_confirm.setVisibility(View.INVISIBLE);
			}

			auth_tv_name.setText(name);
			// Only "f" shows 女; any other value shows 男.
			auth_tv_sex.setText("f".equals(sex) ? "女" : "男");
			tv_phone.setText(phone);
			auth_tv_companyName.setText(companyName);
			auth_tv_date.setText(date);
			imageLoader.displayImage("http://" + imageUrl.trim(),
					auth_personal_logo, options);
		}

	}

	/**
	 * Binds the title bar and the booking views; right_info and back_image come from BaseActivity,
	 * and right_info becomes the refuse button.
	 */
	private void findView() {
		setTitle("访客信息");
		right_info.setBackground(getResources().getDrawable(
				R.drawable.btn_refuse_drawable));
		right_info.setVisibility(View.VISIBLE);
		right_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Refusal flow: result_code "000" or "004" posts message 6 (拒绝成功, then finish),
				// "002" posts 7 with "参数错误" and finishes, and any other code or an unparsable
				// reply only closes the loading dialog.
				showLoading("正在授权");

				DataGetter.setListener(new DataBackListener() {

					@Override
					public void receiveSuccess(String data) {

						dismissLoading();
						// 连接错误
						if ("-2".equals(data)) {
							dialogHandler.sendEmptyMessage(2);
						} else {

							try {
								JSONObject json = new JSONObject(data);
								String result_code = json
										.getJSONObject("result").getString(
												"result_code");

								if ("000".equals(result_code)) {
									dialogHandler.sendEmptyMessage(6);
								} else if ("002".equals(result_code)) {
									dialogHandler
											.sendMessage(Message.obtain(
													dialogHandler, 7, "参数错误"));
								} else if ("004".equals(result_code)) {
									dialogHandler.sendEmptyMessage(6);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});

				// The "N" flag goes with the refuse button; its success path shows 拒绝成功.
				DataGetter.OrderApprove(getApplicationContext(), "N", orderid);
			}
		});
		back_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		auth_personal_logo = (ImageView) findViewById(R.id.auth_personal_logo);
		auth_tv_name = (TextView) findViewById(R.id.auth_tv_name);
		auth_tv_sex = (TextView) findViewById(R.id.auth_tv_sex);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		auth_tv_companyName = (TextView) findViewById(R.id.auth_tv_companyName);
		auth_tv_date = (TextView) findViewById(R.id.auth_tv_date);
		btn_auth_confirm = (Button) findViewById(R.id.btn_auth_confirm);
		btn_auth_confirm.setOnClickListener(this);
	}

	/**
	 * Reads only the first element of the "data" array. getString throws on a missing key and the
	 * catch stops there, so fields before that key take new values while later ones keep their old
	 * values. An empty array or bad JSON changes nothing, and a null argument is ignored.
	 */
	private void initData(String serverData) {
		try {
			if (serverData != null) {
				JSONObject json = new JSONObject(serverData);
				JSONArray array = json.getJSONArray("data");
				JSONObject data = array.getJSONObject(0);
				name = data.getString("ordername");
				sex = data.getString("ordersex");
				phone = data.getString("ordertelno");

				status = data.getString("status");
				date = data.getString("ordertime");
				companyName = data.getString("destination");
				imageUrl = data.getString("staffpic");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Approve flow: "000" posts message 5 (授权成功, finish), "002" posts 7 with "参数错误", and "004"
	 * posts 6, which shows 拒绝成功 and finishes; any other code only closes the loading dialog.
	 */
	@Override
	public void onClick(View v) {
		showLoading("正在授权");

		DataGetter.setListener(new DataBackListener() {

			@Override
			public void receiveSuccess(String data) {

				dismissLoading();
				// 连接错误
				if ("-2".equals(data)) {
					dialogHandler.sendEmptyMessage(2);
				} else {

					try {
						JSONObject json = new JSONObject(data);
						String result_code = json.getJSONObject("result")
								.getString("result_code");

						if ("000".equals(result_code)) {
							dialogHandler.sendEmptyMessage(5);
						} else if ("002".equals(result_code)) {
							dialogHandler.sendMessage(Message.obtain(
									dialogHandler, 7, "参数错误"));
						} else if ("004".equals(result_code)) {
							dialogHandler.sendEmptyMessage(6);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});

		DataGetter.OrderApprove(getApplicationContext(), "Y", orderid);
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The list is
	 * static and synchronized, so every instance shares it, and it grows by one entry per new URI.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Configures the process-wide ImageLoader: loader threads at priority 3 (NORM_PRIORITY 5 minus
	 * 2), newest task first, disk cache files named by the MD5 of the URI, and one cached size per
	 * image in memory.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/** 等待自定义dialog **************************************************************/
	private void initLoadingDialog() {

		// Inflated once and reused as the content of every loading dialog shown; the title and
		// divider are hidden so only the message shows.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.cusprogress_dialog, null);

		LinearLayout layoutTitle = (LinearLayout) contentView
				.findViewById(R.id.title);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		ImageView ivDivider = (ImageView) contentView
				.findViewById(R.id.iv_titleDivider);
		ivDivider.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.GONE);
		tvMsg.setText("请稍后");

		// The back key can cancel the dialog, but touches outside it cannot.
		loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Every dismissal calls DataGetter.interrupt, whether it comes from the back key, from
		// message 1 after a reply, or from anything else.
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				DataGetter.interrupt();

			}
		});
	}

	private void showLoading(String info) {

		// Posts instead of touching the dialog directly, so callers on any thread get the dialog
		// work done on the handler's thread.
		dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, info));
	}

	private void dismissLoading() {
		dialogHandler.sendEmptyMessage(1);
	}

	/**
	 * Message codes: 0 shows the dialog with msg.obj as text, 1 dismisses it, 2 and 3 toast a
	 * request or data error, 4 reruns initView, 5 and 6 toast success and finish, and 7 toasts
	 * msg.obj and finishes.
	 */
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
				// Set after show because the dialog builds its own layout when first shown, which
				// would replace content set earlier.
				loadingDialog.setContentView(contentView);
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			case 2:
				Toast.makeText(AuthorizeConfirmActicity.this, "请求失败",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(AuthorizeConfirmActicity.this, "服务器数据出错",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				// Reached after a fetch filled every checked field, so this call takes the display
				// branch.
				initView();
				break;

			case 5:
				Toast.makeText(AuthorizeConfirmActicity.this, "授权成功",
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 6:
				Toast.makeText(AuthorizeConfirmActicity.this, "拒绝成功",
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 7:
				Toast.makeText(AuthorizeConfirmActicity.this,
						msg.obj.toString(), Toast.LENGTH_LONG).show();
				finish();
				break;

			}

		}
	};
}
