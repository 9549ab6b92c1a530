/*
 * Saves and loads a user record as JSON split across two files. Card number, verify code and
 * address go to data.txt under PROJECT_SD_COMMON_PATH. The fields named in KEYS go to a file in
 * the app's files directory, named as the package name followed by "private_data.txt". Gson writes
 * both files and org.json parses them back, and KEYS must hold the same names when reading as when
 * writing, because each name is looked up. Both read methods return null on any I/O or JSON
 * failure, and delBKSDir removes the stored files.
 */
package com.fenrinia.bluetooth43;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 对文件操作的工具类
 * 
 */
public class FileOperation implements AppPathConstant {

	/**
	 * 用来保存用户结果信息到本地的键值
	 */
	private static ArrayList<String> KEYS = new ArrayList<String>();

	/**
	 * Returns the shared list itself, so a caller that changes it changes which keys later writes
	 * and reads use.
	 */
	public static ArrayList<String> getKEYS() {
		return KEYS;
	}

	/**
	 * Empties the current list before adopting the caller's list by reference, so a list obtained
	 * earlier from getKEYS becomes empty.
	 */
	public static void setKEYS(ArrayList<String> string) {
		FileOperation.KEYS.clear();
		FileOperation.KEYS = string;
	}

	/**
	 * 判断本地是否存在公交数据
	 * 
	 * @return
	 */
	public static boolean isDataExist(Context context) {
		boolean result = false;
		try {
			// Only checks whether CA_DATA_PATH exists; the context is not consulted.
			File bks = new File(CA_DATA_PATH);
			if (bks.exists()) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 判断是否存在私有数据（保存在应用自己的目录中）
	 * 
	 * @return
	 */
	public static boolean isPrivateDataExist(Context context) {
		boolean result = false;
		try {
			// The file name is the package name joined directly to "private_data.txt"; the write,
			// read and delete methods build this same name.
			File privateData = new File(context.getFilesDir(),
					context.getPackageName() + "private_data.txt");
			if (privateData.exists()) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 删除公共目录下的文件和私有数据
	 * 
	 * @return
	 */
	public static boolean delBKSDir(Context context) {
		// Deletes the private file, then the common directory and the plain files listed inside
		// it. Returns false if any step throws, including when list() yields null because the
		// directory is gone.
		try {
			new File(context.getFilesDir(), context.getPackageName() + "private_data.txt").delete();
			// 删除文件所在目录
			File commonFile = new File(PROJECT_SD_COMMON_PATH);
			commonFile.delete();
			String[] tempList = commonFile.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				// Avoids a doubled separator whether or not the constant already ends with one.
				if (PROJECT_SD_COMMON_PATH.endsWith(File.separator)) {
					temp = new File(PROJECT_SD_COMMON_PATH + tempList[i]);
				} else {
					temp = new File(PROJECT_SD_COMMON_PATH + File.separator
							+ tempList[i]);
				}
				// Subdirectories are skipped; only plain files are deleted.
				if (temp.isFile()) {
					temp.delete();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 将用户信息保存在sd卡，私有数据保存在应用自己的目录中，其他应用读不到
	 * 
	 * @param map
	 */
	public static void writeDataToSDcard(HashMap<String, String> map,
			Context context) {
		try {
			// A key missing from map gives a null value, which Gson drops by default, so that key
			// is absent from the JSON and a later getString on it fails.
			HashMap<String, String> publicData = new HashMap<String, String>();
			publicData.put(GlobalConfig.SAVE_KEY_CARDNO,
					map.get(GlobalConfig.SAVE_KEY_CARDNO));
			publicData.put(GlobalConfig.SAVE_KEY_VERIFY_CODE,
					map.get(GlobalConfig.SAVE_KEY_VERIFY_CODE));
			publicData.put(GlobalConfig.SAVE_KEY_ADDRESS,
					map.get(GlobalConfig.SAVE_KEY_ADDRESS));

			HashMap<String, String> privateData = new HashMap<String, String>();
			// Only the names currently in KEYS reach the private file.
			for (String key : KEYS) {
				privateData.put(key, map.get(key));
			}

			Gson json = new Gson();
			String pos = json.toJson(publicData);
			String privatePos = json.toJson(privateData);
			Log.i("pos========", pos.length() + "----" + privatePos.length());
			File dir = new File(PROJECT_SD_COMMON_PATH);
			dir.mkdirs();
			// This path is built by plain concatenation, unlike the separator check in delBKSDir.
			File file = new File(PROJECT_SD_COMMON_PATH + "data.txt");
			file.createNewFile();
			File privateFile = new File(context.getFilesDir(),
					context.getPackageName() + "private_data.txt");
			privateFile.createNewFile();
			// Opening the stream truncates any earlier content. Since both writes share one try
			// block, a failure on the public file skips the private one.
			FileOutputStream outStream = new FileOutputStream(
					PROJECT_SD_COMMON_PATH + "data.txt");
			OutputStreamWriter writer = new OutputStreamWriter(outStream,
					"UTF-8");
			writer.write(pos);
			writer.flush();
			writer.close();
			outStream.close();

			FileOutputStream privateStream = new FileOutputStream(privateFile);
			OutputStreamWriter privateWriter = new OutputStreamWriter(
					privateStream, "UTF-8");
			privateWriter.write(privatePos);
			privateWriter.flush();
			privateWriter.close();
			privateStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取本地存储的用户数据
	 * 
	 * @return
	 */
	public static HashMap<String, String> readDataFromSDcard(Context context) {
		// Reads both files line by line, adding "\n" after each line, then parses them. Returns
		// null when either file cannot be read, either text is not a JSON object, or any expected
		// key is missing.
		HashMap<String, String> map = new HashMap<String, String>();
		StringBuffer publicString = new StringBuffer("");
		StringBuffer privateString = new StringBuffer("");
		BufferedReader reader = null;
		BufferedReader privateBf = null;
		InputStream publicIs = null;
		InputStream privateIs = null;
		try {
			publicIs = new FileInputStream(new File(PROJECT_SD_COMMON_PATH
					+ "data.txt"));
			InputStreamReader inputStreamReader = new InputStreamReader(
					publicIs, "UTF-8");
			reader = new BufferedReader(inputStreamReader);
			String line = "";
			while ((line = reader.readLine()) != null) {
				// 这样的话读入的一行字符串不包含换行 因此要后面加上换行
				publicString.append(line);
				publicString.append("\n");
			}

			privateIs = new FileInputStream(new File(context.getFilesDir(),
					context.getPackageName() + "private_data.txt"));
			InputStreamReader privateInputStream = new InputStreamReader(
					privateIs, "UTF-8");
			privateBf = new BufferedReader(privateInputStream);
			String lin = "";
			while ((lin = privateBf.readLine()) != null) {
				privateString.append(lin);
				privateString.append("\n");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing the BufferedReaders also closes the wrapped file streams.
			try {
				if (reader != null) {
					reader.close();
				}
				if (privateBf != null) {
					privateBf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			JSONObject publicJSON = new JSONObject(publicString.toString());
			JSONObject privateJSON = new JSONObject(privateString.toString());
			map.put(GlobalConfig.SAVE_KEY_CARDNO,
					publicJSON.getString(GlobalConfig.SAVE_KEY_CARDNO));
			map.put(GlobalConfig.SAVE_KEY_VERIFY_CODE,
					publicJSON.getString(GlobalConfig.SAVE_KEY_VERIFY_CODE));
			map.put(GlobalConfig.SAVE_KEY_ADDRESS,
					publicJSON.getString(GlobalConfig.SAVE_KEY_ADDRESS));

			for (String key : KEYS) {
				// Private values go through get(key).toString(), so non-string JSON values come
				// back as their text form.
				map.put(key, privateJSON.get(key).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return map;
	}
	

	
	/**
	 * 读取本地存储的蓝牙用户数据
	 * 
	 * @return
	 */
	public static HashMap<String, String> readBluetoothData() {
		// Reads only the public file, returning the card number, verify code and address, or null
		// on any failure.
		HashMap<String, String> map = new HashMap<String, String>();
		StringBuffer publicString = new StringBuffer("");
		BufferedReader reader = null;
		InputStream publicIs = null;
		try {
			publicIs = new FileInputStream(new File(PROJECT_SD_COMMON_PATH
					+ "data.txt"));
			InputStreamReader inputStreamReader = new InputStreamReader(
					publicIs, "UTF-8");
			reader = new BufferedReader(inputStreamReader);
			String line = "";
			while ((line = reader.readLine()) != null) {
				// 这样的话读入的一行字符串不包含换行 因此要后面加上换行
				publicString.append(line);
				publicString.append("\n");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			JSONObject publicJSON = new JSONObject(publicString.toString());

			map.put(GlobalConfig.SAVE_KEY_CARDNO,
					publicJSON.getString(GlobalConfig.SAVE_KEY_CARDNO));
			map.put(GlobalConfig.SAVE_KEY_VERIFY_CODE,
					publicJSON.getString(GlobalConfig.SAVE_KEY_VERIFY_CODE));
			map.put(GlobalConfig.SAVE_KEY_ADDRESS,
					publicJSON.getString(GlobalConfig.SAVE_KEY_ADDRESS));

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return map;
	}

}
