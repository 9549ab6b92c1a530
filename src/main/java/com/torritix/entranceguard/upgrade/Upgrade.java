/*
 * Asks the update server for a newer package of the running app and opens UpgradeDialog with the
 * package URL and size. It also downloads a package from a given URL to a fixed external-storage
 * path on a background thread. checkUpgrade makes two POSTs in sequence: the first yields an id
 * and a size, and the second turns that id into the download URL. download, cancel and the
 * DownCallback registered through setCallback share static state: the isDownLoading flag, the
 * progress counter and the size taken from the HTTP response. Callbacks fire on the download
 * thread, not the UI thread.
 */
package com.torritix.entranceguard.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import okio.OkHttpUtil;

import com.torritix.entranceguard.http.ServerAddress;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 后台下载任务实现
 * 
 */
public class Upgrade {
	/**
	 * Listener for download events. Every method is called from the download thread, so an
	 * implementation that touches views must hand the work to the main thread.
	 */
	interface DownCallback {
		void downUpdate(int progress);

		void downComplete();

		void downFailed();
	}

	/**
	 * Single shared listener. A later setCallback replaces it, even for a download already
	 * running.
	 */
	private static DownCallback callback;
	/**
	 * Set true when a download thread starts and false by cancel. The loop checks it once per
	 * read, so cancelling takes effect at the next chunk.
	 */
	private static boolean isDownLoading = false;
	/**
	 * Counts read calls, not bytes. It wraps to 0 after reaching 100, and because it is static it
	 * carries over between downloads.
	 */
	private static int progress;
	/**
	 * Content length from the latest connection, which fixes the read chunk size.
	 */
	private static long size;
	private static String upgradeUrl = "https://203.0.113.10/smartpos_new/App/index.php/Interface";
	/**
	 * Built once at class load. UpgradeDialog rebuilds the same path for the install intent, so
	 * the two must change together.
	 */
	private static String fileAddress = Environment.getExternalStorageDirectory() + "/Elite/update.apk";

	/**
	 * 实现下载多线程并显示
	 *
	 */
	public static void download(final String url) {
		new Thread() {
			@Override
			public void run() {
				isDownLoading = true;
				try {
					// 创建一个文件
					File file = new File(fileAddress);
					FileOutputStream fos = new FileOutputStream(file);
					// Must come before the buffer allocation below, because getInputStream sets
					// size from the response's content length. A malformed URL yields null here,
					// so the first read throws and control lands in the catch and downFailed.
					InputStream is = getInputStream(url);

					// 每次读取总大小的百分之一
					byte[] inputByte = new byte[(int) (size / 100)];
					int read;
					while ((read = is.read(inputByte)) != -1) {
						// Returning here skips fos.close and downComplete, so a cancelled download
						// reports neither completion nor failure.
						if (!isDownLoading)
							return;
						if (callback != null) {
							// The post-increment reports the count before this read: the first
							// call passes 0 and the hundredth passes 99.
							callback.downUpdate(progress++);
						}
						fos.write(inputByte, 0, read);
						fos.flush();
						// After the hundredth read, one more read of up to size%100 bytes is
						// written (50 bytes for a size of 1050), a final update reports 100, and
						// the counter restarts at 0. Math.max keeps an end-of-stream -1 from being
						// used as a length.
						if (progress == 100) {
							// 读取除不尽的剩余部分
							byte[] left = new byte[(int) (size % 100)];
							fos.write(left, 0, Math.max(is.read(left), 0));
							fos.flush();
							if (callback != null) {
								callback.downUpdate(progress++);
							}
							progress = 0;
						}
					}
					// Reached once read returns -1, meaning the server's stream has ended.
					fos.close();
					if (callback != null) {
						callback.downComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.downFailed();
					}
				}
			}
		}.start();
	}

	/**
	 * 取消下载行为
	 */
	public static void cancel() {
		isDownLoading = false;
	}

	/**
	 * 获取URL的输入流
	 * 
	 * @param httpUrl
	 *            不是链接->null, 建立不了链接->异常
	 */
	private static InputStream getInputStream(String httpUrl) throws IOException {
		// Returns the response body stream after storing the content length in the shared size,
		// which download relies on for its chunk size.
		InputStream is = null;
		try {
			URL url = new URL(httpUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// HttpURLConnection gives -1 here when the server sends no length.
			size = urlConn.getContentLength();
			is = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return is;
	}

	public static void setCallback(DownCallback cb) {
		callback = cb;
	}

	/**
	 * 向服务器查询升级包，并打开下载对话框
	 * 
	 * @param context
	 */
	public static void checkUpgrade(final Context context) {
		// The whole exchange runs off the calling thread. Any network, parse or missing-key
		// failure is only printed, so no dialog appears.
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("act", "apk_update");
					// The value field is a one-element JSON array built by string concatenation,
					// holding this app's package name and integer version code.
					params.put("value", "[{\"package_name\":\""
							+ getPackageName(context) + "\",\"app_version_code\":\""
							+ getVersionCode(context) + "\"}]");
					String recode = OkHttpUtil.okHttpPost(ServerAddress.of(upgradeUrl), params,
							"UTF-8");
					Log.i("upgrade", recode);
					JSONArray array = new JSONArray(recode);
					// Only the first element of the reply array is read; an empty array throws and
					// ends the check.
					JSONObject js = array.getJSONObject(0);
					String basicId = js.getString("id");
					// app_size arrives as a string and is parsed to a long, so a non-numeric value
					// throws NumberFormatException.
					long apkSize = Long.valueOf(js.getString("app_size"));

					HashMap<String, String> downloadParams = new HashMap<String, String>();
					downloadParams.put("act", "apk_download");
					downloadParams.put("id", basicId);
					downloadParams.put("mac_1", "mac_1");
					recode = OkHttpUtil.okHttpPost(ServerAddress.of(upgradeUrl), downloadParams,
							"UTF-8");
					Log.i("upgrade", recode);
					JSONObject downloadJs = new JSONObject(recode);
					// The download URL is read from the key spk_url of the second reply.
					String apkUrl = downloadJs.getString("spk_url");
					Intent intent = new Intent(context, UpgradeDialog.class);
					// Required because context need not be an Activity; starting an activity from
					// a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("url", apkUrl);
					intent.putExtra("size", apkSize);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 得到版本名
	 */
	private static String getVersionName(Context ctx) {
		// An empty string is returned if the package lookup fails.
		String versionName = "";
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = pinfo.versionName;
			Log.e("versionCode", "versionCode =============" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getVersionName exception", "getVersionName exception:" + e.getMessage());
		}
		return versionName;
	}

	/**
	 * 得到版本号
	 */
	private static int getVersionCode(Context ctx) {
		// 0 is returned if the package lookup fails.
		int versionCode = 0;
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pinfo.versionCode;
			Log.e("versionCode", "versionCode =============" + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getVersionName exception", "getVersionName exception:" + e.getMessage());
		}
		return versionCode;
	}

	/**
	 * 得到包名
	 */
	private static String getPackageName(Context ctx) {
		// Looks up this app's own package, so the result matches ctx.getPackageName() unless the
		// lookup fails, in which case it stays empty.
		String packageName = "";
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			packageName = pinfo.packageName;
			Log.e("packageName", "packageName =============" + packageName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getPackageName exception", "getVersionName exception:" + e.getMessage());
		}
		return packageName;
	}

	/**
	 * 获得APP的名字
	 */
	private static String getApplicationName(Context ctx) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = ctx.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}
}
