package com.fenrinia.bluetooth43;

import java.security.MessageDigest;

public class Md5 {
	/** The first outLen bytes of the MD5 digest of data. */
	public static byte[] MD5(byte[] data, int outLen) {
		try {
			byte[] out = new byte[outLen];
			System.arraycopy(MessageDigest.getInstance("MD5").digest(data), 0, out, 0, outLen);
			return out;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
