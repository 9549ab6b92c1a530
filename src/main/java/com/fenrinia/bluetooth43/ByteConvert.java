package com.fenrinia.bluetooth43;

public class ByteConvert {
	/** Big-endian unsigned value of the bytes; 0 for null. */
	public static int bytesToInt2(byte[] b) {
		int n = 0;
		for (int i = 0; b != null && i < b.length; i++) {
			n = n << 8 | (b[i] & 0xFF);
		}
		return n;
	}
}
