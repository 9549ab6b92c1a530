/*
 * Sends phone-data card commands over the Bluetooth service under app type 3. Each frame is a
 * fixed header plus optional data, passed to Transmit with its own nType from 0 to 6.
 * PhonePrivateSelect sends a select command carrying a fixed 16-byte identifier, and the other
 * commands use instruction bytes E8 or 9A. No state is shared except mBLEService, which setup can
 * replace after construction.
 */
package com.fenrinia.bluetooth43;

import android.util.Log;

public class SimPhonesApi {
	public static final String TAG = "SimPhonesApi";
	
	private static final int nAPPType = 3;
	
	private SunwardtelClientService mBLEService = null;
	
	public SimPhonesApi(SunwardtelClientService mService){
		mBLEService = mService;	
	}		
	//设置蓝牙服务
	public void setup(SunwardtelClientService mService){
		mBLEService = mService;
	}
	//发送命令给蓝牙模块
	private void sendData(byte []aData,int nType)
	{
		try {
			// Transmit exceptions are logged and not rethrown, so each method's return value only
			// reflects its own argument checks.
			int []mPara = new int[]{0,0,0,0,0};
			System.out.print("\n Send:" + BLECommon.bytesToHexString(aData));
			mBLEService.Transmit(aData, mPara, nAPPType, nType);
		} catch (Exception e) {			
			Log.e(TAG, e.getMessage());
		}
	}
	
	public boolean PhonePrivateSelect()
	{
		boolean bRet = false;
		// The identifier is parsed from a fixed hex string. If parsing yields anything other than
		// 16 bytes, nothing is sent and false is returned.
		byte [] aid = BLECommon.hexStringToBytes("50686F6E657344617461204170700000");//aid
		if (aid == null || aid.length != 16)
			return bRet;
		byte []InData = new byte[21];
		InData[0] = (byte) 0xA0;
		InData[1] = (byte) 0xA4;
		InData[2] = 0x04;
		InData[3] = (byte) 0x81;			//P2
		InData[4] = (byte) 0x10;			//Lc
		System.arraycopy(aid, 0, InData, 5, aid.length);
		sendData(InData,0);
		return true;
	}
	
	public boolean PhonesAdd(byte encrypttype,byte []phonescipherdata,byte []phonesdatamd5,byte []uuid)
	{
		if(phonescipherdata==null||phonescipherdata.length!=128)
			return false;
		if(phonesdatamd5==null||phonesdatamd5.length!=0x10)
			return false;
		int datalen;
		// P2 carries encrypttype, and Lc counts 128 cipher bytes + 16 digest bytes = 144, or 160
		// when a 16-byte UUID is appended for type 0x01. The whole frame is 149 or 165 bytes.
		if(encrypttype == 0x01)						//蓝牙认证 增加UUID属性
		{
			if(uuid==null||uuid.length!=16)
				return false;
			datalen= 160;
		}
		else
			datalen= 144;
		byte []InData = new byte[datalen + 5];

		int i=0;
		InData[i++] = (byte) 0xE8;
		InData[i++] = (byte) 0x4C;
		InData[i++] = 00;
		InData[i++] = encrypttype;
		InData[i++] = (byte)datalen;

		System.arraycopy(phonescipherdata, 0, InData, i,phonescipherdata.length);
		i+=phonescipherdata.length;

		System.arraycopy(phonesdatamd5, 0, InData,i, 0x10);
		i+=0x10;
		
		if(encrypttype==0x01)
		{
			System.arraycopy(uuid, 0, InData, i, 0x10);
			i+=0x10;
		}
		sendData(InData,1);
		return true;
	}
	
	public boolean PhonesDel(byte index)
	{
		boolean bRet = true;
		// Bytes are signed, so values from 0x80 upward read as negative and are rejected; only 0
		// to 8 pass.
		if(index<0||index>8)
			return false;
		// Differs from PhonesAction only in the third byte (01 here, 02 there) and in nType.
		byte []InData = new byte[]{(byte) 0xE8,0x4C,01,index,(byte) 0x01,00};
		sendData(InData,2);
		return bRet;
	}
	
	public boolean PhonesAction(byte index)
	{
		boolean bRet = true;
		if(index<0||index>8)
			return false;
		byte []InData = new byte[]{(byte) 0xE8,0x4C,02,index,(byte) 0x01,00};
		sendData(InData,3);		
		return bRet;
	}	
	
	public boolean PhonesRead(byte index)
	{
		boolean bRet = true;
		if(index<0||index>8)
			return false;
		byte []InData = new byte[]{(byte) 0xE8,0x4E,00,index,(byte) 0x38};
		sendData(InData,4);
		return bRet;
	}	
	public void CaUiccTeleGetRamdon()
	{
		// Fixed five-byte frames with no parameters; unlike the other commands, these two methods
		// return nothing.
		byte []InData = new byte[]{(byte) 0x9A,0x46,00,00,(byte) 0x08};
		sendData(InData,5);
	}
	public void CaUiccTeleGetCardID()
	{
		byte []InData = new byte[]{(byte) 0x9A,0x48,00,00,(byte) 0x08};
		sendData(InData,6);
	}
}
