/*
 * Supplies digest, hex, date and key-byte helpers for the crypto code. Both digest overloads share
 * one switch that maps an integer to an algorithm name. The string overload always encodes as
 * UTF-8. getbyte builds on digest to make key material from a password string.
 */
package com.branerio.crypto.utils;

import com.branerio.crypto.exception.GDCACryptoException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 各算法公共辅助类
 *
 */
public class GDCAUtils {

	/**
	 * 将字符串转为byte数组辅助方法
	 *
	 */
	public static byte[] getbyte(String Psw, int keysize) throws GDCACryptoException {
		// Type 3 is SHA-1, giving 20 bytes, so for keysize up to 20 the whole digest is returned,
		// even when it is longer than keysize. For a larger keysize the digest is replaced by the
		// space-padded password's raw bytes in the platform charset. Example: "abc" with keysize
		// 24 grows to "abc" plus 21 spaces, which is 24 bytes.
		byte[] pswbyte = digest(Psw, 3, null);
		
		// 摘要长度不足时，改用补空格后的字符串字节
		while (pswbyte.length < keysize) {
			Psw += " ";
			pswbyte = Psw.getBytes();
		}
		
		return pswbyte;
	}
	

	/**
	 * 将Date类型转换为yyyy-MM-dd字符串形式
	 * @param date
	 */
    public static String date2String(Date date) {
        // A new formatter on each call, since SimpleDateFormat instances are not safe to share
        // across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
    
    
    /**
     * 将byte转为十六进制表示法
     * @param buf 待转换的byte数组
     * @param delimiter 区分符，比如:，空字符串
     * @return 转换后字符串
     */
	public static String getHex(byte[] buf, String delimiter) {
		// A null buf gives "". A null or empty delimiter puts digits side by side.
		String result = "";
		if (buf != null) {
			String tmpDelimiter = "";
			if (delimiter != null && delimiter.length() > 0) {
				tmpDelimiter = delimiter;
			}
			int buf_len=buf.length;
			for (int i = 0; i < buf_len; i++) {
				if(i > 0){
					result = result + tmpDelimiter;
				}
				// A byte widens with its sign, so -1 becomes "ffffffff" and is cut to its last two
				// digits, "ff". A single digit such as "a" is padded to "0a", and the result is
				// upper-cased.
				int outInt = buf[i];
				String outstr = Integer.toHexString(outInt);
				if(outstr.length() > 2){
					outstr = outstr.substring(outstr.length() - 2);
				}else{
					if(outstr.length() < 2){
						outstr = "0" + outstr;
					}
				}
				
				result = result + outstr.toUpperCase();
			}
		}
		return result;
	}
	
	/**
	 * 由指定算法，将字符串转为摘要值
	 * @param data 字符串
	 * @param algorithmType 编码算法类型
	 * @param charSet 字符编码（未使用，固定按UTF-8编码）
	 * @return 摘要值
	 * @throws GDCACryptoException 
	 */
	public static byte[] digest(String data, int algorithmType, String charSet)
			throws GDCACryptoException {
		byte[] b;
		try {
			// charSet is ignored, and the bytes hashed are always the UTF-8 encoding.
			b = digest(data.getBytes("UTF-8"), algorithmType);
		} catch (UnsupportedEncodingException e) {
			throw new GDCACryptoException();
		}
		return b;
	}

	/**
	 * 由指定算法，将byte数组转为摘要值
	 * 
	 * @param data byte数组
	 * @param algorithmType 算法类型
	 * @return 摘要值 
	 */
	public static byte[] digest(byte[] data, int algorithmType)
			throws GDCACryptoException {
		byte[] b;
		String algorithm = null;

		// 1 = MD2, 2 = MD5, 3 = SHA1, 4 = SHA-256. Any other value falls back to SHA1 rather than
		// failing.
		switch (algorithmType) {
		case 1:
			algorithm = "MD2";
			break;
		case 2:
			algorithm = "MD5";
			break;
		case 3:
			algorithm = "SHA1";
			break;
		case 4:
			algorithm = "SHA-256";
			break;
		default:
			algorithm = "SHA1";
		}

		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(data);
			b = md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new GDCACryptoException();
		}
		return b;
	}
}
