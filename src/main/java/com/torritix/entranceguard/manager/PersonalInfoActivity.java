/*
 * Shows the logged-in staff member's name, company, department, job level and picture, all read
 * from the data stored at login. The text fields are filled first from the map returned by
 * EntranceGuardFileUtil.readDataFromSDcard. The picture is then loaded asynchronously by the
 * shared Universal Image Loader instance into a rounded image view.
 */
package com.torritix.entranceguard.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

/**
 *@func 个人信息: the staff data and picture stored at login
 */
public class PersonalInfoActivity extends BaseActivity {
	private ImageView iv_personal_logo;
	private TextView tv_name;
	private TextView tv_companyname;
	private TextView tv_departname;
	private TextView tv_office;
	/**
	 * ImageLoader.getInstance returns one process-wide loader, so its memory and disc caches are
	 * shared with every other screen that uses it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		setTitle("个人信息");
		setRightIsImageVisible(View.INVISIBLE);
		setOnClickBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_personal_logo = (ImageView) findViewById(R.id.iv_personal_logo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_companyname = (TextView) findViewById(R.id.tv_companyname);
		tv_departname = (TextView) findViewById(R.id.tv_departname);
		tv_office = (TextView) findViewById(R.id.tv_office);

		// Each later lookup uses a key constant from EntranceGuardFileUtil; a key missing from
		// this map yields null, which prints as "null" in the text fields.
		HashMap<String, String> data = EntranceGuardFileUtil.readDataFromSDcard(getApplicationContext());
		tv_name.setText("姓名：" + data.get(EntranceGuardFileUtil.STAFFNAME));
		tv_companyname.setText("公司：" + data.get(EntranceGuardFileUtil.COMPANYNAME));
		tv_departname.setText("部门：" + data.get(EntranceGuardFileUtil.DEPARTNAME));
		// Job titles from 3 up are managers (they see the department attendance).
		tv_office.setText("职位：" + (Integer.parseInt(data.get(EntranceGuardFileUtil.JOBTITLE)) < 3 ? "员工" : "管理人员"));

		// Called before displayImage, which needs the loader to be configured first.
		PerentialDetailActivity.initImageLoader(getApplicationContext());
		// The moren_ drawable stands in while loading, when the address is empty and when loading
		// fails; corners are rounded with a 20-pixel radius.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren_).showImageForEmptyUri(R.drawable.moren_)
				.showImageOnFail(R.drawable.moren_).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		imageLoader.displayImage("http://" + data.get(EntranceGuardFileUtil.STAFFPIC).trim(), iv_personal_logo, options);
	}
}
