/*
 * Builds card command frames for a card reached through a SunwardtelClientService, one public
 * method per card operation, and hands each frame to the service's Transmit method. A frame is a
 * class byte, an instruction byte, two parameter bytes, a length field and the data. Each method
 * checks some of its arguments, lays out the data, sets the shared command-type number that
 * Transmit receives, and calls SendData. Frames longer than 260 bytes are split: SendData sends
 * packet 1 and keeps the whole frame in static fields, and the caller must then call SendBigData
 * for packets 2 up to the total, in order. Several methods first DES-encrypt key material and then
 * send a MAC computed with BLECommon.GetMacB.
 */
package com.fenrinia.bluetooth43;

public class SimCAAPI {
	/**
	 * Every frame built here leaves through this service's Transmit method.
	 */
	private SunwardtelClientService mBLEService = null;

	// RSA1024时 材料和加密、解密的长度都是128（即1024/8）
	// RSA2048时 材料和加密、解密的长度都是256（即2048/8）
	private static final int RSA1024_LENGTH = 128;
	private static final int RSA2048_LENGTH = 256;
	private static final int UUID_LENGTH = 16;
	private static final int PASSWORD_LENGTH = 16;
	private static final int CRTKEY_LENGTH = 16;
	private static final int MRGKEY_LENGTH = 16;
	private static final int RANDOM_LENGTH = 16;
	private static final int SM2_PRI_DECRYPT_N_LENGTH_MIN = 100; // SM2解密的最小密文;
	private static final int SM2_PRI_ENCRYPT_N_LENGTH_MAX = 240; // SM2出私钥对数据加密的密文最大长度
	private static final int SM2_PRI_ENCRYPT_M_LENGTH_MAX = 128; // SM2用私钥对数据加密的明文最大长度
	private static final int SM2_PRI_ENCRYPT_N_M_LENGTH_MAX = 247; // SM2用私钥对数据加密的密文和明文最大长度
	private static final int SM2_PUK_ENCRYPT_N_LENGTH_MAX = 160; // SM2出公钥加密数据的密文最大长度
	private static final int SM2_PUK_DECRYPT_Q_LENGTH_MAX = 128; // SM2解密的两个大数的个数都为128
	private static final int SM2_PUK_DECRYPT_M_LENGTH_MAX = 176; // SM2出公钥解密的数据的明文最大长度
	private static final int SM2_PUK_DECRYPT_Q_M_LENGTH_MAX = 183; // SM2出公钥解密的大数和明文最大长度
	private static final int SM2_MOULD_LENGTH = 32; // SM2密钥的长度（公钥，私钥使用的）

	/**
	 * A packet is a 5-byte header plus at most 255 data bytes, which gives the 260-byte limit
	 * checked in SendData.
	 */
	private static final int SUN_SINGLE_APDUDATALEN = 255; // 单包最大数据域长度
	private static final int SUN_SINGLE_APDULEN = 260; // 单包最大长度

	/**
	 * KEY_TYPE_AES and KEY_TYPE_SM2512 set the upper bounds of the key-type range checks in
	 * CaUiccGenerateSymKey and CaUiccDecodeSymKey.
	 */
	private static final byte KEY_TYPE_TDES = 0x01;
	private static final byte KEY_TYPE_AES = 0x02;
	private static final byte KEY_TYPE_SM2512 = 0x04;

	private static final byte KEY_TYPE_RSA1024 = 0x01;

	/**
	 * DOMAIN_STATUS_USED and DOMAIN_STATUS_STOP bound the accepted values in
	 * CaUiccSetupDomainStatus.
	 */
	private static final byte DOMAIN_STATUS_USED = 0x01;
	private static final byte DOMAIN_STATUS_STOP = 0x02;

	private static final byte DOMAIN_DELETE_ALLOW = 0x01;
	private static final byte DOMAIN_DELETE_NEVER = 0x02;

	private static final byte PASSWORD_CLEAR_USER = 0x01;
	private static final byte PASSWORD_CLEAR_SUPER = 0x02;

	/**
	 * Class byte at index 0 of every frame except the one built by CaUiccGetRamdon.
	 */
	private static final byte CLA_CaUicc = (byte) 0xE8;
	/**
	 * Instruction bytes go at index 1. CaUiccUnLockUserKey sends INS_CaUiccClearPassword, and
	 * INS_CaUiccDetachData marks every packet of a split transfer.
	 */
	private static final byte INS_CaUiccGetPublickKey = (byte) 0x84;
	private static final byte INS_CaUiccSelectUUID = (byte) 0x70;
	private static final byte INS_CaUiccSelectUUID2 = (byte) 0x72;
	private static final byte INS_CaUiccReadUUIDs = (byte) 0x76;
	private static final byte INS_CaUiccWritePrivateInfo = (byte) 0x7E;
	private static final byte INS_CaUiccReadPrivateInfo = (byte) 0x80;
	private static final byte INS_CaUiccVerify = (byte) 0x82;
	private static final byte INS_CaUiccRsaEncrypt = (byte) 0x86;
	private static final byte INS_CaUiccRsaDecrypt = (byte) 0x88;
	private static final byte INS_CaUiccRsaPriEncryptData = (byte) 0x8A;
	private static final byte INS_CaUiccChangePassword = (byte) 0xB4;
	private static final byte INS_CaUiccChangeMrgKey = (byte) 0x7c;
	private static final byte INS_CaUiccUnselectUUID = (byte) 0x74;
	private static final byte INS_CaUiccDeleteUUID = (byte) 0xBE;
	private static final byte INS_CaUiccCreateUUID = (byte) 0x78;
	private static final byte INS_CaUiccSetupDomainStatus = (byte) 0xCC;
	private static final byte INS_CaUiccDetachData = (byte) 0xB8;
	private static final byte INS_CaUiccClearDomain = (byte) 0xBA;
	private static final byte INS_CaUiccClearPassword = (byte) 0xB6;
	private static final byte INS_CaUiccSM2PukEncrypt = (byte) 0xC0;
	private static final byte INS_CaUiccGenerateSignedKey = (byte) 0xBC;
	private static final byte INS_CaUiccGenerateSymKey = (byte) 0x8C;
	private static final byte INS_CaUiccDecodeSymKey = (byte) 0x8E;
	private static final byte INS_CaUiccSymKeyEncryptData = (byte) 0xB0;
	private static final byte INS_CaUiccSymKeyDecryptData = (byte) 0xB2;

