/*
 * Shows one company's details from the "hmCompany" map passed in the intent. It normalises
 * full-width characters in the intro and downloads the logo on a worker thread, which hands the
 * bitmap to the UI thread through a handler. After each focus change the intro's line count is
 * checked so the expand toggle appears only for intros longer than three lines. Confirm forwards
 * the same map to OutsideCustomerInfoActivity and finishes this screen.
 */
package com.torritix.entranceguard.entranceguard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.util.NetWorkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 企业详细信息预约界面
 */
public class OutsideBookCompanyInfoActivity extends BaseActivity implements View.OnClickListener {
	TextView tv_a;
	TextView tv_d;
	TextView tv_address;
	TextView tv_phone;
	TextView tv_confirm;
	ImageView company_logo;	
	int lineCount = 0;
	String logopath;
	Bitmap bitmap;
	/**
	 * Static, so the map is shared across instances and replaced on each onCreate; confirm passes
	 * it on unchanged.
	 */
	static HashMap<String, String> hmCompany;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outsidebookcompanyinfo);
		setRightIsImageVisible(View.INVISIBLE);
		setOnClickBack(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OutsideBookCompanyInfoActivity.this.finish();
			}
		});
		company_logo = (ImageView)findViewById(R.id.company_logo);
		tv_a = (TextView)findViewById(R.id.tv_a);
		tv_d = (TextView)findViewById(R.id.tv_d);
		tv_address = (TextView)findViewById(R.id.tv_address);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_confirm = (TextView)findViewById(R.id.tv_confirm);
		tv_d.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		Intent intent = getIntent();
		hmCompany = (HashMap<String, String>)intent.getSerializableExtra("hmCompany");
		if (hmCompany != null) {
			String companyname = hmCompany.get("companyname");
			setTitle("公司详情");
			String companyintro = ToDBC(hmCompany.get("companyintro"));
			tv_a.setText("\b\b\b\b"+companyintro);
			tv_address.setText(hmCompany.get("companyaddr"));
			tv_phone.setText(hmCompany.get("companytelno"));
			logopath = hmCompany.get("logopath");
			// The logo is fetched only when the map has a "logopath" entry.
			if (logopath != null) {
				new ThreadLogo().start();
			}
		}
	}
	
	/**
	 * Converts full-width characters to their ASCII forms: the ideographic space 12288 becomes 32,
	 * and anything strictly between 65280 and 65375 is shifted down by 65248, so 65313 becomes 65.
	 * Other characters are left as they are.
	 */
	public static  String ToDBC(String input) { 
		char[] c = input.toCharArray(); 
		for (int i = 0; i < c.length; i++) { 
		if (c[i] == 12288) { 
		c[i] = (char) 32; 
		continue; 
		} 
		if (c[i] > 65280&& c[i] < 65375) 
		c[i] = (char) (c[i] - 65248); 
		} 
		return new String(c); 
		} 
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			if (!NetWorkUtil.isAvailableNetWork(this)) {
				Toast.makeText(this, getString(R.string.toast_lost_connection), Toast.LENGTH_LONG).show();
				break;
			}
			Intent IntentConfirm = new Intent();
			IntentConfirm.putExtra("hmCompany", hmCompany);
			IntentConfirm.setClass(this, OutsideCustomerInfoActivity.class);
			startActivity(IntentConfirm);
			finish();
			break;
		case R.id.tv_d:
			lineCount = tv_a.getLineCount();
			// The toggle's label holds the state: "收起" means the intro is expanded and should
			// collapse. The line count is changed only when the text spans more than three lines,
			// so a seven-line intro collapses to 3 and expands back to 7.
			if (tv_d.getText().toString().equals("收起")) {
				if (lineCount > 3)
					tv_a.setLines(3);
				tv_d.setText("展开详情");
			} else {
				if (lineCount > 3)
					tv_a.setLines(lineCount);
				tv_d.setText("收起");
			}
			break;
		}
	}

	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A new task runs on every focus change, gaining or losing.
		new TaskTextView().execute();
	}
	
	/**
	 * doInBackground does nothing; the task only defers onPostExecute to the UI thread, where
	 * tv_a's line count is read and tv_d is made visible for intros over three lines.
	 */
	class TaskTextView extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}
	
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			lineCount = tv_a.getLineCount();
			if (lineCount > 3)
				tv_d.setVisibility(View.VISIBLE);
		}
	}



	//logo图片获取
	class ThreadLogo extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				if (NetWorkUtil.isAvailableNetWork(OutsideBookCompanyInfoActivity.this)) {

					URL url = new URL("http://" +logopath);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
					// The bitmap is kept in a field and only signalled here, because the view must
					// be updated on the handler's thread; on any exception or without network no
					// message is sent and the logo stays unchanged.
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				company_logo.setImageBitmap(bitmap);
			}
		}
	};
}
