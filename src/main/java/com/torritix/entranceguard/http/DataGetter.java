/*
 * Wraps each command of one HTTP form interface in a static method that starts its own background
 * thread, builds a form with a "cmd" field and a "prm" JSON string, posts it, and hands the raw
 * response text to one shared listener. Every request method except resetDomainPwd takes the card
 * number and random number from the map that EntranceGuardFileUtil.readDataFromSDcard returns for
 * the given Context. The listener is read when the response arrives, called once and then cleared,
 * so a caller sets it with setListener just before each request. The static isAvaible flag lets
 * interrupt drop successful responses. Any exception is reported to the listener as the string
 * "-2".
 */
package com.torritix.entranceguard.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.fenrinia.bluetooth43.BLECommon;
import com.fenrinia.bluetooth43.Md5;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import okio.OkHttpUtil;

import org.json.JSONObject;

/**
 * Holds only static state and static methods, so nothing here needs an instance. Each request
 * method returns at once, before its network call has even started.
 */
public class DataGetter {
	public static final String ACTION_NETERROR = "com.torritix.entrancegurad.neterror";
	/**
	 * Shared by all requests and read on the worker thread when a response comes back, not when
	 * the request starts, so whichever listener is set at that moment gets the result. For
	 * example, page A sets its listener and starts a request, then page B sets its own listener
	 * before A's response arrives. B receives A's result, the field is cleared, and B's own
	 * response later finds null and is dropped.
	 */
	static DataBackListener listener;
	/**
	 * 是否丢弃结果
	 */
	static boolean isAvaible = true;
	/**
	 * Passed to ServerAddress.of only by the three Huafee methods. The other requests pass the
	 * same address written out without the trailing slash.
	 */
	public static final String BASE_URL = "https://app.gate-server.example/door/index.php/Interfaces/";

	private static HashMap<String, NetworkTask> tasks = new HashMap<String, NetworkTask>();

	/**
	 * Replaces any listener still waiting on an earlier request. Except for ordergetOrderInfoN,
	 * which captures its listener at call time, the new listener receives the next response of any
	 * request and is then cleared.
	 */
	public static void setListener(DataBackListener listener) {
		DataGetter.listener = listener;
	}