	private static final byte INS_CaUiccSM2PriDecrypt = (byte) 0xC2;
	private static final byte INS_CaUiccSM2PriEncrypt = (byte) 0xC4;
	private static final byte INS_CaUiccSM2PukDecrypt = (byte) 0xC6; // 公钥解密
	private static final byte INS_CaUiccImportPublickKey = (byte) 0xC8; // 导入公钥
	private static final byte INS_CaUiccPublickKeyEncryptData = (byte) 0xCA; // 公钥加密数据
	private static final byte INS_CaUiccImportRSAEncryptData = (byte) 0x7A;

	private static final int nAPPType = 1;
	/**
	 * These fields are static, so every instance shares them. nCmdType is overwritten by each
	 * command method just before SendData and is passed as Transmit's last argument. The other
	 * fields hold the state of the split transfer in progress.
	 */
	private static int nCmdType = 0;
	private static byte[] mData;
	private static int nBigTotal = 0;
	private static int nBigCRC = 0;

	/**
	 * Full copy of the oversized frame, header included. SendBigData slices its later packets out
	 * of it.
	 */
	private static byte[] mTolData;

	private static final String TAG = "CaUiccApi";
	public final byte TYPE_PRIVATEKEY = 0x01;
	public final byte TYPE_PUBLICKEY = 0x02;

	public SimCAAPI(SunwardtelClientService mService) {
		mBLEService = mService;
	}

