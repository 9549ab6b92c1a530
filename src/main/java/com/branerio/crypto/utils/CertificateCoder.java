/*
 * Loads keys and certificates from PKCS12 key stores and X.509 certificate files, and uses them
 * for one-shot public-key encryption and private-key decryption. Encryption runs
 * encryptByPublicKey, then getPublicKeyByCertificate, then the static getCertificate; decryption
 * runs decryptByPrivateKey, then getPrivateKeyByKeyStore, then getKeyStore. Each checked library
 * exception is turned into a GDCACryptoException carrying a negative number, and one raised lower
 * down is passed up unchanged. Static helpers also read text out of certificate extensions and
 * build X509Certificate objects from Base64 text or raw bytes. No state is kept between calls, so
 * each key or certificate lookup reopens its file.
 */
package com.branerio.crypto.utils;

import com.branerio.crypto.exception.GDCACryptoException;
import org.bouncycastle.jce.provider.X509CertParser;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 非对称加密用到的证书辅助类
 *
 */
public class CertificateCoder {

	/**
	 * Type name handed to CertificateFactory by the static getCertificate, so only X.509 files are
	 * parsed.
	 */
	private static final String CERT_TYPE = "X.509";// 证书类型

	/**
	 * 获取私钥
	 * @param keyStorePath
	 * @param alias
	 * @param password
	 * @throws GDCACryptoException 
	 */
	public PrivateKey getPrivateKeyByKeyStore(String keyStorePath, String alias, String password) throws GDCACryptoException {

		// The one password opens both the store and the key entry, so a key protected by a
		// different password fails with UnrecoverableKeyException and becomes -605.
		// KeyStore.getKey returns null for an unknown alias, and the method then returns null. An
		// entry that is not a private key fails at the cast with an unchecked ClassCastException,
		// which none of these catches map.
		try{
			// 获取密钥库
			KeyStore ks = getKeyStore(keyStorePath, password);
			// 根据别名从密钥库中取出私钥
			PrivateKey privateKey = (PrivateKey) ks.getKey(alias, password.toCharArray());
			return privateKey;
		} catch (UnrecoverableKeyException e) {
			throw new GDCACryptoException(-605);
		} catch (KeyStoreException e) {
			throw new GDCACryptoException(-601);
		} catch (NoSuchAlgorithmException e) {
			throw new GDCACryptoException(-602);
		} catch(GDCACryptoException e){
			// Codes already set by getKeyStore (-601, -602, -817, -604) reach the caller
			// unchanged.
			throw e;
		}
	}

	/**
	 * 获取公钥
	 * @param certificatePath
	 * @throws GDCACryptoException 
	 */
	public PublicKey getPublicKeyByCertificate(String certificatePath) throws GDCACryptoException {
		Certificate certificate;
		try{
			// Reads the file as X.509, so failures arrive as -603 (bad certificate data) or -604
			// (read error).
			certificate = getCertificate(certificatePath);
		}catch(GDCACryptoException e){
			throw e;
		}
		PublicKey publicKey = certificate.getPublicKey();
		return publicKey;
	}

	/**
	 * 获取证书
	 * @param keyStorePath
	 * @param alias
	 * @param password
	 * @throws GDCACryptoException 
	 */
	public Certificate getCertificate(String keyStorePath, String alias, String password) throws GDCACryptoException {
			// getKeyStore returns only a loaded store, so getCertificate's KeyStoreException,
			// which KeyStore raises for an unloaded store, is still mapped to -601. An alias
			// without a certificate gives null.
			try {
				// 获取密钥库
				KeyStore ks = getKeyStore(keyStorePath, password);
				Certificate certificate = ks.getCertificate(alias);
				return certificate;
			} catch (KeyStoreException e) {
				throw new GDCACryptoException(-601);
			} 
	}
	
    /** 
     * 获取密钥库 
     * @param keyStorePath  证书的文件路径 
     * @param password      密码 
     * @throws GDCACryptoException 
     */  
	public KeyStore getKeyStore(String keyStorePath, String password) throws GDCACryptoException {
		try {
			// The store type is fixed to PKCS12, so other store formats fail to load.
			KeyStore ks = KeyStore.getInstance("PKCS12");
			FileInputStream is = new FileInputStream(new File(keyStorePath));
			try {
				// A null password throws NullPointerException here. A wrong password usually
				// surfaces from load as an IOException and so as -604. The finally block closes
				// the stream whether or not load succeeds.
				ks.load(is, password.toCharArray());
			} finally {
				is.close();
			}

			return ks;
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw new GDCACryptoException(-601);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new GDCACryptoException(-602);
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new GDCACryptoException(-817);
		} catch (IOException e) {
			e.printStackTrace();
			// Covers a missing or unreadable file as well, since FileNotFoundException is an
			// IOException.
			throw new GDCACryptoException(-604);
		}
	}

	/**
	 * 由Certificate文件获取证书
	 * @param certificatePath
	 * @throws GDCACryptoException 
	 */
	public static Certificate getCertificate(String certificatePath) throws GDCACryptoException {
			// Instance-free overload used by getPublicKeyByCertificate. It parses only the first
			// certificate in the file and closes the stream on every path.
			try {
				CertificateFactory certificateFactory = CertificateFactory.getInstance(CERT_TYPE);

				FileInputStream in = new FileInputStream(certificatePath);
				try {
					return certificateFactory.generateCertificate(in);
				} finally {
					in.close();
				}
			} catch (CertificateException e) {
				throw new GDCACryptoException(-603);
			} catch (IOException e) {
				throw new GDCACryptoException(-604);
			}
	}