	/**
	 * Sends only the card number and random number. requestBack runs on the worker thread started
	 * here, so a listener that updates Android views must post back to the main thread itself.
	 */
	public static void authoritygetAuthorityList(final Context context) {
		// A new thread per call, so calling this twice starts two independent requests that
		// compete for the single shared listener.
		new Thread() {
			public void run() {
				// excute is overridden here and called directly on the thread started above, so
				// the whole request runs on that thread.
				NetworkTask task = new NetworkTask("Authority.getAuthorityList") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Authority.getAuthorityList");
							// 通过数据文件获取Casimid和randnum
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							// If readDataFromSDcard returns null, data.get throws, and the catch
							// below reports "-2" without posting anything. A missing "cardno" or
							// randnum entry gives a null value here instead.
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							// The parameters travel as one JSON string in the "prm" form field,
							// not as separate fields, e.g. {"casimid":"C","randnum":"R"}. Key
							// order follows the HashMap and is not fixed.
							param.put("prm", new JSONObject(prm).toString());
							// okHttpPost blocks this worker thread until it returns a response or
							// throws. The text it returns is handed on unparsed.
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							// The response is delivered once, and then the field is cleared so the
							// next response finds null. When isAvaible is false the response is
							// dropped, but the listener is not cleared and stays set for the next
							// response.
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							// Any exception from reading the data file, building the JSON or
							// posting ends here. It is reported as "-2" even after interrupt, and
							// the listener is cleared.
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				// Set just before the request runs, so an interrupt called before this point has
				// no effect on this request. It also re-enables delivery for earlier requests
				// whose responses are still pending.
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 话费充值 *****************************************************/
	public static void TelChargeGetBill(final Context context) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Huafei.getBill") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Huafee.getBillList");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							param.put("prm", new JSONObject(prm).toString());

							Log.d("result", "param:==>>" + param.toString());
							// Uses BASE_URL with its trailing slash, as do the other two Huafee
							// methods.
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(BASE_URL), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/**
	 * Sends the same identity pair as getBillList; only the cmd value differs.
	 */
	public static void TelChargeGetUserId(final Context context) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Huafee.getLLUserid") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Huafee.getLLUserid");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							param.put("prm", new JSONObject(prm).toString());
							Log.d("result", "param:==>>" + param.toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(BASE_URL), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/**
	 * The billid array is read on the worker thread, not copied at call time, so changing its
	 * contents after this call can change what is sent. payway is forwarded unchanged.
	 */
	public static void PayBillsApply(final Context context, final int[] billid, final String payway) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Huafee.payBillRequest") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Huafee.payBillRequest");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							// The map holds Object values because billid is an int array. Gson
							// writes it as a JSON list: billid {12, 15} with payway "1" gives
							// "billid":[12,15] and "payway":"1" next to the identity pair.
							HashMap<String, Object> prm = new HashMap<String, Object>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("billid", billid);
							prm.put("payway", payway);
							param.put("prm", new Gson().toJson(prm));
							Log.d("result", "param:==>>" + param.toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(BASE_URL), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 公司信息列表 *****************************************************/
	public static void companygetCompanyInfoN(final Context context) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Company.getCompanyInfoN") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Company.getCompanyInfoN");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							// Both paging fields are "*" rather than numbers, unlike the
							// department list, which sends 0 and 10.
							prm.put("startline", "*");
							prm.put("countline", "*");
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							// These logs run after the post but before delivery. Any exception
							// they throw is caught below, so a response that did arrive would be
							// reported as "-2".
							Log.i("param", new JSONObject(param).toString());
							Log.i("result", result);
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 部门信息列表 *****************************************************/
	public static void departmentgetDepartmentInfoN(final Context context) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Department.getDepartmentInfoN") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Department.getDepartmentInfoN");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("startline", "0");
							prm.put("countline", "10");
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 公司信息（id） *****************************************************/
	public static void companygetCompanyInfoById(final Context context,
			final String companyId) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Company.getCompanyInfoById") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Company.getCompanyInfoById");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("companyid", companyId);
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 外部预约 *****************************************************/
	/**
	 * 
	 * @param context
	 * @param companyid
	 * @param ordername
	 * @param ordersex
	 * @param ordercompany
	 * @param ordertelno
	 * @param ordertime
	 *            "20170522"
	 */
	public static void orderoutboundOrder(final Context context, final String companyid,
			final String ordername, final String ordersex, final String ordercompany,
			final String ordertelno, final String ordertime) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Order.outboundOrder") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Order.outboundOrder");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("ordername", ordername);
							prm.put("companyid", companyid);
							prm.put("ordersex", ordersex);
							prm.put("ordercompany", ordercompany);
							prm.put("ordertelno", ordertelno);
							prm.put("ordertime", ordertime);
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 内部预约 *****************************************************/
	/**
	 * 
	 * @param context
	 * @param departid
	 * @param ordername
	 * @param ordersex
	 * @param ordertelno
	 * @param orderdepartid
	 * @param ordertime
	 *            "20170522"
	 */
	public static void orderinternalOrder(final Context context, final String departid,
			final String ordername, final String ordersex, final String orderdepartid,
			final String ordertelno, final String ordertime) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Order.internalOrder") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Order.internalOrder");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("departid", departid);
							prm.put("ordername", ordername);
							prm.put("ordersex", ordersex);
							prm.put("ordertelno", ordertelno);
							prm.put("orderdepartid", orderdepartid);
							prm.put("ordertime", ordertime);
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 获得预约信息列表 *****************************************************/
	/**
	 * 
	 * @param context
	 * @param orderflag
	 *            1：接收预约 2：已发送 3：邀请我 4：我预约的
	 * @param startline
	 * @param countline
	 */
	public static void ordergetOrderInfoN(final Context context, final String orderflag,
			final String startline, final String countline) {
		// 结果交给发请求时设的监听：内外访两页的请求同时在途时，各自的结果回到各自的页面
		final DataBackListener back = listener;
		// The thread works only through the captured back, not the shared field, for delivery.
		// setListener calls made after this method returns therefore cannot redirect this
		// response.
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Order.getOrderInfoN") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Order.getOrderInfoN");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("orderflag", orderflag);
							prm.put("startline", startline);
							prm.put("countline", countline);
							// Callers cannot set a time window here; both time fields are always
							// "*".
							prm.put("starttime", "*");
							prm.put("finaltime", "*");
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							// Delivery to back still depends on isAvaible, so an interrupt drops
							// this response too.
							if (null != back && isAvaible) {
								back.requestBack(context, this, result);
								// Cleared only when the shared field still holds the same object.
								// A listener set meanwhile for another request stays in place for
								// that request.
								if (listener == back) listener = null;
							}
						} catch (Exception e) {
							// Failure also goes to the captured listener, even if setListener has
							// replaced the shared one since the call.
							if (null != back) {
								back.requestBack(context, this, "-2");
								if (listener == back) listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/********************************************* 开锁记录上传*************************************************/
	/**
	 * 
	 * @param context
	 * @param record
	 *            采集的开锁记录
	 */
	public static void AuthorityuploadRecord(final Context context,
			final ArrayList<byte[]> record) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Authority.uploadRecord") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Authority.uploadRecord");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);

							// prm is assembled by hand instead of with JSONObject. The card number
							// and random number go between quotes as they are, so they must
							// contain no quote or backslash for the result to stay valid JSON.
							StringBuilder sb = new StringBuilder();
							sb.append("{");
							sb.append("\"" + "casimid" + "\"" + ":" + "\""
									+ data.get("cardno") + "\"" + ",");
							sb.append("\"" + "randnum" + "\"" + ":" + "\""
									+ data.get(EntranceGuardFileUtil.RANDNUM) + "\"" + ",");
							// The resulting shape is
							// {"casimid":"C","randnum":"R","record":[{"0":"..."}]}, with a single
							// object in the array under the key "0".
							sb.append("\"" + "record" + "\"" + ":" + "[{" + "\"" + "0" + "\""
									+ ":" + "\"");
							// The records' hex strings are appended back to back with no separator
							// into that one "0" value, so the server cannot tell record boundaries
							// from the text alone. An empty list gives "0":"".
							for (byte[] b : record) {
								sb.append(BLECommon.bytesToHexString(b));
							}
							sb.append("\"" + "}]");
							sb.append("}");
							Log.i("sb", sb.toString());
							param.put("prm", sb.toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							// Only the failure path clears SP_KEY_SYNING. commit writes
							// synchronously on this worker thread, so the flag is already false
							// when the listener receives "-2".
							SharedPreferences sp = context.getSharedPreferences(
									EntranceGuardFileUtil.SP_NAME,Context.MODE_PRIVATE);
							Editor mEditor = sp.edit();
							mEditor.putBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false);
							mEditor.commit();
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 获取考勤记录(个人) *****************************************************/
	/**
	 * 
	 * @param context
	 * @param status
	 *            % 表示所有
	 * @param starttime
	 *            * 表示当月， "2017/06/20" 表示某一天
	 * @param finaltime
	 *            * 表示当月， "2017/06/21" 表示某一天
	 * @param startline
	 * @param countline
	 */
	public static void AttendancegetPersonalRecord(final Context context,
			final String status, final String starttime, final String finaltime,
			final String startline, final String countline) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Attendance.getPersonalRecord") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Attendance.getPersonalRecord");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("status", status);
							prm.put("starttime", starttime);
							prm.put("finaltime", finaltime);
							prm.put("startline", startline);
							prm.put("countline", countline);
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 获取考勤记录(部门) *****************************************************/
	/**
	 * 
	 * @param context
	 * @param departid
	 *            本部门 departid 代表部门id
	 * @param status
	 *            % 表示所有
	 * @param starttime
	 *            * 表示当月， "2017/06/20" 表示某一天
	 * @param finaltime
	 *            * 表示当月， "2017/06/21" 表示某一天
	 * @param startline
	 * @param countline
	 */
	public static void AttendancegetDepartRecord(final Context context, final String departid,
			final String status, final String starttime, final String finaltime,
			final String startline, final String countline) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Attendance.getDepartRecord") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Attendance.getDepartRecord");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("departid", departid);
							prm.put("status", status);
							prm.put("starttime", starttime);
							prm.put("finaltime", finaltime);
							prm.put("startline", startline);
							prm.put("countline", countline);
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** Authority 更新权限 **********************************************/
	public static void AuthorityupdateAuthStatus(final Context context) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Authority.updateAuthStatus") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Authority.updateAuthStatus");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** Order 获得授权记录 **********************************************/
	/**
	 * 
	 * @param context
	 * @param flag
	 *            flag标识 1表示主动授权记录 2表示被动授权记录
	 * @param starttime
	 *            "2017/06/20"
	 * @param finaltime
	 *            "2017/06/21"
	 * @param startline
	 *            "0"
	 * @param countline
	 *            "1000"
	 */
	public static void OrdergetImpowerRecordN(final Context context, final String flag,
			final String starttime, final String finaltime, final String startline,
			final String countline) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Order.getImpowerRecordN") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Order.getImpowerRecordN");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("starttime", starttime);
							prm.put("finaltime", finaltime);
							prm.put("flag", flag);
							// Fixed at "%", which the attendance docs above describe as all
							// statuses.
							prm.put("status", "%");
							prm.put("startline", startline);
							prm.put("countline", countline);
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** Order 获得预约信息（id） **********************************************/
	/**
	 * 
	 * @param context
	 * @param orderid
	 *            orderid是指在列表的约定ID
	 */
	public static void OrdergetOrderInfoByid(final Context context, final String orderid) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Order.getOrderInfoByid") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Order.getOrderInfoByid");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("orderid", orderid);
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 预约接受 **********************************************/

	/**
	 * 
	 * @param context
	 * @param flag
	 *            flag等于1 表示接受预约，flag等于2 表示拒绝接受
	 * @param orderid
	 *            orderid是指在列表的约定ID
	 */
	public static void OrderApprove(final Context context, final String flag,
			final String orderid) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Order.Approve") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Order.Approve");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("orderid", orderid);
							prm.put("flag", flag);
							// Every approval sends this same fixed time window, and callers have
							// no parameter to change it.
							prm.put("time", "9:30-19:30");
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 换屏 **********************************************/

	public static void ActivitygetActivityN(final Context context, final String startline,
			final String countline) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Activity.getActivityN") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Activity.getActivityN");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("startline", startline);
							prm.put("countline", countline);
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 换屏 **********************************************/

	public static void ActivitygetActivityByID(final Context context, final String acID) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Activity.getActivityByID") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Activity.getActivityByID");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("acID", acID);
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 广告通知 **********************************************/

	public static void CompanyMessagegetMessageN(final Context context,
			final String startline, final String countline) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("CompanyMessage.getMessageN") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "CompanyMessage.getMessageN");
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", data.get("cardno"));
							prm.put("randnum", data.get(EntranceGuardFileUtil.RANDNUM));
							prm.put("startline", startline);
							prm.put("countline", countline);
							param.put("prm", new JSONObject(prm).toString());
							String result = OkHttpUtil.okHttpPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** 中断 数据返回 **********************************************/
	public static void interrupt() {
		isAvaible = false;
	}

	/*************************************************** 登录重置密码 **********************************************/
	public static void resetDomainPwd(final Context context, final String casimid,
			final String randnum, final String domainpwd, final String newdomainpwd) {
		new Thread() {
			public void run() {
				NetworkTask task = new NetworkTask("Safe.resetDomainPwd") {
					@Override
					public void excute() {
						try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("cmd", "Safe.resetDomainPwd");
							// The data file is still read, though its values are not used. An
							// exception from this read stops the reset before anything is sent and
							// is reported as "-2".
							HashMap<String, String> data = EntranceGuardFileUtil
									.readDataFromSDcard(context);
							HashMap<String, String> prm = new HashMap<String, String>();
							prm.put("casimid", casimid);
							prm.put("randnum", randnum);
							prm.put("domainpwd", domainpwd);
							prm.put("newdomainpwd", newdomainpwd);
							param.put("prm", new JSONObject(prm).toString());
							// Posts through okHttpsPost, while every other request here uses
							// okHttpPost.
							String result = OkHttpUtil.okHttpsPost(ServerAddress.of(
									"https://app.gate-server.example/door/index.php/Interfaces"), param, "UTF-8");
							if (null != listener && isAvaible) {
								listener.requestBack(context, this, result);
								listener = null;
							}
						} catch (Exception e) {
							if (null != listener) {
								listener.requestBack(context, this, "-2");
								listener = null;
							}
							e.printStackTrace();
						}
					}
				};
				isAvaible = true;
				task.excute();
			};
		}.start();
	}

	/*************************************************** MD5加密 **********************************************/
	/**
	 * md5加密
	 * 
	 * @param cmd
	 * @return
	 */
	private static byte[] getPasswordToBytes(String cmd) {
		byte[] pw = Md5.MD5(cmd.getBytes(), 16);
		return pw;
	}
}
