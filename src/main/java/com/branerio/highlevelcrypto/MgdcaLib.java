/*
 * Wraps one process-wide GDCACryptoHandler behind a lazily created singleton, offering login,
 * certificate lookup, random bytes, Base64, PKCS7 envelopes, signing, verification, hashing and
 * symmetric ciphers. Most methods check their arguments, run Base64 input through the handler's
 * decoder, call one handler operation and Base64-encode any binary result. Handler failures are
 * caught and reported through the errorCode field, so callers read getErrorCode right after a
 * call; the return value then is null, an empty string, an empty list or false. Certificate checks
 * and DN lookups parse certificates locally with the JDK CertificateFactory or CertificateCoder.
 */
package com.branerio.highlevelcrypto;

import com.branerio.crypto.exception.GDCACryptoException;
import com.branerio.crypto.handler.GDCACryptoHandler;
import com.branerio.crypto.handler.GDCACryptoHandlerImplFromC;
import com.branerio.crypto.utils.CertificateCoder;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class MgdcaLib {
	/**
	 * Volatile so that double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile MgdcaLib mgdcaLib = null;

	/**
	 * Set once, inside the lock in getInstance, and shared by every method; no method works before
	 * getInstance has run.
	 */
	private static GDCACryptoHandler gdcaHandler = null;

	private MgdcaLib() {
	}

	/**
	 * The outer null check skips locking once the instance exists; the inner check stops two
	 * threads that both passed it from each building an instance. The handler is assigned before
	 * the volatile write of mgdcaLib, so any caller that receives the instance also sees the
	 * handler.
	 */
	public static MgdcaLib getInstance() {
		if (mgdcaLib == null) {
			synchronized (MgdcaLib.class) {
				if (mgdcaLib == null) {
					gdcaHandler = GDCACryptoHandlerImplFromC.getInstance();
					mgdcaLib = new MgdcaLib();
				}
			}
		}

		return mgdcaLib;
	}

	/**
	 * Status of the last operation: 0 for success, a negative local code for rejected arguments,
	 * or the handler's error code. It lives on the single shared instance without synchronization,
	 * so concurrent callers overwrite each other's value.
	 */
	private int errorCode = 0;

	/**
	 * Only clears errorCode; the handler is not touched.
	 */
	public boolean release() {
		errorCode = 0;
		return true;
	}

	public void login(String password) {
		try {
			// An empty password is rejected with -2 before the handler is called.
			if (password == null || password.length() == 0) {
				errorCode = -2;
				return;
			}

			gdcaHandler.login(password);
			errorCode = 0;
		} catch (GDCACryptoException e) {
			errorCode = e.getError_code();
		}
	}

	public List<X509Certificate> listCerts() {
		// Returned unchanged when the handler fails, so callers get an empty list rather than
		// null.
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		try {
			certs = gdcaHandler.listCerts();
			errorCode = 0;
		} catch (GDCACryptoException e) {
			errorCode = e.getError_code();
		}

		return certs;
	}

	public X509Certificate getCertByTrustId(String TrustId, int type) {
		X509Certificate cert = null;
		// A null or empty id returns null without calling the handler and leaves errorCode at its
		// previous value.
		if (TrustId == null || "".equals(TrustId)) {
			cert = null;
		} else {
			try {
				cert = gdcaHandler.getCertificate(TrustId, type);
				errorCode = 0;
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
			}
		}

		return cert;
	}

	public byte[] AdvGenRandom(int len) {
		byte[] msg = null;
		try {
			msg = gdcaHandler.genRandom(len);
			errorCode = 0;
		} catch (GDCACryptoException e) {
			errorCode = e.getError_code();
		}
		return msg;
	}

	public String AdvBase64Encode(byte[] i_inData) {
		String msg = null;
		try {
			msg = gdcaHandler.base64Encode(i_inData);
			errorCode = 0;
		} catch (GDCACryptoException e) {
			errorCode = e.getError_code();
		}
		return msg;
	}

	public byte[] AdvBase64Decode(String i_inData) {
		byte[] data = null;
		try {
			data = gdcaHandler.base64Decode(i_inData);
			errorCode = 0;
		} catch (GDCACryptoException e) {
			errorCode = e.getError_code();
		}
		return data;
	}

	/**
	 * Parses both Base64 certificates, checks the user certificate's signature against the CA
	 * public key, optionally checks a CRL file, then checks the validity dates. Any exception in
	 * the parsing, signature or CRL steps returns false at once and leaves errorCode unchanged;
	 * errorCode becomes 0 only when every check passes.
	 */
	public boolean AdvCheckCert(String i_inCert, String crlPath, String caCert) {
		boolean result = true;
		CertificateFactory cf;
		X509Certificate userCert;
		X509Certificate cacert;

		// 得到证书工厂
		try {
			cf = CertificateFactory.getInstance("X.509");

			// The handler's Base64 decoder is used here; its GDCACryptoException is caught by the
			// generic catch below like any parse failure.
			ByteArrayInputStream caCertStream = new ByteArrayInputStream(
					gdcaHandler.base64Decode(caCert));

			cacert = (X509Certificate) cf.generateCertificate(caCertStream);
			caCertStream.close();

			ByteArrayInputStream userCertStream = new ByteArrayInputStream(
					gdcaHandler.base64Decode(i_inCert));

			userCert = (X509Certificate) cf.generateCertificate(userCertStream);
			userCertStream.close();

			// Throws when the signature was not made by the CA key, which ends the method with
			// false.
			userCert.verify(cacert.getPublicKey());

			// 给出吊销列表时，进行证书的吊销验证
			if (crlPath != null && crlPath.length() > 0) {
				FileInputStream crlStream = new FileInputStream(crlPath);
				X509CRL crl = (X509CRL) cf.generateCRL(crlStream);
				crlStream.close();
				// With crlPath null or empty this step is skipped and result stays true, so only
				// signature and dates are checked.
				result = !crl.isRevoked(userCert);
			}
		} catch (Exception e) {
			return false;
		}

		// 进行证书的有效期验证
		if (!result) {
			// A revoked certificate skips the date check and returns false.
			result = false;
		} else {
			try {
				// Compared against the current time; expired and not-yet-valid both give false
				// without updating errorCode.
				userCert.checkValidity();
				result = true;
				errorCode = 0;
			} catch (CertificateExpiredException e) {
				result = false;
			} catch (CertificateNotYetValidException e) {
				result = false;
			}

		}

		return result;
	}

	/**
	 * 根据OID获取证书自定义扩展项的值
	 * 
	 * @param CertData
	 *            证书base64编码的字符串.
	 * @param oid
	 *            待获取的扩展项OID.
	 * @return 返回扩展项的值，返回null表示获取失败.
	 */
	public String AdvGetCertInfoByOid(String CertData, String oid) {
		// Empty certificate data or OID, a missing extension, or any exception all return null
		// with errorCode left as it was; only a found extension sets it to 0.
		String etnStrValue = null;
		if (CertData == null || "".equals(CertData)) {

		} else if (oid == null || "".equals(oid)) {

		} else {
			try {
				X509Certificate x509Cert = CertificateCoder
						.toCert(gdcaHandler.base64Decode(CertData));
				// Null when the certificate has no extension with this OID; otherwise the encoded
				// bytes are turned into text by CertificateCoder.
				byte[] etnVal = x509Cert.getExtensionValue(oid);

				if (etnVal != null) {
					etnStrValue = CertificateCoder.getExtensionValue(etnVal);
					errorCode = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return etnStrValue;
	}

	/**
	 * 根据关键词，得到证书中的subject DN或者issuer DN中的信息
	 * 
	 * @param certData
	 *            证书base64编码的字符串.
	 * @param type
	 *            证书类型，如果是0，则返回subject DN中的信息，如果是1，则返回issuer DN中的信息.
	 * @param key
	 *            ：关键字.
	 * @return 返回关键字的相关内容，如果错误或者为空，则返回null.
	 */
	public String getCertDN(String certData, int type, String key) {
		String s = null;
		if (certData == null || "".equals(certData)) {

		} else if (key == null || "".equals(key)) {

		} else {
			try {
				X509Certificate x509Cert = CertificateCoder
						.toCert(gdcaHandler.base64Decode(certData));
				String convStr;
				// Any type other than 0 or 1 falls back to the subject DN, the same as 0.
				switch (type) {
				case 0:
					convStr = x509Cert.getSubjectDN().getName();
					break;
				case 1:
					convStr = x509Cert.getIssuerDN().getName();
					break;
				default:
					convStr = x509Cert.getSubjectDN().getName();
					break;
				}

				// Splits the DN on commas and each part on '=', trimming both sides, and returns
				// the first part whose name equals key. Example: "CN=test, O=Org" with key "O"
				// gives "Org". A part equal to key but without '=' throws on values[1], is caught,
				// and null is returned.
				String[] keyValues = convStr.split(",");
				for (int i = 0; i < keyValues.length; i++) {
					String[] values = keyValues[i].split("=");
					if (values[0].trim().equals(key)) {
						s = values[1].trim();
						break;
					}
				}
				// Set to 0 whenever the DN was read, even when no part matched key and null is
				// returned.
				errorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	public String AdvSealEnvelope(X509Certificate cert, int i_symmAlgo,
			byte[] data) {
		// Failures return an empty string, not null.
		String result = "";

		if (cert == null) {
			errorCode = -510;
		} else if (data == null || data.length == 0) {
			errorCode = -511;
		} else {
			byte[] encData = null;

			try {
				encData = gdcaHandler.PKCS7Seal(cert, i_symmAlgo, data);
				// If encoding fails, errorCode carries the handler code and the empty result is
				// returned.
				result = gdcaHandler.base64Encode(encData);
				errorCode = 0;
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
			}
		}

		return result;
	}

	/**
	 * Arguments are checked in order PIN, certificate name, data; the first empty one sets its
	 * code and null is returned. i_inData is Base64 and decoded before opening.
	 */
	public byte[] AdvOpenEnvelope(String PIN, String certName, String i_inData) {
		byte[] s = null;
		if (PIN == null || PIN.length() == 0) {
			errorCode = -2;
		} else if (certName == null || certName.length() == 0) {
			errorCode = -510;
		} else if (i_inData == null || i_inData.length() == 0) {
			errorCode = -511;
		} else {
			try {
				s = gdcaHandler.PKCS7Open(gdcaHandler.base64Decode(i_inData),
						certName, PIN);
				errorCode = 0;
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
			}
		}

		return s;
	}

	public String AdvSignData(String PIN, String certName, String plan,
			int i_algoType, int i_signType) {
		String s = null;
		if (PIN == null || PIN.length() == 0) {
			errorCode = -2;
		} else if (certName == null || certName.length() == 0) {
			errorCode = -510;
		} else if (plan == null || plan.length() == 0) {
			errorCode = -511;
		} else {
			byte[] signed;
			try {
				// The text is signed as its GBK bytes, so verifiers must encode it the same way.
				signed = gdcaHandler.sign(plan.getBytes("GBK"), certName,
						PIN, i_algoType, i_signType);
				errorCode = 0;
				// Marks signing success; if the Base64 step below fails, the empty string is
				// returned with the handler's code.
				s = "";
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
				return s;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// GBK not supported by the JVM is reported as -1 and null is returned.
				errorCode = -1;
				return s;
			}
			try {
				s = gdcaHandler.base64Encode(signed);
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
				e.printStackTrace();
			}
		}
		return s;
	}

	public boolean AdvVerifySign(String i_checkCert, String i_planeText,
			String i_signature, int i_algoType, int i_signType) {
		boolean result = false;
		if (i_checkCert == null || i_checkCert.length() == 0) {
			errorCode = -510;
			result = false;
		} else if (i_signType == 0
				&& (i_planeText == null || i_planeText.length() == 0)) {
			errorCode = -511;
			result = false;
		} else if (i_signature == null || i_signature.length() == 0) {
			errorCode = -512;
			result = false;
		} else {
			try {
				X509Certificate cert = CertificateCoder
						.toCert(gdcaHandler.base64Decode(i_checkCert));
				byte[] plan = null;
				String s = i_planeText;
				if(s == null)
				{
					s = "";
				}
				plan = s.getBytes("GBK");
				result = gdcaHandler.verifySign(plan,
						gdcaHandler.base64Decode(i_signature), cert, i_algoType,
						i_signType);
				errorCode = 0;
			} catch (CertificateException e) {
				result = false;
				errorCode = -817;
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
				result = false;
			} catch (Exception e) {
				result = false;
				errorCode = -1;
			}
		}
		return result;
	}

	/**
	 * Same flow as AdvSignData, but signs the given bytes directly with no GBK conversion and a
	 * fixed algorithm code.
	 */
	public String AdvSignData_sha1RSA(String PIN, String certName,
			byte[] i_inData, int i_signType) {
		String s = null;
		if (PIN == null || PIN.length() == 0) {
			errorCode = -2;
		} else if (certName == null || certName.length() == 0) {
			errorCode = -510;
		} else if (i_inData == null || i_inData.length == 0) {
			errorCode = -511;
		} else {
			byte[] signed;
			try {
				// 32772: SHA1 with RSA
				signed = gdcaHandler.sign(i_inData, certName, PIN,
						32772,
						i_signType);
				errorCode = 0;
				s = "";
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
				return s;
			}

			try {
				s = gdcaHandler.base64Encode(signed);
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Same checks and error codes as AdvVerifySign, with the algorithm fixed to the code
	 * AdvSignData_sha1RSA uses.
	 */
	public boolean AdvVerifySign_sha1RSA(String i_checkCert,
			String i_planeText, String i_signature, int i_signType) {
		boolean result = false;
		if (i_checkCert == null || i_checkCert.length() == 0) {
			errorCode = -510;
			result = false;
		} else if (i_signType == 0
				&& (i_planeText == null || i_planeText.length() == 0)) {
			errorCode = -511;
			result = false;
		} else if (i_signature == null || i_signature.length() == 0) {
			errorCode = -512;
			result = false;
		} else {
			try {
				X509Certificate cert = CertificateCoder
						.toCert(gdcaHandler.base64Decode(i_checkCert));
				byte[] plan = null;
				String s = i_planeText;
				if(s == null)
				{
					s = "";
				}
				plan = s.getBytes("GBK");
				result = gdcaHandler.verifySign(plan,
						gdcaHandler.base64Decode(i_signature), cert,
						32772,
						i_signType);
				errorCode = 0;
			} catch (CertificateException e) {
				result = false;
				errorCode = -817;
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
				result = false;
			} catch (Exception e) {
				result = false;
				errorCode = -1;
			}
		}
		return result;
	}

	public String AdvHashData(int hashAlgo, byte[] i_inData) {
		String s = "";
		if (i_inData == null || i_inData.length == 0) {
			// Empty input gives -202 and an empty string without calling the handler.
			errorCode = -202;
			s = "";
		} else {
			try {
				s = gdcaHandler.hashData(i_inData, hashAlgo);
				errorCode = 0;
			} catch (GDCACryptoException e) {
				e.printStackTrace();
				// The error is taken from the handler's status, not from the exception's own code.
				errorCode = gdcaHandler.getStatus();
			}
		}
		return s;
	}

	public String AdvHashData_SHA1(byte[] i_inData) {
		String s = "";
		// Repeats AdvHashData's empty check, so the result and code are the same either way.
		if (i_inData == null || i_inData.length == 0) {
			errorCode = -202;
			s = "";
		} else {
			// 32772: SHA1
			s = AdvHashData(32772, i_inData);
		}
		return s;
	}

	/**
	 * The key is Base64 and decoded before use; an empty key gives -806 and empty data gives -307,
	 * checked in that order. The ciphertext comes back Base64-encoded, or as an empty string on
	 * failure.
	 */
	public String AdvSymmEncrypt(int i_symmAlgo, String i_symmkey,
			byte[] i_indata) {
		String s = "";
		if (i_symmkey == null || i_symmkey.length() == 0) {
			errorCode = -806;
			s = "";
		} else if (i_indata == null || i_indata.length == 0) {
			errorCode = -307;
			s = "";
		} else {
			try {
				s = gdcaHandler.base64Encode(gdcaHandler.symmetricEncrypt(
						i_indata, gdcaHandler.base64Decode(i_symmkey),
						i_symmAlgo));
				errorCode = 0;
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
			}
		}
		return s;
	}

	public byte[] AdvSymmDecrypt(int i_symmAlgo, String i_symmkey,
			String i_indata) {
		byte[] s = null;
		if (i_symmkey == null || i_symmkey.length() == 0) {
			errorCode = -806;
		} else if (i_indata == null || i_indata.length() == 0) {
			errorCode = -307;
		} else {
			try {
				// Both the ciphertext and key are Base64-decoded; null is returned on any failure.
				s = gdcaHandler.symmetricDecrypt(
						gdcaHandler.base64Decode(i_indata),
						gdcaHandler.base64Decode(i_symmkey), i_symmAlgo);
				errorCode = 0;
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
			}
		}
		return s;
	}

	/**
	 * Same as AdvSymmEncrypt with the algorithm fixed to 26115.
	 */
	public String AdvSymmEncrypt_3DES(String i_symmkey, byte[] i_indata) {
		String s = "";
		if (i_symmkey == null || i_symmkey.length() == 0) {
			errorCode = -806;
			s = "";
		} else if (i_indata == null || i_indata.length == 0) {
			errorCode = -307;
			s = "";
		} else {
			try {
				// 26115: 3DES
				s = gdcaHandler.base64Encode(gdcaHandler.symmetricEncrypt(
						i_indata, gdcaHandler.base64Decode(i_symmkey),
						26115));
				errorCode = 0;
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
			}
		}
		return s;
	}

	/**
	 * Same as AdvSymmDecrypt with the same fixed algorithm as AdvSymmEncrypt_3DES.
	 */
	public byte[] AdvSymmDecrypt_3DES(String i_symmkey, String i_indata) {
		byte[] s = null;
		if (i_symmkey == null || i_symmkey.length() == 0) {
			errorCode = -806;
		} else if (i_indata == null || i_indata.length() == 0) {
			errorCode = -307;
		} else {
			try {
				s = gdcaHandler.symmetricDecrypt(
						gdcaHandler.base64Decode(i_indata),
						gdcaHandler.base64Decode(i_symmkey),
						26115);
				errorCode = 0;
			} catch (GDCACryptoException e) {
				errorCode = e.getError_code();
			}
		}
		return s;
	}

	public boolean verifyCert(String cert, String caCert) {
		boolean result = false;
		try {
			// On success errorCode is not reset, so it may still hold an earlier failure.
			result = gdcaHandler.verifyCert(cert, caCert);
		} catch (GDCACryptoException e) {
			result = false;
			errorCode = e.getError_code();
		}

		return result;
	}

	public boolean verifyAppInfo(String cert, String caCert) {
		boolean result = false;
		try {
			// As in verifyCert, a successful call leaves errorCode at its previous value.
			result = gdcaHandler.verifyAppInfo(cert, caCert);
		} catch (GDCACryptoException e) {
			result = false;
			errorCode = e.getError_code();
		}

		return result;
	}

	/**
	 * 获取最新的错误
	 * 
	 * @return 返回成员变量errorCode
	 */
	public int getErrorCode() {
		// Reflects the most recent call on this shared instance, from whichever thread made it.
		return errorCode;
	}
}
