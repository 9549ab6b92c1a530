/*
 * Encrypts text with an RSA public key and returns the ciphertext as Base64. The key is parsed
 * once in the constructor; each encryption builds its own Cipher, so calls share no cipher state.
 */
package com.torritix.entranceguard.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密：用服务器的公钥加密（服务器持有私钥解密）
 */
public class RSA {
	/** 服务器公钥 (X.509, Base64) */
	private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTtOG+jOOgF1me95x5IhX24P/5IsspNWlwOO2wtGIAVHnomvlGI642KgLSh+1VUDEAU3joucs0vBxO5gxgMsXkjy470RNU7jPh6v8+kUJa6YK32+qBHp6mqUiMUuDztSZpwqkLJnCp8vrygxt/8fqp9pRcWmLONvIQT5FcEdz6mQIDAQAB";
	private final PublicKey publicKey;

	/**
	 * @param publicKey Base64 公钥；null 时用服务器公钥
	 */
	public RSA(String publicKey) throws Exception {
		// A null argument selects the built-in server key; a malformed key makes the constructor
		// throw.
		byte[] der = Base64.decode(publicKey == null ? SERVER_PUBLIC_KEY : publicKey, Base64.DEFAULT);
		this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	/** 加密后以 Base64 返回 */
	public String encryptByPublic(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// With PKCS#1 v1.5 padding, the UTF-8 bytes must be at most the key size in bytes minus
		// 11, or doFinal throws; NO_WRAP keeps the Base64 output on one line.
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
