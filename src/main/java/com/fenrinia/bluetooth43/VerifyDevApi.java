/*
 * Sends a single device-verification frame under app type 0. VerifyDevice checks a code and a
 * 16-byte UUID and packs them into the frame. sendData then transmits it from a new thread after a
 * 300 ms pause.
 */
package com.fenrinia.bluetooth43;

/**
 * 验证设备
 * 
 */
public class VerifyDevApi {
	private SunwardtelClientService mBLEService = null;
	
	private static final int nAPPType = 0;					//设备验证
	private static final int TIME_WAIT = 300;
	
	public VerifyDevApi(SunwardtelClientService mService ){
		mBLEService = mService;	
	}
	
	/**
	 * 设备验证
	 * @param mCode         最大8个字节长度
	 * @param mUUID         16个字节长度
	 * @param bVerifyPIN    true,验证PIN码With USER；false,验证PIN码With ADMIN
	 */
	public boolean VerifyDevice(byte[] mCode , byte[] mUUID, boolean bVerifyPIN)
	{
		boolean bRet = true;
		// A null mCode or mUUID throws here instead of returning false.
		int nCodeLen = mCode.length;
		int nUUIDLen = mUUID.length;
		if (nCodeLen > 8 || nCodeLen == 0) 
		{
			bRet = false;
			return bRet;
		}
		if(nUUIDLen != 0x10)
		{
			bRet = false;
			return bRet;
		}
		// The frame is 5 header bytes, then the code, then the UUID; P1 holds the code length and
		// Lc the code length + 16. A 6-byte code gives a 27-byte frame with Lc 22.
		byte []InData =new byte[5 + nCodeLen + nUUIDLen];
		InData[0] = (byte)0x90;
		InData[1] = (byte)0xe8;
		InData[2] = (byte)nCodeLen;
		InData[3] = bVerifyPIN ? (byte)0x02 : (byte)0x01;
		InData[4] = (byte)(nCodeLen + nUUIDLen);						//Lc
		System.arraycopy(mCode, 0, InData, 5, nCodeLen);				//PIN码
		System.arraycopy(mUUID, 0, InData, nCodeLen +5, nUUIDLen);		//UUID
		sendData(InData,0);
		return bRet;
	}
	private void sendData(final byte []aData,final int nType)
	{
		// Each call starts its own thread and returns at once, so VerifyDevice reports true before
		// Transmit runs, and exceptions never reach it. Separate calls are not ordered against
		// each other. mPara sets index 3 to 0x01 here, unlike the other APIs.
		new Thread(){
			public void run() {
				try {
					sleep(TIME_WAIT);
					int []mPara = new int[]{0,0,0,0x01,0};
					mBLEService.Transmit(aData, mPara, nAPPType, nType);
				} catch (Exception e) {
					e.printStackTrace();
				}					
			};
		}.start();
	
	}
}