	/***
	 * 发送分包数据中的第nBigIndex包(从2开始，第1包由SendData发送)
	 ************/
	public int SendBigData(int nBigIndex) {

		int nReturn = 0;
		try {
			if ((nBigIndex <= 1) || (nBigIndex > nBigTotal)) {
				return 1;
			}
			// Packet n starts at byte (n-1)*255 of the stored frame. For a 600-byte frame, packet
			// 2 starts at 255 and packet 3 at 510.
			int nCurIndex = (nBigIndex - 1) * SUN_SINGLE_APDUDATALEN;
			// P1 carries the packet total in the high nibble and the packet index in the low
			// nibble, so both stay distinct only up to 15. With 3 packets, packet 2 gets P1 =
			// 0x32.
			int nP1 = (nBigTotal << 4) | (nBigIndex);

			if (nBigIndex < nBigTotal) {
				mData = new byte[SUN_SINGLE_APDULEN];
				mData[0] = CLA_CaUicc;
				mData[1] = INS_CaUiccDetachData;
				mData[2] = (byte) nP1;
				// Every packet repeats the low byte of the CRC16 taken over the whole frame, which
				// SendData computed.
				mData[3] = (byte) nBigCRC;
				// A middle packet always carries a full 255-byte chunk.
				mData[4] = (byte) 0xFF;
				System.arraycopy(mTolData, nCurIndex, mData, 5,
						SUN_SINGLE_APDUDATALEN);

			} else {
				// For the 600-byte example the last packet holds 600 - 510 = 90 bytes, and Lc is
				// 90.
				int nRemain = mTolData.length - nCurIndex;
				mData = new byte[nRemain + 5];
				mData[0] = CLA_CaUicc;
				mData[1] = INS_CaUiccDetachData;
				mData[2] = (byte) nP1;
				mData[3] = (byte) nBigCRC;
				mData[4] = (byte) nRemain;
				System.arraycopy(mTolData, nCurIndex, mData, 5, nRemain);
				nReturn = 0x90;
			}

			// The parameter array is fresh for each send and is not read afterwards.
			int[] mPara = new int[5];
			mBLEService.Transmit(mData, mPara, 1, nCmdType);

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return nReturn;

	}

	/**
	 * Frames of up to 260 bytes go out unchanged. Longer ones are copied into mTolData, counted
	 * into packets and CRC-checked, and only packet 1 is sent; the rest need SendBigData. The
	 * method returns false only if an exception is thrown, and every caller here ignores the
	 * result.
	 */
	private boolean SendData(byte[] InData) {
		try {
			int iDataLen = InData.length;
			int[] mPara = new int[5];

			// 超过单包长度时分包发送，先发第一包
			if (iDataLen > SUN_SINGLE_APDULEN) {
				mTolData = new byte[iDataLen];
				System.arraycopy(InData, 0, mTolData, 0, iDataLen);

				// Ceiling division: 600 bytes gives 600/255 = 2 with remainder 90, so nBigTotal
				// becomes 3.
				nBigTotal = iDataLen / SUN_SINGLE_APDUDATALEN;
				int nFinal = iDataLen % SUN_SINGLE_APDUDATALEN;
				if (nFinal > 0) {
					nBigTotal++;
				}

				int nCRC16 = BLECommon.getCRC16(mTolData, iDataLen);
				nBigCRC = nCRC16 & 0xFF;

				// For 3 packets this gives P1 = 0x31: total 3, index 1.
				int nP1 = (nBigTotal << 4) + 1;
				mData = new byte[SUN_SINGLE_APDULEN];
				mData[0] = CLA_CaUicc;
				mData[1] = INS_CaUiccDetachData;
				mData[2] = (byte) nP1;
				mData[3] = (byte) nBigCRC;
				mData[4] = (byte) 0xFF;
				// Packet 1 carries the first 255 bytes of the original frame, including its own
				// 5-byte header.
				System.arraycopy(mTolData, 0, mData, 5, SUN_SINGLE_APDUDATALEN);
				mBLEService.Transmit(mData, mPara, 1, nCmdType);
			} else {
				mBLEService.Transmit(InData, mPara, 1, nCmdType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the length field that follows the four header bytes. Lengths up to 255, zero
	 * included, take one byte. Longer lengths take three bytes: a 0 followed by the first two
	 * bytes of BLECommon.Int2Bytes(nDataLen). For example, 300 yields a 3-byte field starting with
	 * 0.
	 */
	private byte[] DealDataLen(int nDataLen) {
		byte[] nP3;
		if (nDataLen > SUN_SINGLE_APDUDATALEN) {
			nP3 = new byte[3];
			nP3[0] = 0;
			System.arraycopy(BLECommon.Int2Bytes(nDataLen), 0, nP3, 1, 2);
		} else {
			nP3 = new byte[1];
			nP3[0] = (byte) nDataLen;
		}
		return nP3;
	}

	/***
	 * getPublickKey(密钥类型，公钥长度)
	 ************/
	public boolean CaUiccGetPublickKey(byte keytype, byte nlen) {
		// Has no data field. nlen goes in the final byte as the expected response length.
		byte[] InData = new byte[5];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccGetPublickKey;
		InData[2] = (byte) 0;
		InData[3] = keytype;
		InData[4] = nlen;
		nCmdType = 15;
		this.SendData(InData);
		return true;
	}

	/***
	 * SM2PukEncrypt(密钥类型，明文数据)
	 ************/
	public boolean CaUiccSM2PukEncrypt(byte keytype, byte[] plain) {
		int plainlen = plain.length;
		// The 4-byte length prefix holds only the low byte of the plaintext length, in its last
		// position.
		byte[] dataLen = new byte[4];

		dataLen[0] = 0;
		dataLen[1] = 0;
		dataLen[2] = 0;
		dataLen[3] = (byte) plainlen;

		// For 32 plaintext bytes the frame is 41 bytes long, and its single-byte Lc is 36 (prefix
		// plus data).
		byte[] InData = new byte[9 + plainlen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccSM2PukEncrypt;
		InData[2] = (byte) 0;
		InData[3] = keytype;
		InData[4] = (byte) (plainlen + 4);
		System.arraycopy(dataLen, 0, InData, 5, 4);
		System.arraycopy(plain, 0, InData, 9, plainlen);

		nCmdType = 16;
		this.SendData(InData);
		return true;
	}

	/***
	 * SM2PriDecrypt(密钥类型，密文数据)
	 ************/
	public boolean CaUiccSM2PriDecrypt(byte keytype, byte[] cipher) {
		int cipherlen = cipher.length;
		byte[] dataLen = new byte[4];
		dataLen[0] = 0;
		dataLen[1] = 0;
		dataLen[2] = 0;
		dataLen[3] = (byte) cipherlen;

		// Same layout as CaUiccSM2PukEncrypt: a 4-byte prefix holding the low length byte, then
		// the ciphertext, with Lc equal to the length plus 4.
		byte[] InData = new byte[9 + cipherlen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccSM2PriDecrypt;
		InData[2] = (byte) 0;
		InData[3] = keytype;
		InData[4] = (byte) (cipherlen + 4);
		System.arraycopy(dataLen, 0, InData, 5, 4);
		System.arraycopy(cipher, 0, InData, 9, cipherlen);

		nCmdType = 17;
		this.SendData(InData);
		return true;
	}

	/***
	 * SM2PriEncrypt(密钥类型，明文数据)
	 ************/
	public boolean CaUiccSM2PriEncrypt(byte keytype, byte[] plain) {
		int plainlen = plain.length;
		byte[] dataLen = new byte[4];
		dataLen[0] = 0;
		dataLen[1] = 0;
		dataLen[2] = 0;
		dataLen[3] = (byte) plainlen;

		// Same layout as the other SM2 commands; only the instruction and command type 18 differ.
		byte[] InData = new byte[9 + plainlen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccSM2PriEncrypt;
		InData[2] = (byte) 0;
		InData[3] = keytype;
		InData[4] = (byte) (plainlen + 4);
		System.arraycopy(dataLen, 0, InData, 5, 4);
		System.arraycopy(plain, 0, InData, 9, plainlen);

		nCmdType = 18;
		this.SendData(InData);
		return true;
	}

	/***
	 * SM2PukDecrypt(密钥类型，密文数据-R, 密文数据-S, 密文数据)
	 ************/
	public boolean CaUiccSM2PukDecrypt(byte keytype, byte[] plainR, byte[] plainS, byte[] plain) {
		int plainlen = plain.length;
		byte[] dataLen = new byte[4];
		dataLen[0] = 0;
		dataLen[1] = 0;
		dataLen[2] = 0;
		dataLen[3] = (byte) plainlen;

		// Data is R, then S, then a 4-byte prefix holding the low byte of the data length, then
		// the data. Lc counts all four parts in a single byte.
		int nDataLen = plainR.length + plainS.length + plainlen + 4;
		byte[] InData = new byte[5 + nDataLen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccSM2PukDecrypt;
		InData[2] = (byte) 0;
		InData[3] = keytype;
		InData[4] = (byte) nDataLen;
		System.arraycopy(plainR, 0, InData, 5, plainR.length);
		System.arraycopy(plainS, 0, InData, 5 + plainR.length, plainS.length);
		System.arraycopy(dataLen, 0, InData, 5 + plainR.length + plainS.length, 4);
		System.arraycopy(plain, 0, InData, 5 + plainR.length + plainS.length + 4, plainlen);

		nCmdType = 19;
		this.SendData(InData);
		return true;
	}

	/***
	 *
	 * CaUiccGenerateSymKey(非对称密钥对索引,对称密钥类型) 生成对称密钥
	 *
	 ************/
	public boolean CaUiccGenerateSymKey(byte akeytype, byte skeytype, byte[] pukkeydata) {
		// akeytype must be 1 to 4 and skeytype 1 to 2, and null key data is rejected; each failure
		// returns false before anything is sent.
		if ((akeytype > KEY_TYPE_SM2512) || (akeytype < 0x01))
			return false;
		if ((skeytype > KEY_TYPE_AES) || (skeytype < 0x01))
			return false;
		if (pukkeydata == null)
			return false;

		int templen = pukkeydata.length;

		byte[] mP3Len = DealDataLen(templen);
		int nP3Len = mP3Len.length;

		// Header is 4 bytes, then the 1- or 3-byte length field from DealDataLen, then the key
		// data. akeytype goes in P1 and skeytype in P2.
		byte[] InData = new byte[4 + nP3Len + templen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccGenerateSymKey;
		InData[2] = akeytype;
		InData[3] = skeytype;
		System.arraycopy(mP3Len, 0, InData, 4, nP3Len);
		System.arraycopy(pukkeydata, 0, InData, 4 + nP3Len, templen);

		nCmdType = 20;
		this.SendData(InData);
		return true;
	}

	/***
	 *
	 * SymKeyEncryptData(加密数据)
	 *
	 ************/
	public boolean CaUiccSymKeyEncryptData(byte[] plain) {
		if (plain == null) {
			return false;
		}
		int templen = plain.length;
		// Only multiples of 8 bytes pass, so 20 bytes is rejected and 24 accepted. An empty array
		// passes and is sent with Lc 0.
		if ((templen % 8) > 0) {
			return false;
		}

		byte[] mP3Len = DealDataLen(templen);
		int nP3Len = mP3Len.length;

		byte[] InData = new byte[4 + nP3Len + templen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccSymKeyEncryptData;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0;
		System.arraycopy(mP3Len, 0, InData, 4, nP3Len);
		System.arraycopy(plain, 0, InData, 4 + nP3Len, templen);

		nCmdType = 21;
		this.SendData(InData);
		return true;
	}

	/***
	 * DecodeSymKey(对称密钥索引,对称密钥类型) 密钥解密
	 ************/
	public boolean CaUiccDecodeSymKey(byte SymKeyPairIndex, byte skeytype, byte[] cipher) {
		if ((skeytype > KEY_TYPE_AES) || (skeytype < 0x01))
			return false;
		if (cipher == null)
			return false;
		int templen = cipher.length;

		byte[] mP3Len = DealDataLen(templen);
		int nP3Len = mP3Len.length;

		byte[] InData = new byte[4 + nP3Len + templen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccDecodeSymKey;
		// Parameter order here is the reverse of CaUiccGenerateSymKey: the key type goes in P1 and
		// the index in P2.
		InData[2] = skeytype;
		InData[3] = SymKeyPairIndex;
		System.arraycopy(mP3Len, 0, InData, 4, nP3Len);
		System.arraycopy(cipher, 0, InData, 4 + nP3Len, templen);

		nCmdType = 22;
		this.SendData(InData);
		return true;
	}

	/***
	 *
	 * SymKeyDecryptData(解密数据)
	 *
	 ************/
	public boolean CaUiccSymKeyDecryptData(byte[] cipher) {
		if (cipher == null) {
			return false;
		}
		int templen = cipher.length;
		// Same multiple-of-8 rule as CaUiccSymKeyEncryptData, so an empty array is accepted.
		if ((templen % 8) > 0) {
			return false;
		}

		byte[] mP3Len = DealDataLen(templen);
		int nP3Len = mP3Len.length;

		byte[] InData = new byte[4 + nP3Len + templen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccSymKeyDecryptData;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0;
		System.arraycopy(mP3Len, 0, InData, 4, nP3Len);
		System.arraycopy(cipher, 0, InData, 4 + nP3Len, templen);

		nCmdType = 23;
		this.SendData(InData);
		return true;
	}

	public void CaUiccGetRamdon(byte length) {
		// Uses its own fixed class and instruction bytes instead of CLA_CaUicc, with the requested
		// length as the last byte. Nothing is returned.
		byte[] InData = new byte[5];
		InData[0] = (byte) 0x90;
		InData[1] = (byte) 0xE6;
		InData[2] = (byte) 0x00;
		InData[3] = (byte) 0x00;
		InData[4] = length;

		nCmdType = 24;
		this.SendData(InData);
	}

	/***
	 * CaUiccImportPublickKey(公钥类型, 公钥内容) 导入公钥
	 *
	 **********/
	public boolean CaUiccImportPublickKey(byte publickkeytype, byte[] publickkey) {
		if (publickkey == null) {
			return false;
		}
		int templen = publickkey.length;

		byte[] mP3Len = DealDataLen(templen);
		int nP3Len = mP3Len.length;

		// The key type goes in P1 and P2 is 0. Keys longer than 255 bytes get the 3-byte length
		// field.
		byte[] InData = new byte[4 + nP3Len + templen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccImportPublickKey;
		InData[2] = publickkeytype;
		InData[3] = (byte) 0;
		System.arraycopy(mP3Len, 0, InData, 4, nP3Len);
		System.arraycopy(publickkey, 0, InData, 4 + nP3Len, templen);

		nCmdType = 25;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccPublickKeyEncryptData(待加密数据) 公钥加密数据
	 ************/
	public boolean CaUiccPublickKeyEncryptData(byte[] plain) {
		if (plain == null) {
			return false;
		}
		int plainlen = plain.length;

		byte[] mP3Len = DealDataLen(plainlen);
		int nP3Len = mP3Len.length;

		// The data is sent with no prefix. P1 and P2 are both 0.
		byte[] InData = new byte[4 + nP3Len + plainlen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccPublickKeyEncryptData;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0;
		System.arraycopy(mP3Len, 0, InData, 4, nP3Len);
		System.arraycopy(plain, 0, InData, 4 + nP3Len, plainlen);

		nCmdType = 26;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccSelectUUID2(非对称密钥索引,密钥UUID,选择密码)
	 ************/
	public boolean CaUiccSelectUUID2(byte SymmetricKeyPairIndex, byte[] uuid, byte[] password) {
		// Both arrays must be exactly 16 bytes, giving a fixed 37-byte frame with Lc 32.
		if ((uuid == null) || (uuid.length != UUID_LENGTH)) {
			return false;
		}

		if ((password == null) || (password.length != PASSWORD_LENGTH)) {
			return false;
		}

		byte[] InData = new byte[5 + UUID_LENGTH + PASSWORD_LENGTH];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccSelectUUID2;
		InData[2] = (byte) 0x00;
		InData[3] = SymmetricKeyPairIndex;
		InData[4] = (byte) (UUID_LENGTH + PASSWORD_LENGTH);
		System.arraycopy(uuid, 0, InData, 5, UUID_LENGTH);
		System.arraycopy(password, 0, InData, 5 + UUID_LENGTH, PASSWORD_LENGTH);

		nCmdType = 27;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccRsaPriEncryptData(服务器对称密钥对索引,待加密数据) 私钥加密
	 ************/
	public boolean CaUiccRsaPriEncryptData(byte bSysKeyIndex, byte[] cipher) {
		if (cipher == null) {
			return false;
		}
		int cipherlen = cipher.length;

		// Only 128-byte (RSA1024) or 256-byte (RSA2048) input passes.
		if (cipherlen != RSA1024_LENGTH) {
			if (cipherlen != RSA2048_LENGTH)
				return false;
		}
		byte[] dataLength;
		// The data starts with two bytes taken from Int2Bytes of the length, then the fixed pair
		// 00 01, then the input. Lc therefore counts the input plus 4.
		dataLength = BLECommon.Int2Bytes(cipherlen);
		byte[] keyType = new byte[2];
		keyType[0] = 0x00;
		keyType[1] = 0x01;

		byte[] mP3Len = DealDataLen(4 + cipherlen);
		int nP3Len = mP3Len.length;

		// For 128 bytes, Lc is 132 in one byte and the frame is 137 bytes. For 256 bytes, Lc is
		// 260 in three bytes and the frame is 267 bytes, which exceeds 260, so it goes out in two
		// packets.
		byte[] InData = new byte[4 + nP3Len + 4 + cipherlen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccRsaPriEncryptData;
		InData[2] = (byte) 0;
		InData[3] = bSysKeyIndex;
		System.arraycopy(mP3Len, 0, InData, 4, nP3Len);
		System.arraycopy(dataLength, 0, InData, 4 + nP3Len, 2);
		System.arraycopy(keyType, 0, InData, 4 + nP3Len + 2, 2);
		System.arraycopy(cipher, 0, InData, 4 + nP3Len + 4, cipherlen);

		nCmdType = 28;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccImportRSAEncryptData(加密数据) 导入加密的密钥
	 ************/
	public boolean CaUiccImportRSAEncryptData(byte[] KeyPairEnCode, byte[] SymmetricKeyEncode) {

		// Neither array is checked, so passing null throws a NullPointerException. The data is a
		// 4-byte length, the key-pair bytes, then the symmetric-key bytes.
		int nKeyPairEnCodeLen = KeyPairEnCode.length;
		int nTotalLen = nKeyPairEnCodeLen + 4 + SymmetricKeyEncode.length;
		byte[] mP3Len = DealDataLen(nTotalLen);
		int nP3Len = mP3Len.length;
		byte[] InData = new byte[4 + nP3Len + nTotalLen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccImportRSAEncryptData;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0;
		System.arraycopy(mP3Len, 0, InData, 4, nP3Len);

		// 密钥对的长度，以4位十进制ASCII数字表示
		int nLen = nKeyPairEnCodeLen;
		// Each digit is peeled off with integer division and then subtracted. For 612: 612/1000 =
		// 0 gives '0' and 612 remains; 612/100 = 6 gives '6' and 12 remains; 12/10 = 1 gives '1'
		// and 2 remains; the last digit is '2'. Only lengths 0 to 9999 fit in four digits.
		InData[4 + nP3Len] = (byte) (nLen / 1000 + '0');
		nLen -= (InData[4 + nP3Len] - '0') * 1000;
		InData[4 + nP3Len + 1] = (byte) (nLen / 100 + '0');
		nLen -= (InData[4 + nP3Len + 1] - '0') * 100;

		InData[4 + nP3Len + 2] = (byte) (nLen / 10 + '0');
		nLen -= (InData[4 + nP3Len + 2] - '0') * 10;
		InData[4 + nP3Len + 3] = (byte) (nLen + '0');

		System.arraycopy(KeyPairEnCode, 0, InData, 4 + nP3Len + 4, nKeyPairEnCodeLen);
		System.arraycopy(SymmetricKeyEncode, 0, InData, 4 + nP3Len + 4 + nKeyPairEnCodeLen,
				SymmetricKeyEncode.length);

		nCmdType = 29;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccClearDomain(类型) 清除密钥分区
	 ************/
	public boolean CaUiccClearDomain(byte type) {
		// The clear type goes in P1, and Lc 0 means no data follows.
		byte[] InData = new byte[5];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccClearDomain;
		InData[2] = type;
		InData[3] = (byte) 0;
		InData[4] = (byte) 0;

		nCmdType = 31;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccGenerateSignedKey() 生成签名密钥
	 ************/
	public boolean CaUiccGenerateSignedKey() {
		// A fixed 5-byte frame with no parameters.
		byte[] InData = new byte[5];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccGenerateSignedKey;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0;
		InData[4] = (byte) 0;

		nCmdType = 32;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccSelectUUID(密钥UUID) 该指令是CA卡片的第一条指令，需要传入UUID数据，
	 * 以便在卡片中选择相应的密钥分区。
	 ************/
	public boolean CaUiccSelectUUID(byte[] uuid) {
		if ((uuid == null) || (uuid.length != UUID_LENGTH)) {
			return false;
		}
		// 21 bytes is the 5-byte header plus the 16-byte UUID. It uses command type 0.
		byte[] InData = new byte[21];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccSelectUUID;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0;
		InData[4] = UUID_LENGTH;
		System.arraycopy(uuid, 0, InData, 5, UUID_LENGTH);

		nCmdType = 0;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccReadUUIDs(卡片起始UUID序号,长度) 获取最新版本的UUID的结构为：密钥分区状态(1字节：0x00 --未初始化(新卡)，
	 * 0x01 --空闲, 0x02 --使用中 ,0x03 --应洁 ， 有效时间(6字节)，密钥分区UUID（16字节）。
	 *
	 ************/
	public boolean CaUiccReadUUIDs(byte index, byte len) {
		// The byte is signed, so values 0x80 to 0xFF are negative here and are rejected along with
		// 0.
		if (index < 0x01)
			return false;
		byte[] InData = new byte[5];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccReadUUIDs;
		InData[2] = index;
		InData[3] = (byte) 0;
		InData[4] = len;

		nCmdType = 1;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccCreateUUID(密匙分区索引,随机数(16),UUID,密匙分区名称,密钥类型,密钥分区状态,密钥分区 是否删除,
	 * 密钥分区验证方式,有效期,对称密钥 对密钥容量,对称密钥对写密钥容量,对称密钥对读密钥容量,非对称密钥 对密钥容量,非对称密钥对写密钥
	 * 容量 ,非对称密钥对读密钥容量,用户密钥属性,用户密钥写时间，管理密钥属性,管理密钥写时间,非对称 公钥读密钥容量,管理密钥(用于存储
	 * 加密后的),用户密码(用于存储 加密后的),新创建密钥分区(由超级用户授权的DES密钥或者SM2密钥)) 创建密钥分区
	 *
	 ************/
	public boolean CaUiccCreateUUID(byte crtkeyindex, // 密钥分区索引(1字节)
			byte[] random, // 随机数(16字节)
			byte[] uuid, // 密钥分区UUID,即用户自定义的UUID号(16字节)
			byte[] name, // 密钥分区名称(16字节)
			byte keytype, // 密钥对类型(1字节)
			byte status, // 密钥分区状态(1字节)：0x00 —未初始化(新卡)，0x01 —空闲 0x02 —使用中
			byte deltype, // 密钥分区是否可删除;0x01:可删除；0x02:不可删除以后均不能修改状态的值为0x01或者0x02. (1字节)：
			byte verifyflag, // 密钥分区验证方式(1字节)
			byte[] validdate, // 有效期(4字节), 值为0xFFFFFFFF时为永久有效
			byte[] spacesize1, // 对称密钥对密钥容量(4字节)，填写TDES密钥对存数的空间
			byte[] spacewrite1, // 对称密钥对写密钥容量(2字节)，填写可写入TDES密钥对的次数
			byte[] spaceread1, // 对称密钥对读密钥容量(2字节)，填写可读出TDES密钥对的次数
			byte[] spacesize2, // 非对称密钥对密钥容量(4字节)，可存RSA非对称密钥对对数
			byte[] spacewrite2, // 非对称密钥对写密钥容量(2字节)，可写入RSA非对称密钥对次数
			byte[] spaceread2, // 非对称密钥对读密钥容量(2字节)，可读出RSA非对称密钥对次数
			byte userkeyattr, // 用户密钥属性(1字节)，用户密钥是否可读
			byte userkeytime, // 用户密钥写时间(1字节)，用户密钥能被写入多少次
			byte mrgkeydattr, // 管理密钥属性(1字节)，管理密钥是否可读
			byte mrgkeytime, // 管理密钥写时间(1字节)，管理密钥能写多少次
			byte[] publickeyread, // 非对称公钥读密钥容量(2字节)，公钥可读出多少次
			byte[] mrgkey, // 管理密钥(16字节) TDES密钥，用来锁定/解锁用户密钥以及给密钥分区
							// 授权的密钥, 必需用MRG类型的密钥来验证密钥分区。
			byte[] userpassword, // 用户密码(16字节), 由超级用户修改或者由非对称密钥验签过程中修改
			byte[] crtkey) { // 新创建密钥分区(由超级用户授权的DES密钥或者SM2密钥) (用超级用户密钥不是creatkey的方法加密之后的数据)
		// These six null checks return false before any encryption or sending.
		if (random == null)
			return false;
		if (uuid == null)
			return false;
		if (name == null)
			return false;
		if (validdate == null)
			return false;
		if (mrgkey == null)
			return false;
		if (crtkey == null)
			return false;

		byte[] aData = new byte[96 + 8 + RANDOM_LENGTH];
		// The 96-byte plaintext record has fixed offsets: UUID at 0, name at 16, four single-byte
		// flags at 32 to 35, validity at 36, capacity fields from 40 to 55, four key attribute
		// bytes at 56 to 59, public-key read count at 60, management key at 64 and user password
		// at 80.
		byte[] aSrcata = new byte[MRGKEY_LENGTH * 6];
		byte[] aKey = new byte[CRTKEY_LENGTH];
		byte[] aMac = new byte[8];

		System.arraycopy(uuid, 0, aSrcata, 0, 16);
		System.arraycopy(name, 0, aSrcata, 16, 16);
		aSrcata[32] = keytype;
		aSrcata[33] = status;
		aSrcata[34] = deltype;
		aSrcata[35] = verifyflag;
		System.arraycopy(validdate, 0, aSrcata, 36, 4);
		System.arraycopy(spacesize1, 0, aSrcata, 40, 4);
		System.arraycopy(spacewrite1, 0, aSrcata, 44, 2);
		System.arraycopy(spaceread1, 0, aSrcata, 46, 2);
		System.arraycopy(spacesize2, 0, aSrcata, 48, 4);
		System.arraycopy(spacewrite2, 0, aSrcata, 52, 2);
		System.arraycopy(spaceread2, 0, aSrcata, 54, 2);
		aSrcata[56] = userkeyattr;
		aSrcata[57] = userkeytime;
		aSrcata[58] = mrgkeydattr;
		aSrcata[59] = mrgkeytime;
		System.arraycopy(publickeyread, 0, aSrcata, 60, 2);
		System.arraycopy(mrgkey, 0, aSrcata, 64, 16);
		System.arraycopy(userpassword, 0, aSrcata, 80, 16);

		// The first 16 bytes of crtkey serve as both the DES key and the MAC key.
		System.arraycopy(crtkey, 0, aKey, 0, CRTKEY_LENGTH);
		try {
			// Keeps the first 104 bytes of the padded DES encryption of the 96-byte record, then
			// appends the 16-byte random. The MAC, with a zero IV, covers all 120 bytes. If any of
			// these calls throws, the exception is printed and the frame is still sent with
			// whatever the buffers hold.
			System.arraycopy(Des.Des_EncryptPadding(aSrcata, aKey, 1), 0, aData, 0, 96 + 8);
			System.arraycopy(random, 0, aData, 96 + 8, RANDOM_LENGTH);
			byte[] InitIV = new byte[8];
			aMac = BLECommon.GetMacB(InitIV, aData, aData.length, aKey, 0, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sends the 104 encrypted bytes and the 8-byte MAC, with Lc 112. The random number goes
		// into the MAC only and is not sent.
		byte[] InData = new byte[5 + 96 + 8 + 8];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccCreateUUID;
		InData[2] = (byte) 0;
		InData[3] = crtkeyindex;
		InData[4] = (byte) (96 + 8 + 8);
		System.arraycopy(aData, 0, InData, 5, 96 + 8);
		System.arraycopy(aMac, 0, InData, 5 + 96 + 8, 8);

		nCmdType = 3;
		this.SendData(InData);
		return true;
	}

	/***
	 *
	 * CaUiccWritePrivateInfo(文件自定义ID, 写的偏移地址, 写入的数据)
	 * 明文方式将密钥对信息写入并存储
	 *
	 ************/
	public boolean CaUiccWritePrivateInfo(byte[] index, byte[] offset, byte[] data) {
		int datalen = data.length;
		byte[] indatalen = BLECommon.Int2Bytes(datalen);

		// The data is file ID (2), offset (2), two bytes from Int2Bytes of the data length, then
		// the data. Lc counts the data plus 6.
		byte[] mP3Len = DealDataLen(datalen + 6);
		int nP3Len = mP3Len.length;

		byte[] InData = new byte[4 + nP3Len + datalen + 6];

		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccWritePrivateInfo;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0;
		System.arraycopy(mP3Len, 0, InData, 4, nP3Len);

		System.arraycopy(index, 0, InData, 4 + nP3Len, 2);
		System.arraycopy(offset, 0, InData, 4 + nP3Len + 2, 2);
		System.arraycopy(indatalen, 0, InData, 4 + nP3Len + 4, 2);
		System.arraycopy(data, 0, InData, 4 + nP3Len + 6, datalen);

		nCmdType = 4;
		this.SendData(InData);
		return true;
	}

	/***
	 *
	 * CaUiccReadPrivateInfo(密钥对索引, 读的偏移地址，长度) 明文方式读密钥对信息
	 *
	 ************/
	public boolean CaUiccReadPrivateInfo(byte[] index, byte[] offset, byte[] len) {
		// Fixed 11-byte frame: the three 2-byte fields with Lc 6. Each array must have at least 2
		// bytes.
		byte[] InData = new byte[5 + 6];

		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccReadPrivateInfo;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0;
		InData[4] = (byte) 6;
		System.arraycopy(index, 0, InData, 5, 2);
		System.arraycopy(offset, 0, InData, 5 + 2, 2);
		System.arraycopy(len, 0, InData, 5 + 2 + 2, 2);

		nCmdType = 5;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccVerify(密钥类型，随机数，密码) 验证密钥
	 *
	 ************/
	public boolean CaUiccVerify(byte keytype, byte[] random, byte[] password) {
		byte[] aKey = new byte[CRTKEY_LENGTH];
		byte[] aMac = new byte[8 / 2];

		// The first 16 bytes of the password become the MAC key, and the MAC is taken over the
		// random with a zero IV. Only the 8-byte MAC is sent; the password itself is not. If the
		// MAC call throws, the exception is printed and the frame is still sent.
		System.arraycopy(password, 0, aKey, 0, PASSWORD_LENGTH);
		try {
			byte[] InitIV = new byte[8];
			aMac = BLECommon.GetMacB(InitIV, random, random.length, aKey, 0, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] InData = new byte[5 + 8];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccVerify;
		InData[2] = (byte) 0;
		InData[3] = keytype;
		InData[4] = (byte) 8;
		System.arraycopy(aMac, 0, InData, 5, 8);

		nCmdType = 6;
		this.SendData(InData);
		return true;
	}

	/***
	 *
	 * CaUiccRsaEncrypt(密钥类型,签名类型, 明文),非对称加密
	 *
	 ************/
	public boolean CaUiccRsaEncrypt(byte keytype, byte encrypttype, byte[] plain) {
		int plainlen = plain.length;
		byte[] encryptType = new byte[2];
		// The 2-byte length holds only the low byte of the plaintext length. Lc is a single byte,
		// the plaintext length plus 4.
		byte[] dataLen = new byte[2];

		encryptType[0] = 0;
		encryptType[1] = encrypttype;

		dataLen[0] = 0;
		dataLen[1] = (byte) plainlen;

		byte[] InData = new byte[9 + plainlen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccRsaEncrypt;
		InData[2] = (byte) 0;
		InData[3] = keytype;
		InData[4] = (byte) (plainlen + 4);
		System.arraycopy(dataLen, 0, InData, 5, 2);
		System.arraycopy(encryptType, 0, InData, 7, 2);
		System.arraycopy(plain, 0, InData, 9, plainlen);

		nCmdType = 7;
		this.SendData(InData);
		return true;
	}

	/***
	 *
	 * CaUiccRsaDecrypt(密钥类型,签名类型, 密文) 非对称解密
	 *
	 ************/
	public boolean CaUiccRsaDecrypt(byte keytype, byte ciphertype, byte[] cipher) {
		int cipherlen = cipher.length;
		byte[] cipherType = new byte[2];
		// Unlike CaUiccRsaEncrypt, this method takes the length from Int2Bytes and uses
		// DealDataLen. A 256-byte ciphertext therefore gets a 3-byte Lc and a 267-byte frame,
		// which SendData splits.
		byte[] dataLen = BLECommon.Int2Bytes(cipherlen);

		cipherType[0] = 0;
		cipherType[1] = ciphertype;

		byte[] mP3Len = DealDataLen(cipherlen + 4);
		int nP3Len = mP3Len.length;

		byte[] InData = new byte[4 + nP3Len + 4 + cipherlen];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccRsaDecrypt;
		InData[2] = (byte) 0;
		InData[3] = keytype;
		System.arraycopy(mP3Len, 0, InData, 4, nP3Len);
		System.arraycopy(dataLen, 0, InData, 4 + nP3Len, 2);
		System.arraycopy(cipherType, 0, InData, 4 + nP3Len + 2, 2);
		System.arraycopy(cipher, 0, InData, 4 + nP3Len + 4, cipherlen);

		nCmdType = 8;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccChangeMrgKey(密钥分区索引,随机数,旧管理密钥, 新管理密钥) (修改管理密钥)
	 *
	 ************/
	public boolean CaUiccChangeMrgKey(byte index, byte[] random, byte[] oldmrgkey, byte[] newmrgkey) {
		byte[] aMac = new byte[8];
		byte[] aData = new byte[24 + 16];
		try {
			// The new key is DES-encrypted under the old one, and the first 24 bytes are kept. The
			// 16-byte random is appended, and a MAC over all 40 bytes is taken with the old key.
			// Only the 24 bytes and the MAC are sent (Lc 32); the random goes into the MAC only.
			System.arraycopy(Des.Des_EncryptPadding(newmrgkey, oldmrgkey, 1), 0, aData, 0, 24);
			System.arraycopy(random, 0, aData, 24, 16);
			byte[] InitIV = new byte[8];
			aMac = BLECommon.GetMacB(InitIV, aData, aData.length, oldmrgkey, 0, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] InData = new byte[5 + 24 + 8];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccChangeMrgKey;
		InData[2] = (byte) 0;
		InData[3] = index;
		InData[4] = (byte) (24 + 8);
		System.arraycopy(aData, 0, InData, 5, 24);
		System.arraycopy(aMac, 0, InData, 5 + 24, 8);

		nCmdType = 9;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccUnLockUserKey(随机数,管理密钥, 新用户密钥) （解锁用户密钥）
	 *
	 ************/
	public boolean CaUiccUnLockUserKey(byte[] random, byte[] mrgkey, byte[] newuserkey) {
		byte[] aMac = new byte[8];
		byte[] aData = new byte[24 + 16];
		try {
			// Same construction as CaUiccChangeMrgKey, with the management key as both encryption
			// key and MAC key. The frame goes out with the clear-password instruction and reuses
			// command type 9.
			System.arraycopy(Des.Des_EncryptPadding(newuserkey, mrgkey, 1), 0, aData, 0, 24);
			System.arraycopy(random, 0, aData, 24, 16);
			byte[] InitIV = new byte[8];
			aMac = BLECommon.GetMacB(InitIV, aData, aData.length, mrgkey, 0, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] InData = new byte[5 + 24 + 8];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccClearPassword;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0x00;
		InData[4] = (byte) (24 + 8);
		System.arraycopy(aData, 0, InData, 5, 24);
		System.arraycopy(aMac, 0, InData, 5 + 24, 8);

		nCmdType = 9;
		this.SendData(InData);
		return true;
	}

	/***
	 *
	 * CaUiccChangePassword(密码类型,随机数,旧密码, 新密码) 修改密码
	 *
	 ************/
	public boolean CaUiccChangePassword(byte type, byte[] random, byte[] oldpassword, byte[] newpassword) {
		byte[] aMac = new byte[8];
		byte[] aData = new byte[24 + RANDOM_LENGTH];
		try {
			// The old password is both the DES key and the MAC key. The password type goes in P2.
			System.arraycopy(Des.Des_EncryptPadding(newpassword, oldpassword, 1), 0, aData, 0, 24);
			System.arraycopy(random, 0, aData, 24, RANDOM_LENGTH);
			byte[] InitIV = new byte[8];
			aMac = BLECommon.GetMacB(InitIV, aData, aData.length, oldpassword, 0, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] InData = new byte[5 + 24 + 8];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccChangePassword;
		InData[2] = (byte) 0;
		InData[3] = type;
		InData[4] = (byte) (24 + 8);
		System.arraycopy(aData, 0, InData, 5, 24);
		System.arraycopy(aMac, 0, InData, 5 + 24, 8);

		nCmdType = 11;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccSetupDomainStatus(状态) 设置密钥初始化状态 1 --正常状态, 2--停用状态
	 *
	 ************/
	public boolean CaUiccSetupDomainStatus(byte status) {
		// Only 1 (in use) or 2 (stopped) is accepted; the status is sent as a single data byte.
		if ((status > DOMAIN_STATUS_STOP) || (status < DOMAIN_STATUS_USED))
			return false;
		byte[] InData = new byte[5 + 1];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccSetupDomainStatus;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0;
		InData[4] = (byte) (1);
		InData[5] = status;

		nCmdType = 12;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccDeleteUUID(随机数,删除操作,MRG密钥) 删除密钥分区
	 *
	 ************/
	public boolean CaUiccDeleteUUID(byte[] random, byte deltype, byte[] key) {
		byte[] aMac = new byte[8];
		try {
			byte[] InitIV = new byte[8];
			// The MAC over the random, keyed with the given key and a zero IV, is the only data
			// sent. The delete type goes in P1.
			aMac = BLECommon.GetMacB(InitIV, random, random.length, key, 0, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] InData = new byte[5 + 8];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccDeleteUUID;
		InData[2] = deltype;
		InData[3] = (byte) 0;
		InData[4] = (byte) 8;
		System.arraycopy(aMac, 0, InData, 5, 8);

		nCmdType = 13;
		this.SendData(InData);
		return true;
	}

	/***
	 * CaUiccUnselectUUID() 退出密钥分区
	 ************/
	public boolean CaUiccUnselectUUID() {
		// A fixed 5-byte frame with no data, sent with command type 14.
		byte[] InData = new byte[5];
		InData[0] = CLA_CaUicc;
		InData[1] = INS_CaUiccUnselectUUID;
		InData[2] = (byte) 0;
		InData[3] = (byte) 0x00;
		InData[4] = (byte) 0;

		nCmdType = 14;
		this.SendData(InData);
		return true;
	}

}
