/*
 * Builds fixed-layout command frames for a phone-data card application and hands each one to
 * SunwardtelClientService.Transmit under app type 3. Every public method fills a byte array with a
 * class byte, an instruction byte, two parameter bytes, a length byte and any data. It then calls
 * sendData with its own nType, from 0 to 6. GetClaIns, GetCardId and GetRandom take their class
 * byte from the shared static CLA_PhoneUicc, while callers of the Phones* methods pass cla and ins
 * themselves. Methods return true once the frame is handed over, and transmit failures are only
 * logged.
 */
package com.fenrinia.bluetooth43;

import android.util.Log;

public class SimPhones2Api {
	public static final String TAG = "SimPhones2Api";		
	private static final int nAPPType = 3;
	/**
	 * Static and not final, so a value stored by any constructor is seen by every instance of the
	 * class.
	 */
	private static byte CLA_PhoneUicc = (byte)0x90;								//设备设置非SE，切换CLA为0x90
	private static final byte INS_PhoneUiccGetPara = (byte) 0x70;
	private static final byte INS_PhoneUiccRandom = (byte) 0xE6;
	
	private SunwardtelClientService mBLEService = null;
	
	public SimPhones2Api(SunwardtelClientService mService,int nDeviceType ){
		mBLEService = mService;	
		// Only device type 2 assigns CLA_PhoneUicc here; any other type keeps whatever value the
		// static field already holds.
		switch(nDeviceType)
		{
		case 2:					//设备设置非SE，切换CLA为0x90
			CLA_PhoneUicc = (byte)0x90;
			break;
		}
	}	
	private void sendData(byte []aData,int nType)
	{
		try {
			// Exceptions from Transmit are logged and swallowed here, so the public methods still
			// return true and callers get no sign of a failed send.
			int []mPara = new int[]{0,0,0,0,0};
			System.out.print("\n Send:" + BLECommon.bytesToHexString(aData));
			mBLEService.Transmit(aData, mPara, nAPPType, nType);
		} catch (Exception e) {			
			Log.e(TAG, e.getMessage());
		}
	}	
	public boolean GetClaIns()				//获取CLA和INS
	{
		byte []InData = new byte[5];
		InData[0] = CLA_PhoneUicc;		
		InData[1] = INS_PhoneUiccGetPara;
		InData[2] = 0x20;
		InData[3] = 00;
		InData[4] = 02;
		sendData(InData,0);
		return true;
	}
	
	public boolean GetCardId()
	{
		byte []InData = new byte[5];
		InData[0] = CLA_PhoneUicc;		
		InData[1] = INS_PhoneUiccGetPara;
		InData[2] = 0x10;
		InData[3] = 0x00;
		InData[4] = 0x08;
		sendData(InData,1);
		return true;
	}
		
	public boolean GetRandom()
	{
		byte []InData = new byte[5];
		InData[0] = CLA_PhoneUicc;		
		InData[1] = INS_PhoneUiccRandom;
		InData[2] = 01;
		InData[3] = 00;
		InData[4] = 0x08;
		sendData(InData,2);
		return true;
	}
	public boolean PhonesAdd(byte encrypttype,byte cla, byte ins, byte index,byte []uuid, 
			byte []phonescipherdata,byte []phonesdatamd5)
	{
			// datalen counts everything after the 5-byte header: the reserved byte and encrypttype
			// (2), 128 cipher bytes and 16 digest bytes make 146, and 16 UUID bytes make it 162
			// when encrypttype is 0x01. The frame is datalen + 5, so 151 or 167 bytes.
			int datalen;
			if(encrypttype == 0x01)	
			{
				if(uuid==null||uuid.length!=16)
					return false;
				datalen= 162;
			}
			else
				datalen= 146;
			byte []InData = new byte[datalen + 5];

			int i=0;
			InData[i++] = cla;
			InData[i++] = ins;
			InData[i++] = index;
			InData[i++] = 01;
			InData[i++] = (byte)datalen;
			i++;								//保留字节，固定为0
			InData[i++] = encrypttype;

			// The cipher block is taken to be 128 bytes: the offset always advances by 128
			// whatever phonescipherdata.length is, and phonesdatamd5 must hold at least 16 bytes.
			System.arraycopy(phonescipherdata, 0, InData, i,phonescipherdata.length);
			i+=128;

			System.arraycopy(phonesdatamd5, 0, InData,i, 0x10);
			i+=0x10;

			if(encrypttype==0x01)
			{
				System.arraycopy(uuid, 0, InData, i, 0x10);
				i+=0x10;
			}
			sendData(InData,3);		
			return true;
	}

	public boolean PhonesDel(byte cla, byte ins, byte index,byte []cardid)
	{
		// Bytes are signed, so any index from 0x80 upward is negative and is rejected along with
		// values above 8; valid slots are 0 to 8.
		if(index<0||index>8)
			return false;						
		// A 5-byte header plus a 16-byte digest; Lc 0x10 matches the digest length.
		byte []InData = new byte[21];
		int i=0;
		InData[i++] = cla;
		InData[i++] = ins;
		InData[i++] = index;
		InData[i++] = 02;
		InData[i++] = 0x10;		
		// Only the first 16 bytes of the Md5.MD5 result are copied into the frame.
		byte []md5_buf=Md5.MD5(cardid, 16);
		System.arraycopy(md5_buf, 0, InData, i, 16);
		sendData(InData,4);
		return true;
	}
	
	public boolean PhonesChange(byte cla, byte ins, byte index,byte []cardid)
	{
		if(index<0||index>8)
			return false;
		byte []InData = new byte[21];
		int i=0;
		InData[i++] = cla;
		InData[i++] = ins;
		InData[i++] = index;
		// Differs from PhonesDel only in this third parameter byte (03 instead of 02) and in nType
		// 5.
		InData[i++] = 03;
		InData[i++] = 0x10;
				
		byte []md5_buf=Md5.MD5(cardid, 16);
		System.arraycopy(md5_buf, 0, InData, i, 16);
		sendData(InData,5);
		return true;	
	}
	
	public boolean PhonesRead(byte cla, byte ins, byte index)
	{
		if(index<0||index>8)
			return false;	
		
		byte []InData = new byte[5];
		InData[0] = cla;
		InData[1] = ins;
		InData[2] = index;
		InData[3] = 04;
		// Decimal 38 (0x26) is sent as the last byte, and no data follows it.
		InData[4] = 38;
		sendData(InData,6);
		return true;	
	}
	
}
