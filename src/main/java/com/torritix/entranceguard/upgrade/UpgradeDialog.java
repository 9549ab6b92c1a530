/*
 * Shows the size of a pending update and starts the shared Upgrade download when the user taps the
 * download button, tracking it on a progress bar. onCreate registers a DownCallback whose methods,
 * called on the download thread, only store values and post messages to a Handler, so all view
 * changes happen on the main thread. On completion the handler launches the system package
 * installer for the saved file and closes the screen; on failure it shows a toast. Destroying the
 * activity cancels the shared download.
 */
package com.torritix.entranceguard.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * UI显示
 * 
 */
public class UpgradeDialog extends Activity implements View.OnClickListener {

	/**
	 * Written by the download thread and read by the handler, which ignores values outside 0 to
	 * 100.
	 */
	private int progress;// 当前进度
	/**
	 * Starts as the size extra passed in by Upgrade.checkUpgrade and is shown to the user as a
	 * double, for example "1050.0".
	 */
	private double size;// 总大小
	private String fileAddress;// 存储路径
	private String url;// 下载路径
	/**
	 * Guards only this screen: it stops repeated taps on the download button from starting a
	 * second Upgrade.download.
	 */
	private boolean isDownLoading = false;// 停止下载控制

	private ProgressBar download_progress;// 滚动条
	private TextView progress_text;// 文件大小显示
	private TextView updateDesc;
	private Button btn_download;// 下载按钮
	private Button btn_cancel;// 取消按钮

	private static final int DOWNLOAD_UPDATE = 2;
	private static final int DOWNLOAD_COMPLETE = 1;
	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * constructor binds it to the main looper and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_UPDATE:
				if (progress >= 0 && progress <= 100) {
					download_progress.setProgress(progress);
				}
				break;
			// Opens the installer for the same path Upgrade writes to, then closes this screen.
			case DOWNLOAD_COMPLETE:
				Log.i("downLoad", "DOWNLOAD_COMPLETE");
				download_progress.setProgress(100);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// 表示的是安装的意思
				intent.setDataAndType(Uri.fromFile(new File(fileAddress)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				finish();
				break;
			// Failure code sent by downFailed and by download. This case only shows a toast; the
			// sender closes the screen.
			case -1:
				Toast.makeText(UpgradeDialog.this, "下载失败", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);

		// Replaces any listener set earlier, so the most recently created dialog receives the
		// shared download's events.
		Upgrade.setCallback(new Upgrade.DownCallback() {

			@Override
			public void downUpdate(int pro) {
				progress = pro;
				handler.sendEmptyMessage(DOWNLOAD_UPDATE);
			}

			@Override
			public void downFailed() {
				handler.sendEmptyMessage(-1);
				finish();
			}

			@Override
			public void downComplete() {
				handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
			}

		});
		url = getIntent().getStringExtra("url");
		// getLongExtra falls back to 0 when the size extra is absent.
		size = getIntent().getLongExtra("size", 0);
		// 与 Upgrade 下载保存的文件一致
		fileAddress = Environment.getExternalStorageDirectory() + "/Elite/update.apk";
		initView();
	}

	private void initView() {
		// 初始化组件
		download_progress = (ProgressBar) findViewById(R.id.download_progress);
		download_progress.setProgress(0);
		progress_text = (TextView) findViewById(R.id.progress_text);
		progress_text.setText("文件大小 ："+size+"字节");
		updateDesc = (TextView) findViewById(R.id.updateDesc);
		btn_download = (Button) findViewById(R.id.btn_download);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_download.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download:
			if (!isDownLoading) {
				Toast.makeText(this, "开始下载", Toast.LENGTH_LONG).show();
				isDownLoading = true;
				Upgrade.download(url);
			}
			break;
		// cancel only clears this screen's flag. finish leads to onDestroy, which calls
		// Upgrade.cancel to stop the shared download thread.
		case R.id.btn_cancel:
			cancel();
			finish();
			break;
		}
	}

	/**
	 * 实现下载多线程并显示
	 * 
	 */
	private void download() {
		isDownLoading = true;
		try {
			// 创建一个文件
			File file = new File(fileAddress);
			FileOutputStream fos = new FileOutputStream(file);
			InputStream is = getInputStream(url);

			double count = 0.0;

			while (true) {
				int i = is.read();
				if (i == -1)
					break;
				if (!isDownLoading)
					return;
				count++;
				// Fraction done so far: with a size of 2000, the twentieth byte gives 0.01, so
				// percent becomes 1 and one update is posted.
				double x = count / size;
				// 进度变化时才通知界面
				if (progress != (int) (x * 100)) {
					final int percent = (int) (x * 100);
					if (progress != percent) {
						progress = percent;
						handler.sendEmptyMessage(DOWNLOAD_UPDATE);
					}
				}
				fos.write(i);
				fos.flush();
			}
			fos.close();
			handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
			finish();
		}
	}

	/**
	 * 取消下载行为
	 */
	private void cancel() {
		isDownLoading = false;
	}

	/**
	 * 获取URL的输入流
	 * 
	 * @param httpUrl
	 *            不是链接->null, 建立不了链接->异常
	 */
	private InputStream getInputStream(String httpUrl) throws IOException {
		InputStream is = null;
		try {
			URL url = new URL(httpUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// Overwrites the size received from the intent with the server's content length.
			size = urlConn.getContentLength();
			is = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return is;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared background download at its next read, whether the screen closed through
		// cancel, failure or completion.
		Upgrade.cancel();
	}
}
