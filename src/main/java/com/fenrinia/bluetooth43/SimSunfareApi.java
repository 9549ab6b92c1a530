/*
 * Builds metro-card commands for app type 2 and passes them to SunwardtelClientService.Transmit,
 * each with its own nType from 0 to 7. Commands that must prove a key compute a MAC with
 * BLECommon.GetMacB over a caller-supplied Random and the command data. SunfareWrite and
 * SunfareModify also encrypt their payload. KeyStoreType[1] picks the path: 0x01 selects
 * Des.Des_Encrypt and fifth GetMacB argument 0, and 0x02 selects Aes.encrypt and 0x80.
 * ShowSectionVisit is a separate static helper that splits an access byte into bits.
 */
package com.fenrinia.bluetooth43;

public class SimSunfareApi {
	public static final String TAG = "SunfareApi";

	private static final int nAPPType = 2;

	private SunwardtelClientService mBLEService = null;

	public SimSunfareApi(SunwardtelClientService mService) {
		mBLEService = mService;
	}

	/**
	 * 选择应用
	 */
	public boolean SunfareSelect(byte[] aid) {
		boolean bRet = false;
		if (aid == null || aid.length != 16)
			return bRet;
		// 21 bytes: a 5-byte header with P2 00, followed by the 16-byte aid.
		byte[] InData = new byte[21];
		InData[0] = (byte) 0xA0;
		InData[1] = (byte) 0xA4;
		InData[2] = 0x04;
		InData[3] = 00; // P2
		InData[4] = (byte) 0x10; // Lc
		System.arraycopy(aid, 0, InData, 5, aid.length);
		sendData(InData, 0);
		bRet = true;
		return bRet;
	}

