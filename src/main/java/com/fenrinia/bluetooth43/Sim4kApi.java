package com.fenrinia.bluetooth43;

import android.util.Log;

/**
 * * 函数描述：SIM4K卡的操作指令API
 */
public class Sim4kApi {
	
	public static final String TAG ="Sim4kApi";
	
	private SunwardtelClientService mBLEService = null;
	/**
	 * Key index 2; the octal literal 02 is also 2.
	 */
	private final static int nAPPType = 02;  //密钥索引 00-公交  01-两票   02-个人数据区
	
	public Sim4kApi(SunwardtelClientService mService) {
		mBLEService = mService;
	}
	/**
	 * * 函数描述：用来选择private data访问相关文件(PAA)
	 * *apdu命令:A0A4   0481 10 50726976617465446174612041707000
	* *表示意义：表示选中private data访问的aid 也就是DF目录
	*  * 返回类型：是否成功操作了跟SIM4K卡连接相关的环境
	 *  
	 */
	public boolean CaPrivateSelect() {
		// The AID must decode to exactly 16 bytes to match Lc 0x10. The array is 5+1+15 = 21 =
		// 5+16 bytes.
		byte[] aid = BLECommon.hexStringToBytes("50726976617465446174612041707000");
		byte[] InData;
		if(aid==null || aid.length != 16)
		{
			return false;
		}
		InData = new byte[5 + 1 + 15];
		InData[0] = (byte)0xA0; //SIM4K 密钥APDU
		InData[1] = (byte)0xA4;  //SIM4K 密钥APDU
		InData[2] = (byte)0x04; //SIM4K 密钥APDU
		InData[3] = (byte)0x81; //SIM4K 密钥APDU
		InData[4] = (byte) 0x10;
		System.arraycopy(aid, 0, InData, 5, 16);
		// The nType passed to Transmit tags the command: 0 select, 1 card id, 2 read, 3 write.
		sendData(InData, 0);
		return true;
	}
	/**
	 * * 函数描述：读取sim的卡ID
	* *apdu命令:9983    00 00 08
	* *表示意义：先进行读取文件的选中，然后发送命令进行读取信息
	*  * 返回类型：
	 *  
	 */
	public boolean CaPrivateGetCardId() {
		// The methods return true once the command is built and passed on, not when the card
		// accepts it.
		byte[] InData;
		InData = new byte[5];
		InData[0] = (byte)0x99; //SIM4K 密钥APDU
		InData[1] = (byte)0x83;  //SIM4K 密钥APDU
		InData[2] = (byte)0x00; //SIM4K 密钥APDU
		InData[3] = (byte)0x00; //SIM4K 密钥APDU
		InData[4] = (byte) 0x08;
		sendData(InData, 1);
		return true;
	}
	/**
	 * * 函数描述：用来读取文件相关信息
	* *apdu命令:9982    偏移高位 偏移低位 读取长度
	* *表示意义：先进行文件的选中，然后发送命令进行读取文件内容
	*  * 返回类型：
	 *  
	 */
	public boolean CaPrivateRead(int offset_high,int offset_low,int datalen) {
		byte[] InData;
		// The high offset is capped at 0x0F, so offsets reach at most 0x0FFF. offset_low and
		// datalen are cast to byte, so values above 255 wrap.
		if( offset_high > 0x0f )
		{
			return false;
		}
		InData = new byte[5];
		InData[0] = (byte)0x99; //SIM4K 密钥APDU
		InData[1] = (byte)0x82;  //SIM4K 密钥APDU
		InData[2] = (byte)offset_high; //SIM4K 密钥APDU
		InData[3] = (byte)offset_low; //SIM4K 密钥APDU
		InData[4] = (byte)datalen;
		sendData(InData, 2);
		return true;
	}
	/**
	 *  * 函数描述：写入一块相应的内容
	* *apdu命令组成:9981    偏移高位 偏移低位 总共写入的字节个数  块内容    
	* *表示意义：用来写入一块内容
	*  * 返回类型：
	 */
	public boolean CaPrivateWrite(int offset_high,int offset_low,byte[] data) {
		byte[] InData = null;
		if( offset_high > 0x0f || data == null)
		{
			return false;
		}
		int datalen = data.length;
		InData = new byte[5 + datalen];
		InData[0] = (byte)0x99; //SIM4K 密钥APDU
		InData[1] = (byte)0x81;  //SIM4K 密钥APDU
		InData[2] = (byte)offset_high; //SIM4K 密钥APDU
		InData[3] = (byte)offset_low; //SIM4K 密钥APDU
		// Lc holds data.length modulo 256, while every data byte is still copied.
		InData[4] = (byte)data.length; //SIM4K 密钥APDU
		System.arraycopy(data, 0, InData, 5, datalen);
		sendData(InData, 3);
		return true;
	}	
	/**
	 * Unlike DevVerifyApi, this sends synchronously on the caller's thread with no delay. Its
	 * mPara differs in the fourth entry (0 here, 1 there).
	 */
	private void sendData(byte[] aData, int nType) {
		try 
		{
			int[] mPara = {0,0,0,0,0};	
			// 发送APDU命令到蓝牙设备，并获取响应数据		
			mBLEService.Transmit(aData, mPara, nAPPType, nType);
		} 
		catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}	
	}
}
