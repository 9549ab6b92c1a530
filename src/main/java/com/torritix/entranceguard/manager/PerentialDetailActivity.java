/*
 * Shows one offer's detail. onCreate reads the url, name and content extras from the starting
 * intent, fills the two text views, and loads the image at url into the logo view. initImageLoader
 * configures the shared ImageLoader singleton before displayImage is called. initView must run
 * before the text is set because it looks up the views.
 */
package com.torritix.entranceguard.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 *@func 优惠详情
 */
public class PerentialDetailActivity extends BaseActivity {
	private ImageView detail_perential_logo;
	private TextView  detail_name;
	private TextView detail_intro;
	private String url;
	private String name;
	private String content;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perential_detail);
		setTitle(getString(R.string.my_perential_detail));
		initImageLoader(getApplicationContext());
		// Images are cached in memory and on disk and are drawn with a corner radius of 20.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(20)).build();
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
		content = getIntent().getStringExtra("content");
		initView();
		detail_name.setText(name);
		detail_intro.setText(content);
		imageLoader.displayImage(url, detail_perential_logo, options);
	}

	private void initView() {
		this.detail_perential_logo = (ImageView) findViewById(R.id.detail_perential_logo);
		this.detail_name = (TextView) findViewById(R.id.detail_name);
		this.detail_intro = (TextView) findViewById(R.id.detail_intro);
		// right_info and back_image come from BaseActivity. The right-hand control is hidden, and
		// the back image closes this screen.
		this.right_info.setVisibility(View.INVISIBLE)
		;		this.back_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						PerentialDetailActivity.this.finish();
					}
				});
	}
	/**
	 * 初始化图片加载工具
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Runs on every onCreate. Loader threads run two steps below normal priority, disk cache
		// files are named by MD5, and the most recently queued image loads first (LIFO).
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
}
