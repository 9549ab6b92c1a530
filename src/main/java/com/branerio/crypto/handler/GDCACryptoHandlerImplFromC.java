/*
 * Adapts the GDCAPki device library to the handler interface through a lazily created singleton
 * whose static GDCAPki object serves every call. Most methods forward straight to the device.
 * Signing first logs in with the PIN, reads the signing certificate from a device label and passes
 * it Base64-encoded to the device's signing call. Certificate lookup reads the signing and
 * encryption labels, parses them with CertificateCoder and matches them by trust id and key usage.
 * Checked encoding or parsing exceptions are mostly printed and swallowed, which leaves a null or
 * partial result.
 */
package com.branerio.crypto.handler;

import com.branerio.crypto.exception.GDCACryptoException;
import com.branerio.crypto.utils.CertificateCoder;
import com.fenvora.GDCAPki;

import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 密码服务设备调用处理器
 * 
 */
public class GDCACryptoHandlerImplFromC implements GDCACryptoHandler {

	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile GDCACryptoHandlerImplFromC instance = null;

	/**
	 * Set once inside the synchronized block, before instance is assigned, so any caller holding
	 * an instance sees it set.
	 */
	private static GDCAPki gdcaPki = null;


	private GDCACryptoHandlerImplFromC() {

	}