	/**
	 * 认证地铁账户
	 */
	public boolean SunfareAuth(int nSection, byte[] KeyStoreType, byte[] Random,
			byte[] CardID, byte[] Key) {
		byte[] MacData = null;
		// The MAC input is the first 8 bytes of CardID, so CardID must hold at least 8.
		byte[] EncryptData = new byte[8];
		System.arraycopy(CardID, 0, EncryptData, 0, 8);
		try {
			if (KeyStoreType[1] == 0x01) {
				MacData = BLECommon.GetMacB(Random, EncryptData,
						EncryptData.length, Key, 0, 4);
			} else if (KeyStoreType[1] == 0x02) {
				MacData = BLECommon.GetMacB(Random, EncryptData,
						EncryptData.length, Key, 0x80, 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// 11 bytes = 5-byte header + 2 KeyStoreType bytes + 4 MAC bytes, hence Lc 6.
		byte[] InData = new byte[11];
		InData[0] = 0x40;
		InData[1] = 0x08;
		InData[2] = (byte) nSection;
		InData[3] = 0;
		InData[4] = 6;

		System.arraycopy(KeyStoreType, 0, InData, 5, 2);

		// Only the first 4 bytes of the GetMacB result are sent.
		System.arraycopy(MacData, 0, InData, 7, 4);
		sendData(InData, 1);
		return true;
	}

	/**
	 * 读取地铁卡数据
	 */
	public boolean SunfareRead(int nSection, int nOffset, int nDatalen) {
		// The int arguments are cast to bytes, so any value above 255 wraps.
		byte[] InData = new byte[] { (byte) 0x40, 2, (byte) nSection,
				(byte) nOffset, (byte) nDatalen };
		sendData(InData, 2);
		return true;
	}

	/**
	 * 写地铁卡数据
	 */
	public boolean SunfareWrite(int nSection, int nOffset, byte[] KeyStoreType,
			byte[] mData, byte[] Key) {
		int nDatalen = mData.length;
		// The CRC is taken over the plaintext before encryption, and its two bytes are placed
		// after the data.
		int nCRC = BLECommon.getCRC16(mData, nDatalen);
		byte[] bCRC = BLECommon.Int2Bytes(nCRC);
		bCRC = BLECommon.Big2Small(0, 2, bCRC);
		try {
			if (KeyStoreType[1] == 0x01) {
				mData = Des.Des_Encrypt(mData, Key, 1);
			} else if (KeyStoreType[1] == 0x02) {
				mData = Aes.encrypt(mData, Key);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Frame size uses the plaintext length: 5 header + 2 KeyStoreType + nDatalen + 2 CRC, with
		// Lc nDatalen + 4. For example, 16 data bytes give a 25-byte frame with Lc 20. Only the
		// first nDatalen bytes of the encrypted data are copied.
		byte[] InData = new byte[9 + nDatalen];
		InData[0] = 0x40;
		InData[1] = 4;
		InData[2] = (byte) nSection;
		InData[3] = (byte) nOffset;
		InData[4] = (byte) (nDatalen + 4);
		System.arraycopy(KeyStoreType, 0, InData, 5, 2);
		System.arraycopy(mData, 0, InData, 7, nDatalen);
		System.arraycopy(bCRC, 0, InData, nDatalen + 7, 2);
		sendData(InData, 3);

		return true;
	}

	/**
	 * 拷贝地铁卡钱包
	 */
	public boolean SunfareCopy(int nSection, byte[] Random, byte[] KeyStoreType,
			byte src, byte dst, byte[] Key) {
		byte[] MacData = null;
		// The MAC input is KeyStoreType's two bytes followed by src and dst.
		byte[] EncryptData = new byte[4];
		System.arraycopy(KeyStoreType, 0, EncryptData, 0, 2);
		EncryptData[2] = src;
		EncryptData[3] = dst;
		try {
			if (KeyStoreType[1] == 0x01) {
				MacData = BLECommon.GetMacB(Random, EncryptData,
						EncryptData.length, Key, 0, 4);
			} else if (KeyStoreType[1] == 0x02) {
				MacData = BLECommon.GetMacB(Random, EncryptData,
						EncryptData.length, Key, 0x80, 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// 13 bytes = 5 header + the same 4 MAC-input bytes + 4 MAC bytes, so Lc is 8.
		byte[] InData = new byte[13];
		InData[0] = 0x40;
		InData[1] = 6;
		InData[2] = (byte) nSection;
		InData[3] = 0;
		InData[4] = 8;
		System.arraycopy(EncryptData, 0, InData, 5, 4);

		System.arraycopy(MacData, 0, InData, 9, 4);
		sendData(InData, 4);
		return true;
	}

	/**
	 * 修改密钥
	 */
	public boolean SunfareModify(int nSection, byte[] Random,
			byte[] KeyStoreType, byte[] CardID, byte[] Rule, byte[] Key,
			byte[] AIDKEY) {
		byte[] MacData = null;
		// The MAC covers 34 bytes, KeyStoreType (2) + CardID (8) + Key (16) + Rule (8), and is
		// keyed with AIDKEY rather than Key.
		byte[] EncryptData = new byte[34];
		System.arraycopy(KeyStoreType, 0, EncryptData, 0, 2);
		System.arraycopy(CardID, 0, EncryptData, 2, 8);
		System.arraycopy(Key, 0, EncryptData, 10, 16);
		System.arraycopy(Rule, 0, EncryptData, 26, 8);
		try {
			if (KeyStoreType[1] == 0x01) {
				MacData = BLECommon.GetMacB(Random, EncryptData,
						EncryptData.length, AIDKEY, 0, 4);
			} else if (KeyStoreType[1] == 0x02) {
				MacData = BLECommon.GetMacB(Random, EncryptData,
						EncryptData.length, AIDKEY, 0x80, 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// The encrypted payload leaves out KeyStoreType and covers the other 32 bytes; only 32
		// bytes of the cipher result are sent.
		EncryptData = new byte[32];
		System.arraycopy(CardID, 0, EncryptData, 0, 8);
		System.arraycopy(Key, 0, EncryptData, 8, 16);
		System.arraycopy(Rule, 0, EncryptData, 24, 8);
		try {
			if (KeyStoreType[1] == 0x01) {
				EncryptData = Des.Des_Encrypt(EncryptData, AIDKEY, 1);
			} else if (KeyStoreType[1] == 0x02) {
				EncryptData = Aes.encrypt(EncryptData, AIDKEY);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// 43 bytes = 5 header + 2 KeyStoreType + 32 encrypted + 4 MAC, giving Lc 0x26 (38).
		byte[] InData = new byte[43];
		InData[0] = 0x40;
		InData[1] = (byte) 0x80;
		InData[2] = (byte) nSection;
		InData[3] = 0;
		InData[4] = 0x26;
		System.arraycopy(KeyStoreType, 0, InData, 5, 2);
		System.arraycopy(EncryptData, 0, InData, 7, 32);

		System.arraycopy(MacData, 0, InData, 39, 4);
		sendData(InData, 5);
		return true;
	}

	//获取随机数
	public boolean SunfareGetRadom() {
		byte[] InData = new byte[] { (byte) 0x40, (byte) 0x82, 0x00, 0x00,
				0x08 };
		sendData(InData, 6);
		return true;
	}

	//获取卡ID
	public boolean SunfareGetCardID() {
		// The same five bytes that SimPhones2Api.GetCardId sends, but routed under app type 2 with
		// nType 7.
		byte[] InData = new byte[] { (byte) 0x90, 0x70, 0x10, 0x00, 0x08 };
		sendData(InData, 7);
		return true;
	}
	

	//发送蓝牙指令
	private void sendData(byte[] aData, int nType) {
		try {
			// Unlike the phone APIs, no hex dump is printed here, and exceptions only go to the
			// stack trace.
			int[] mPara = new int[] { 0, 0, 0, 0, 0 };
			mBLEService.Transmit(aData, mPara, nAPPType, nType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	


	
	/***
	 * 获取地铁卡段的读写权限
	 */
	public static byte[] ShowSectionVisit(byte bVisit)
	{
		// Bits 0 to 6 of bVisit go to entries 0 to 6 as 0 or 1; entry 7 is never set and stays 0.
		// For example, 0x05 gives {1,0,1,0,0,0,0,0}.
		byte[] mVisit = new byte [8];
		mVisit[6] = (byte) ((bVisit>>6) & 0x01);
		mVisit[5] = (byte) ((bVisit>>5) & 0x01);
		mVisit[4] = (byte) ((bVisit>>4) & 0x01);
		mVisit[3] = (byte) ((bVisit>>3) & 0x01);
		mVisit[2] = (byte) ((bVisit>>2) & 0x01);
		mVisit[1] = (byte) ((bVisit>>1) & 0x01);
		mVisit[0] = (byte) ((bVisit>>0) & 0x01);
		return mVisit;
	}

}