	/**
	 * 通过证书文件进行解密
	 * @param data
	 * @param keyStorePath
	 * @param alias
	 * @param password
	 * @throws GDCACryptoException  
	 */
	public byte[] decryptByPrivateKey(byte[] data, String keyStorePath, String alias, String password) throws GDCACryptoException {
			try{
				// 取得私钥
				PrivateKey privateKey = getPrivateKeyByKeyStore(keyStorePath, alias, password);

				// 对数据解密
				Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				// One-shot doFinal: data larger than one cipher block ends as -804, and damaged or
				// wrongly padded input as -805.
				byte[] decrypted = cipher.doFinal(data);
				return decrypted;
			}catch (InvalidKeyException e) {
				 throw new GDCACryptoException(-806);
			 }catch (NoSuchAlgorithmException e) {
				 throw new GDCACryptoException(-801);
			 }catch (NoSuchPaddingException e) {
				 throw new GDCACryptoException(-803);
			 }catch (IllegalBlockSizeException e) {
				 throw new GDCACryptoException(-804);
			 }catch (BadPaddingException e) {
				 throw new GDCACryptoException(-805);
			 }catch(GDCACryptoException e){
				 throw e;
			 } 
		 }

	/**
	 * 通过证书文件进行加密
	 * @param data
	 * @param certificatePath
	 * @throws GDCACryptoException 
	 */
	public byte[] encryptByPublicKey(byte[] data, String certificatePath) throws GDCACryptoException {
		try{
			// 获得公钥
			PublicKey publicKey = getPublicKeyByCertificate(certificatePath);
			// 对数据加密
			Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] encrypted = cipher.doFinal(data);
			return encrypted;	
		}catch (InvalidKeyException e) {
			 throw new GDCACryptoException(-806);
		 }catch (NoSuchAlgorithmException e) {
			 throw new GDCACryptoException(-801);
		 }catch (NoSuchPaddingException e) {
			 throw new GDCACryptoException(-803);
		 }catch (IllegalBlockSizeException e) {
			 throw new GDCACryptoException(-804);
		 }catch (BadPaddingException e) {
			 throw new GDCACryptoException(-805);
		 }catch(GDCACryptoException e){
			 throw e;
		 }	
	}

	
	/**
	 * 获取证书中的指定信息
	 *
	 */
	public static String getoid(X509Certificate x509cert, String OidValue) throws CertificateException {
		// The OID is trimmed before lookup. An absent extension yields "" rather than null, so
		// callers can concatenate results safely.
		byte[] certExten = x509cert.getExtensionValue(OidValue.trim());
		String outStr;
		if (certExten == null) {
			outStr = "";
		}else{
			outStr = getExtensionValue(certExten);
		}
		return outStr;
	}

	/**
	 * 去掉扩展项值的前两个字节（DER标签和长度）后转为字符串
	 * @param certExten
	 */
	public static String getExtensionValue(byte[] certExten) {
		//去掉Der-encoded问题
		if(certExten.length >= 2){//如果长度小于2则不返回
			byte[] oidValue = new byte[certExten.length-2];
			for (int i = 2; i < certExten.length; i++) {
				oidValue[i-2] = certExten[i];
			}
			return new String(oidValue);
		}
		return null;
	}
	
	
	/**
	 * 从证书中获取信任服务号
	 * @param x509cert
	 * @throws CertificateException
	 */
	public static String getTrustoid(X509Certificate x509cert) throws CertificateException{
		// Either extension may be missing and then adds "". The copied bytes still start with the
		// inner value's tag and length, so a combined length of exactly 20 characters drops the
		// first 2 and keeps 18. Any other length is returned unchanged.
		String temp1 = getoid(x509cert,KnownOid.TRUSTID);
		String temp2 = getoid(x509cert,"1.2.86.21.1.1");
		String trustid = temp1+temp2;
		
		//去掉Der-encoded问题
		if(trustid.length()==20 )
			trustid = trustid.substring(2,20);
		return trustid;
	}

	
	/**
	 * 将base64的证书转为证书对象
	 *
	 */
	public static X509Certificate toCert(String certData) throws Exception {
		X509CertParser x509Parser = new X509CertParser();
		// The text is Base64-decoded first and then parsed by BouncyCastle's X509CertParser, which
		// reads a single certificate.
		x509Parser.engineInit(new ByteArrayInputStream(Base64.decode(certData)));
		return (X509Certificate) x509Parser.engineRead();
	}

	/**
	 * 将bytes的证书转为证书对象
	 *
	 */
	public static X509Certificate toCert(byte[] certData) throws Exception {
		// Same parsing as the Base64 overload, but the bytes are used directly, without decoding.
		X509CertParser x509Parser = new X509CertParser();
		x509Parser.engineInit(new ByteArrayInputStream(certData));
		return (X509Certificate) x509Parser.engineRead();
	}
}
