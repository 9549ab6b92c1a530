/*
 * Applies and removes PKCS#1 v1.5 block padding for a 1024-bit RSA modulus. pack builds a 128-byte
 * block: 0x00, the block type, a padding string, 0x00, then the data. Type 0x01 pads with 0xFF and
 * type 0x02 with non-zero random bytes. unpack checks the header, finds the zero separator and
 * returns the bytes after it. Both return null for an unknown key type or a malformed block.
 */
package com.fenrinia.bluetooth43;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class Pkcs1Padding {
	public static final byte TYPE_PRIVATEKEY = 0x01;
	public static final byte TYPE_PUBLICKEY = 0x02;
	/**
	 * 128 bytes.
	 */
	private static final int CA_MAX_RSA_MODULUS_LEN = 1024/8;
	
	// 1024bit：如果是输出则返回 128 bytes 如果是输入则是  117 bytes
	
	public static byte[] PKCS1_PADDING_V1p5_pack(int nKeyType, byte[] pSrc, int nSrcLen)
	{
		byte[] pDstbuf = null;
		
		byte nBT;
		if( TYPE_PRIVATEKEY==nKeyType )
		{
			nBT = 0x01;
		}
		else if( TYPE_PUBLICKEY==nKeyType )
		{
			nBT = 0x02;
		}
		else
		{
			return pDstbuf;
		}
		
		// At most 117 bytes of data fit: 3 fixed bytes plus at least 8 padding bytes.
		if(nSrcLen > CA_MAX_RSA_MODULUS_LEN - 11)
		{
			return pDstbuf;
		}
		
		pDstbuf = new byte[CA_MAX_RSA_MODULUS_LEN];
		
		//私钥填充0xFF，公钥填充非零随机数
		int nPsLen = CA_MAX_RSA_MODULUS_LEN-nSrcLen-3;
		if(TYPE_PRIVATEKEY == nKeyType)
		{
			// The whole buffer is filled; the header and separator bytes are overwritten below.
			Arrays.fill(pDstbuf, (byte)0xff);
		}
		else if(TYPE_PUBLICKEY == nKeyType)
		{
			byte nRandom;
			Random rdm = new SecureRandom();
			int nI = 0;
			for(nI = 0;nI < nPsLen;nI ++)
			{
				do 
				{
					// Masking off the sign bit keeps the remainder in 0 to 255, and the loop
					// redraws zeros so none can be mistaken for the separator.
					nRandom = (byte) ((rdm.nextInt() & 0x7fffffff) % 256);
					pDstbuf[nI+2] = nRandom;
				} 
				while (nRandom == 0);
			}
		}
			
		pDstbuf[0] = 0x00;
		pDstbuf[1] = nBT;
		pDstbuf[nPsLen+2] = 0;
		System.arraycopy(pSrc, 0, pDstbuf, nPsLen + 3, nSrcLen);
		
		return pDstbuf;
	}
	
	public static byte[] PKCS1_PADDING_V1p5_unpack(int nKeyType, byte[] pSrc, int nSrcLen)
	{
		byte[] pDstbuf = null;
		byte nBT;
		if( TYPE_PRIVATEKEY==nKeyType )
		{
			nBT = 0x01;
		}
		else if( TYPE_PUBLICKEY==nKeyType )
		{
			nBT = 0x02;
		}
		else
		{
			return pDstbuf;
		}
		
		if(pSrc[0] != 0x00 || pSrc[1] != nBT)
		{
			return pDstbuf;
		}
		int nI = 0;
		int nPsLen = 0;
		// Counts the non-zero bytes after the two header bytes up to the first zero.
		for(nI = 0;nI < (CA_MAX_RSA_MODULUS_LEN-3);nI ++)
		{
			if(pSrc[nI + 2] == 0)
			{
				break;
			}
			else
			{
				nPsLen ++;
			}
		}
		// Reaching the end without finding a zero separator rejects the block.
		if(nI == (CA_MAX_RSA_MODULUS_LEN-3))
		{
			return pDstbuf;
		}
		// Fewer than 8 padding bytes is treated as invalid.
		if(nPsLen < 0x08)
		{
			return pDstbuf;
		}
		
		// For example, 105 padding bytes leave 128 - 3 - 105 = 20 data bytes.
		int nDstLen = CA_MAX_RSA_MODULUS_LEN-3-nPsLen;
		pDstbuf = new byte[nDstLen];
		System.arraycopy(pSrc, nPsLen + 3, pDstbuf, 0, nDstLen);
		return pDstbuf;
	}
}
