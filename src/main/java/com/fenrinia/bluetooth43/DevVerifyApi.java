/*
 * Builds a bind or verify command frame and sends it to the paired Bluetooth device through the
 * BLE service's Transmit. VerifyDevice reads the SIM's ICCID and IMSI, using fixed fallback values
 * when both are empty, and passes them to DeviceBondAPDU as type 0. Type 0 creates a new UUID and
 * stores it in the "device_info" preferences, together with the processed verify data and its
 * kind. Types 1 to 3 (reconnect, leave session, clear pairing) reload those stored values, so they
 * carry real data only after VerifyDevice has run. Each frame goes out on its own background
 * thread after a short delay.
 */
package com.fenrinia.bluetooth43;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class DevVerifyApi {	
	
	private SunwardtelClientService mBLEService = null;
	private BluetoothDevice mDevice = null;
	private Context mContext = null;
	/**
	 * Milliseconds each send thread sleeps before calling Transmit.
	 */
	private final static int TIME_WAIT = 300;
	/**
	 * Reopened from the "device_info" preferences file on every DeviceBondAPDU call.
	 */
	private SharedPreferences DeviceInfo;
	
	private final static int nAPPType = 00;  //密钥索引 00-公交  01-两票   02-个人数据区
	 
	
	public DevVerifyApi(SunwardtelClientService mService, BluetoothDevice device, Context context) {
		mBLEService = mService;
		mDevice = device;
		mContext = context;
	}
	
	/**
	 * * 函数描述： 检查设备   nType=0
	 */	
	public void VerifyDevice() {
		try 
		{			
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String strICCID = null;
			String strIMSI = null;
			try {
				strICCID = tm.getSimSerialNumber(); // 取出ICCID
				strIMSI = tm.getSubscriberId(); // 取出IMSI
			} catch (SecurityException e) { // 无权读取时同样使用下面的默认值
				e.printStackTrace();
			}
			System.out.println("ICCID:" + strICCID +"\n_IMSI:" + strIMSI);
			// The fallback is used only when both identifiers are missing; if either one was read,
			// the real values are kept.
			if( (strICCID == null || strICCID.length() == 0) && (strIMSI == null || strIMSI.length() == 0) )
			{
				strICCID = "02311150019123112177";
				strIMSI  = "460991234567890";
			}
			DeviceBondAPDU(00,strICCID,strIMSI);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 函数描述：验证连接，用于连接掉后，重新连接后发送           nType=1
	 */
	public void ComConnDevice() {
		try 
		{
			DeviceBondAPDU(01,"","");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * nType=2
	 *函数描述：退出会话
	 *返回类型：没有
	 */
	public void DisConnectDevice() {
		try 
		{			
			DeviceBondAPDU(02,"","");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * nType=3
	 *函数描述：清除已配对的设备信息
	 *返回类型：没有
	 */
	public void ClearSIMUUID() {
		try 
		{			
			DeviceBondAPDU(3,"","");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the frame as 0x90 0xE7, then an identifier-kind byte, an operation byte and a length
	 * byte, followed by the UUID bytes and then the verify-data bytes, and hands it to sendData
	 * with nType.
	 */
	private void DeviceBondAPDU(int nType,String strICCID,String strIMSI) {
		String strUUID = "";
		String strVerifyData = "";
		byte[] bUUID = null;
		byte[] bData = null;
		byte[] InData = null;
		int iValueType = 0;
		int iDataLen = 0;
		int iUUIDLen = 0; 
		DeviceInfo = mContext.getSharedPreferences("device_info", Context.MODE_PRIVATE);
		switch(nType) {
		case 0:  //手机检查设备
			// A fresh UUID is made and saved on every type-0 call, replacing the one that types 1
			// to 3 will later reload.
			strUUID = BLECommon.getUUID();
			DeviceInfo.edit().putString("uuid", strUUID).commit();
			bUUID = BLECommon.hexStringToBytes(strUUID);
			// An ICCID that is null or shorter than 20 characters falls back to the IMSI with
			// "809" in front and marks the kind as 1; a 20-character ICCID is used as it is, with
			// kind 0.
			if(strICCID == null || strICCID.length() < 20) //IMSI
			{		
				strVerifyData = "809" + strIMSI;
				iValueType = 1;
			}
			else //ICCID
			{
				strVerifyData = strICCID;				
			}
			
			bData = BLECommon.hexStringToBytes(strVerifyData);
			iUUIDLen = bUUID.length;
			iDataLen = bData.length;
			// Each byte goes through ReverseByte before it is stored. The saved verifyData is
			// therefore already transformed, and types 1 to 3 send it without applying the
			// transform again.
			for(int i =0;i < iDataLen;i++)
			{
				 bData[i] = BLECommon.ReverseByte((bData[i])); // 直接反转
			}
			strVerifyData = BLECommon.bytesToHexString(bData);
			DeviceInfo.edit().putString("verifyData", strVerifyData).commit();
			DeviceInfo.edit().putInt("verifyType", iValueType).commit();
			// Five header bytes plus the UUID and the data bytes.
			InData = new byte[5 + iDataLen + iUUIDLen];                              
			// Byte 2 gives the identifier kind the device should expect (1 ICCID, 2 IMSI), and
			// byte 3 gives operation 0, the check.
			if(iValueType == 0)
			{
				InData[2] = 1;  //ICCID
				InData[3] = 0;  //检查设备
			}
			else
			{
				InData[2] = 2; //IMSI
				InData[3] = 0;  //检查设备
			}			
			break;
		case 1: // 验证连接
			// If type 0 never ran, these reads fall back to "" and verify type 0.
			strUUID = DeviceInfo.getString("uuid", "");
			strVerifyData = DeviceInfo.getString("verifyData", "");
			iValueType = DeviceInfo.getInt("verifyType", 0);
			bUUID = BLECommon.hexStringToBytes(strUUID);
			bData = BLECommon.hexStringToBytes(strVerifyData);
			iUUIDLen = bUUID.length;
			iDataLen = bData.length;
			InData = new byte[5 + iDataLen + iUUIDLen];
			if(iValueType == 0)
			{
				InData[2] = 1; //ICCID
				InData[3] = 0; //检查设备
			}
			else
			{
				InData[2] = 2; //IMSI
				InData[3] = 0; //检查设备
			}		
			break;
		case 2:
			strUUID = DeviceInfo.getString("uuid", "");
			strVerifyData = DeviceInfo.getString("verifyData", "");
			iValueType = DeviceInfo.getInt("verifyType", 0);
			bUUID = BLECommon.hexStringToBytes(strUUID);
			bData = BLECommon.hexStringToBytes(strVerifyData);
			iUUIDLen = bUUID.length;
			iDataLen = bData.length;
			// This has the same layout as the reconnect case; only operation byte 3 differs, set
			// to 1 to leave the session.
			InData = new byte[5 + iDataLen + iUUIDLen];
			if(iValueType == 0)
			{
				InData[2] = 1; //ICCID
				InData[3] = 1; //退出会话设备
			}
			else
			{
				InData[2] = 2; //IMSI
				InData[3] = 1; //退出会话设备
			}		
			break;
		case 3:  
			strUUID = DeviceInfo.getString("uuid", "");
			strVerifyData = DeviceInfo.getString("verifyData", "");
			iValueType = DeviceInfo.getInt("verifyType", 0);
			bUUID = BLECommon.hexStringToBytes(strUUID);
			bData = BLECommon.hexStringToBytes(strVerifyData);
			iUUIDLen = bUUID.length;
			iDataLen = bData.length;
			InData = new byte[5 + iDataLen + iUUIDLen];
			// The identifier-kind byte is 0 here whatever the stored kind is; operation 3 asks the
			// device to delete the phone's pairing.
			InData[2] = 0;      
			InData[3] = 3;  //手机密钥删除设备
			break;
		}
		System.out.println("uuid:"+strUUID+"_Data:"+strVerifyData);
		// The UUID starts at offset 5, and the data follows directly after it.
		System.arraycopy(bUUID, 0, InData,5, iUUIDLen);
		System.arraycopy(bData, 0, InData, iUUIDLen +5, iDataLen);
		InData[0] = (byte)0x90; //验证apdu
		InData[1] = (byte)0xE7;
		// The length byte counts the UUID plus the data; the cast keeps only the low 8 bits.
		InData[4] = (byte) (iDataLen + iUUIDLen);
		sendData(InData, nType);		
	}
	
	/**
	 * Returns at once. Each call starts an independent thread, so back-to-back calls are not
	 * guaranteed to reach Transmit in call order, and failures are only printed.
	 */
	private void sendData(final byte[] aData, final int nType) {
		new Thread(){
			public void run() {				
				try 
				{
					Thread.sleep(TIME_WAIT);
					int[] mPara = {0,0,0,1,0};	
					// 发送APDU命令到蓝牙设备，并获取响应数据		
					mBLEService.Transmit(aData, mPara, nAPPType, nType);
				} catch (Exception e) {
					e.printStackTrace();
				}					
			}			
		}.start();			
	}
}