	public static GDCACryptoHandlerImplFromC getInstance() {
		if (instance == null) {
			synchronized (GDCACryptoHandlerImplFromC.class) {
				// The second check inside the lock stops two threads that both passed the first
				// check from each creating an instance.
				if (instance == null) {
					gdcaPki = GDCAPki.getInstance();
					instance = new GDCACryptoHandlerImplFromC();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取设备状态
	 */
	@Override
	public int getStatus() {
		// The device's last result code, where 0 means success, as sign and verifySign also treat
		// it.
		return gdcaPki.GetCurStatus();
	}

	/**
	 * 对称加密
	 */
	@Override
	public byte[] symmetricEncrypt(byte[] data, byte[] key, int i_symmAlgo)
			throws GDCACryptoException {
		// The device call takes the key as a Base64 string, so the raw key bytes go through this
		// class's base64Encode first.
		String keyBase64 = base64Encode(key);
		// 模式0为加密
		return gdcaPki.SymmCryptData(0,
				i_symmAlgo, keyBase64, data);
	}

	/**
	 * 对称解密
	 */
	@Override
	public byte[] symmetricDecrypt(byte[] data, byte[] key, int i_symmAlgo)
			throws GDCACryptoException {
		// 模式1为解密
		return gdcaPki.SymmCryptData(1, i_symmAlgo, base64Encode(key), data);
	}

	/**
	 * pkcs7签名接口
	 * 
	 * @param data
	 * @return byte[]
	 * @throws GDCACryptoException
	 */
	public byte[] PKCS7Sign(byte[] data, String name, String psw)
			throws GDCACryptoException {
		byte[] signData = null;
		String signCertB64;
		try {
			// The login result is kept here and checked only after the signing certificate has
			// been read and encoded below.
			int errCode = gdcaPki
					.Login(2L, psw);
			byte[] signCert = gdcaPki.ReadLabel("LAB_USERCERT_SIG",
					7);
			// Pkcs7Sign takes the certificate as a string, so its Base64 bytes are turned into
			// text using GBK.
			signCertB64 = new String(gdcaPki.Base64Encode(signCert),
					"GBK");
			if (errCode != 0)
				throw new GDCACryptoException(errCode);
			signData = gdcaPki.Pkcs7Sign("LAB_USERCERT_SIG",
					4, signCertB64, data);
		} catch (UnsupportedEncodingException e) {
			// Only the GBK String constructor throws this exception, and in that case null is
			// returned.
			e.printStackTrace();
		}

		return signData;
	}

	/**
	 * 使用给定签名证书对数据做pkcs7签名
	 * 
	 * @param data
	 * @return byte[]
	 * @throws GDCACryptoException
	 */
	public byte[] PKCS7SignWithCert(byte[] data, String signCert)
			throws GDCACryptoException {
		byte[] signData = null;
		try {
			// Same device call as PKCS7Sign, but with no login or label read; signCert is passed
			// unchanged where PKCS7Sign passes a Base64 string.
			signData = gdcaPki.Pkcs7Sign("LAB_USERCERT_SIG",
					4, signCert, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return signData;
	}

	/**
	 * 数字签名
	 */
	@Override
	public byte[] sign(byte[] data, String name, String psw, int algo, int type)
			throws GDCACryptoException {
		// Type 1 selects a PKCS#7 signature through PKCS7Sign, and any other value takes the
		// raw-signature branch. The name argument is used in neither.
		if (type == 1)
			return PKCS7Sign(data, name, psw);
		else {
			try {
				int errCode = gdcaPki.Login(
						2L, psw);
				byte[] signCert = gdcaPki.ReadLabel(
						"LAB_USERCERT_SIG", 7);
				String signCertB64 = new String(gdcaPki.Base64Encode(signCert),
						"GBK");
				if (errCode != 0)
					throw new GDCACryptoException(errCode);
				byte[] signData = gdcaPki.SignData("LAB_USERCERT_SIG",
						4, signCertB64, data, algo,
						0);
				// SignData returns Base64 text, so it is decoded to raw signature bytes only when
				// the device status is 0. A nonzero status gives null, not an exception.
				if (gdcaPki.GetCurStatus() != 0)
					return null;
				signData = gdcaPki.Base64Decode(signData);
				return signData;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 数字签名验签
	 */
	@Override
	public boolean verifySign(byte[] data, byte[] sign, X509Certificate signCert,
			int algo, int type) throws GDCACryptoException {
		try {
			if (type == 1) {
				String signCertbyte64 = new String(gdcaPki.Base64Encode(signCert
						.getEncoded()));
				// With null or empty data, any status-0 verification passes. Otherwise the
				// embedded content must match exactly: data {1,2} passes only if the content is
				// also {1,2}.
				byte[] content = gdcaPki.Pkcs7Verify(signCertbyte64, sign);
				// 给出明文时，签名中的原文须与之相同
				if (gdcaPki.GetCurStatus() == 0
						&& (data == null || data.length == 0 || Arrays.equals(content, data)))
					return true;
				else
					return false;
			} else {
				String signCertbyte64 = new String(gdcaPki.Base64Encode(signCert
						.getEncoded()));
				// For non-PKCS#7 types the signature is Base64-encoded and the type itself is
				// forwarded to VerifyData.
				return gdcaPki.VerifyData(signCertbyte64, data,
						gdcaPki.Base64Encode(sign), algo, type);
			}
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when the certificate cannot be DER-encoded, since both branches otherwise
		// return.
		throw new GDCACryptoException(-504);
	}

	/**
	 * 信封加密，保护密文
	 */
	@Override
	public byte[] PKCS7Seal(X509Certificate cert, int i_symmAlgo, byte[] data)
			throws GDCACryptoException {

		byte[] cipherData = null;
		try {
			// The recipient certificate is DER-encoded, then Base64-encoded. If the encoding
			// fails, the error is printed and null is returned.
			cipherData = gdcaPki.SealPkcs7Envelope(
					base64Encode(cert.getEncoded()), i_symmAlgo, data);
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		return cipherData;
	}

	/**
	 * 信封解密
	 */
	@Override
	public byte[] PKCS7Open(byte[] data, String name, String psw)
			throws GDCACryptoException {
		// Decrypts with the key under the encryption label. Neither name nor psw is used, so this
		// method performs no login.
		return gdcaPki.OpenPkcs7Envelope("LAB_USERCERT_ENC",
				5, data);
	}

	@Override
	public byte[] importCert(String keyStorePath, String password, String psw)
			throws GDCACryptoException {
		return null;
	}

	@Override
	public List<X509Certificate> listCerts() throws GDCACryptoException {
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		// A label that yields null is skipped, so the list holds zero, one or two certificates,
		// with the signing one first.
		byte[] cert1024_sig = gdcaPki.ReadLabel("LAB_USERCERT_SIG",
				7);

		byte[] cert1024_enc = gdcaPki.ReadLabel("LAB_USERCERT_ENC",
				8);
		try {
			if (cert1024_sig != null) {
				X509Certificate certificate1024_sig = CertificateCoder
						.toCert(cert1024_sig);
				certs.add(certificate1024_sig);
			}
			if (cert1024_enc != null) {
				X509Certificate certificate1024_enc = CertificateCoder
						.toCert(cert1024_enc);
				certs.add(certificate1024_enc);
			}

		} catch (Exception e) {
			// The signing certificate is parsed first, so its failure drops both certificates; a
			// failure on the encryption certificate still leaves the signing one in the list.
			e.printStackTrace();
		}
		return certs;
	}

	@Override
	public List<String> listCertNames() throws GDCACryptoException {
		List<X509Certificate> certs = listCerts();
		List<String> certNames = new ArrayList<String>();
		try {
			for (int i = 0; i < certs.size(); i++) {
				X509Certificate certificate = certs.get(i);
				// Names come out in the same order as listCerts, each being the certificate's
				// trust id.
				certNames.add(CertificateCoder.getTrustoid(certificate));
			}
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return certNames;
	}

	/**
	 * 获得签名或加密证书
	 */
	@Override
	public X509Certificate getCertificate(String name, int type)
			throws GDCACryptoException {
		X509Certificate certificate;
		List<X509Certificate> certs = listCerts();
		try {
			for (Iterator<X509Certificate> i = certs.iterator(); i.hasNext();) {
				certificate = i.next();
				String trustId = CertificateCoder.getTrustoid(certificate);
				// After the trust id matches, type 0 needs key usage bit 0 (digitalSignature) and
				// type 1 needs bit 2 (keyEncipherment).
				if (trustId.equals(name)) {
					// 类型0为签名证书，类型1为加密证书
					if (type == 0
							&& certificate.getKeyUsage()[0] == true)
						return certificate;
					if (type == 1
							&& certificate.getKeyUsage()[2] == true)
						return certificate;
				}
			}
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		// Returns null when no certificate has that trust id with the required key usage, or when
		// type is neither 0 nor 1.
		return null;
	}

	/**
	 * 用户登录
	 */
	@Override
	public void login(String psw) throws GDCACryptoException {
		// Throws with the device's current status rather than the value Login returned.
		if (gdcaPki.Login(2L, psw) != 0)
			throw new GDCACryptoException(gdcaPki.GetCurStatus());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] genRandom(int len) throws GDCACryptoException {
		return gdcaPki.GenRandom(len);
	}

	/**
	 * Base64编码
	 */
	@Override
	public String base64Encode(byte[] data) throws GDCACryptoException {
		// Converts the device's Base64 bytes to a String with the platform default charset.
		return new String(gdcaPki.Base64Encode(data));
	}

	/**
	 * Base64解码
	 */
	@Override
	public byte[] base64Decode(String data) throws GDCACryptoException {
		return gdcaPki.Base64Decode(data.getBytes());
	}

	/**
	 * hash 算法
	 */
	@Override
	public String hashData(byte[] data, int algo) throws GDCACryptoException {
		return new String(gdcaPki.HashData(algo, data));
	}

	@Override
	public void changePIN(String oldPsw, String newPsw)
			throws GDCACryptoException {
		// Uses user type 2, the same as login and checkPIN. Whatever ChangePin returns is not
		// passed on.
		gdcaPki.ChangePin(2, oldPsw, newPsw);
	}

	@Override
	public String clearCert(String name, String psw) throws GDCACryptoException {
		return null;
	}

	@Override
	public boolean checkPIN(String psw) throws GDCACryptoException {
		// Makes the same Login call as login, but reports a return code of 0 as true instead of
		// throwing on failure.
		return gdcaPki.Login(2L, psw) == 0;
	}

	@Override
	public boolean verifyCert(String cert, String caCert)
			throws GDCACryptoException {
		return gdcaPki.VerifyCert(cert, caCert);
	}

	@Override
	public boolean verifyAppInfo(String cert, String caCert)
			throws GDCACryptoException {
		return gdcaPki.VerifyCertAppInfo(cert, caCert);
	}

}
