/*
 * Constants for external-storage paths and for the keys under which user information is saved. The
 * paths are resolved once from Environment.getExternalStorageDirectory when the interface is
 * initialised. The CA zip bundle, its BKS keystore file and a data file all sit in one common
 * folder under the storage root.
 */
package com.torritix.entranceguard.util;

import android.os.Environment;

/**
 * 本类用来保存 应用中所需要的目录名
 * 
 *
 */
public interface AppPathConstant {
	public static final String PATH_IMAGE = Environment
			.getExternalStorageDirectory()
			+ "/WisdomTown/Welfare/images";// 图片路径
	public static final String SD_ROOT_PATH = Environment.getExternalStorageDirectory()+ "/";
	public static final String SD_MAIN_PATH = "Elite/Common/";// 保存应用用公用文件路径	
	/**
	 * Joins to the storage root followed by Elite/Common/, and the three file paths below each
	 * append a file name to it.
	 */
	public static final String PROJECT_SD_COMMON_PATH = SD_ROOT_PATH + SD_MAIN_PATH;// 公用文件夹
	public static final String CA_ZIP_NAME = "app.zip";//应用用到的zip文件
	public static final String CA_BKS_NAME = "ca.bks";
	public static final String COMMON_DATA_FILENAME = "data.txt";
	public static final String CA_ZIP_PATH = PROJECT_SD_COMMON_PATH + CA_ZIP_NAME;// 应用用到的zip文件路径
	public static final String CA_BKS_PATH = PROJECT_SD_COMMON_PATH + CA_BKS_NAME;
	public static final String CA_DATA_PATH = PROJECT_SD_COMMON_PATH + COMMON_DATA_FILENAME; 
	public static final String KEYSTORE_PASSWORD = "<keystore-password>";// KeyStore密码
	/**
	 * Keys under which user information fields are stored and read; writers and readers must use
	 * the same strings.
	 */
	public final static String USER_INFO_TOKEN_KEY = "token"; // 用户信息的保存键值
	public final static String USER_INFO_NAME_KEY = "name"; // 用户信息中的name键值
	public final static String USER_INFO_ID_NUMBER_KEY = "id_number"; //身份证号码
	public final static String USER_INFO_IMG_KEY = "img"; // 用户头像地址
	public final static String USER_INFO_WELCOME_KEY = "welcome";
	public final static String USER_INFO_CARD_ID_KEY = "card_id"; // cardid
	public final static String USER_CA_ACCOUNT_KEY = "account";    // CA账号

}
