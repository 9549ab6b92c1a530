/*
 * Phone helpers that read the device's line-one number, list the six months before the current one
 * as yyyyMM strings, and open the dialer with a given number.
 */
package com.torritix.entranceguard.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TelNumUtil {
	
	/**
	 * 获取当前手机本机号码
	 * @param context
	 * @return
	 */
	public static String getLocalPhoneNum(Context context){
		TelephonyManager mTelephonyMgr = (TelephonyManager)
		        context.getSystemService(Context.TELEPHONY_SERVICE);
		// Can be null, for example when the SIM does not expose its number. String.valueOf keeps
		// the log call from failing and logs "null".
		String tel = mTelephonyMgr.getLine1Number();
		Log.d("TelNumUtil", String.valueOf(tel));
		return tel;
	}
	
	
	/**
	 * 获取近六个月的 月份列表
	 * @return
	 */
	public static List<String> getLastSixMonth(){
		List<String> sixMons = new ArrayList<String>();
		SimpleDateFormat matter = new   SimpleDateFormat("yyyyMM");
		Calendar   calendar   =   Calendar.getInstance();  
		Date date01 = calendar.getTime();
		BigDecimal time01 = new BigDecimal(matter.format(date01));
		for(int i =0;i<6;i++){
			// Stepping back before formatting leaves out the current month, so the list runs from
			// last month backwards, newest first. Calendar carries January back to the previous
			// December.
			calendar.add(Calendar.MONTH, -1);
			Date date02 = calendar.getTime();
			BigDecimal time02 = new BigDecimal(matter.format(date02));
			sixMons.add(String.valueOf(time02));
		}
		Log.d("sixMons", sixMons.toString());
		
		return sixMons;
		
	}

		public static void call(Context ctx,String tel){
			Intent intent=new Intent(Intent.ACTION_DIAL);
			// Needed when ctx is not an Activity. ACTION_DIAL only fills in the number; the user
			// still places the call.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			intent.setData(Uri.parse("tel:"+tel));
			ctx.startActivity(intent);
		}
	
}
