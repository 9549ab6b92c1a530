/*
 * Converts timestamps between "yyyy-MM-dd HH:mm:ss" text and a compact "yyyyMMdd-HHmmss" form by
 * splitting and cutting strings, and builds the year list for a date picker.
 */
package com.torritix.entranceguard.util;

import java.util.Calendar;

public class DateFormatUtil {
	/**
	 * 将"2016-01-23 15:44:59"  格式的时间格式化为 "20160123-154459"形式
	 * @param timeStr
	 * @return
	 */
	public static String parsNowTime(String timeStr){
		String formatTime;
		//2016-01-23 15:44:59
		String [] strSplit = timeStr.split(" ");//拆分日期和时间
		String strTime = strSplit[0];//日期值
		String [] strs =  strTime.split("-");//拆分年月日
		String y = strs[0];
		String m = strs[1];
		String d = strs[2];
		String time = strSplit[1];//时间值
		String [] hs = time.split(":");//拆分时分秒
		String h = hs[0];
		String min = hs[1];
		String s = hs[2];
		formatTime = y + m + d + "-" + h + min + s;

		return formatTime;		
	}
	
	/**
	 * 将"20160123-154459"形式  格式化为出 "2016-01-23 15:44:59"形式
	 * @param timeStr
	 * @return
	 */
	public static String parsServerTime(String timeStr)
	{
		String mTime = "";
		// Fixed substring positions assume an eight-character date and a six-character time; the
		// day and the seconds take whatever remains.
		String[] times = timeStr.trim().split("-");
		String ymd = times[0];
		String hms = times[1];
		/* year */
		String y = ymd.substring(0, 4);
		/* month */
		String m = ymd.substring(4, 6);
		/* day */	
		String d = ymd.substring(6);		
		String h = hms.substring(0,2);		
		String min = hms.substring(2,4);		
		String s = hms.substring(4);
		mTime = y + "-" +m + "-"+ d + " "+h + ":"+min + ":"+s;
		
		return mTime;
		
	}

	/**
	 * 日期选择器的年份：从2012年到明年
	 * @return
	 */
	public static int[] pickerYears()
	{
		// Length is current year Y + 1 - 2012 + 1, so the array holds every year from 2012 through
		// Y + 1 inclusive.
		int[] years = new int[Calendar.getInstance().get(Calendar.YEAR) + 1 - 2012 + 1];
		for (int i = 0; i < years.length; i++)
			years[i] = 2012 + i;
		return years;
	}

}
