/*
 * Adds string keys to FileOperation for card session data, staff and company fields, and
 * SharedPreferences names and keys, plus one global availability flag.
 */
package com.torritix.entranceguard.util;

import com.fenrinia.bluetooth43.FileOperation;

public class EntranceGuardFileUtil extends FileOperation {
	
	/**
	 * These fields are public static and not final, so any code can reassign a key at runtime.
	 */
	public static String SESSIONID = "sessionid"; // sessionid  CA卡参数
	public static String CASIMID = "casimid"; //casimid
	public static String RANDNUM =  "randnum";//随机数
	public static String STAFFID = "staffid";//员工id
	public static String STAFFNAME = "staffname";//员工姓名
	public static String STAFFSEX = "staffsex";// 员工性别
	public static String STAFFTELNO =  "stafftelno";  // 电话号码
	public static String DEPARTID ="departid";// 部门id
	public static String DEPARTNAME = "departname"; //部门名称
	public static String COMPANYNAME = "companyname";  //公司名称
	public static String COMPANYID = "companyid";   //公司Id
	public static String STAFFPIC = "staffpic";    //照片的base64
	public static String JOBTITLE = "jobtitle"; // 职位
	/**
	 * Mutable global flag that starts false.
	 */
	public static boolean ISAVAIBLE = false;  // 能否能够正常工作
	/**
	 * Name of the SharedPreferences file that the SP_KEY_ values are read from and written to.
	 */
	public static String SP_NAME = "entrance_sp"; //SharedPreferences open name
	public static String SP_KEY_SYNING = "syning"; //是否正在同步
	public static String SP_KEY_NOTIFY_COUNT = "com.elte.ca_entranceguard.notifyCount"; // 公司公告未读数量
	public static String SP_KEY_PERENTIAL_COUNT = "com.elte.ca_entranceguard.perentialCount";
	public static String SP_KEY_COMPANY_COUNT = "com.elte.ca_entranceguard.companyCount";

}
