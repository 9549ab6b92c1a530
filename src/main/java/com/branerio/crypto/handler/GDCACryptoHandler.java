package com.branerio.crypto.handler;

import com.branerio.crypto.exception.GDCACryptoException;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * 加解密处理器
 * 
 */
public interface GDCACryptoHandler {

	/**
	 * 获取设备状态
	 * @return int
	 */
	int getStatus();

	/**
	 * 对称加密
	 * @param data 待加密数据
	 * @param key 加密密钥
	 * @param i_symmAlgo 加密算法<br>
	 * 		  {@link com.branerio.crypto.constants.Constant#ALGORITHM_IDEA}<br>
	 *        {@link com.branerio.crypto.constants.Constant#ALGORITHM_AES}<br>
	 *        {@link com.branerio.crypto.constants.Constant#ALGORITHM_3DES}
	 * @return byte[] 加密后数据
	 * @throws GDCACryptoException
	 */
	byte[] symmetricEncrypt(byte[] data, byte[] key, int i_symmAlgo) throws GDCACryptoException;

	/**
	 * 对称解密
	 * @param data 待解密数据
	 * @param key 解密密钥
	 * @param i_symmAlgo 解密算法<br>
	 * 		  {@link com.branerio.crypto.constants.Constant#ALGORITHM_IDEA}<br>
	 *        {@link com.branerio.crypto.constants.Constant#ALGORITHM_AES}<br>
	 *        {@link com.branerio.crypto.constants.Constant#ALGORITHM_3DES}
	 * @return byte[] 解密后的原始数据
	 * @throws GDCACryptoException
	 */
	byte[] symmetricDecrypt(byte[] data, byte[] key, int i_symmAlgo) throws GDCACryptoException;

	/**
	 * 数字签名
	 * @param data 待签名数据
	 * @param name 用户
	 * @param psw 签名证书对应的PIN码
	 * @param algo <br>
	 *             Constant.ALGORITHM_RSA<br> Constant.ALGORITHM_DSA <br>
	 *             Constant.ALGORITHM_SM2<br> Constant.ALGORITHM_HASH_SHA1<br>
	 *             Constant.ALGORITHM_HASH_MD5<br>
	 *             Constant.ALGORITHM_HASH_SHA256<br> Constant.ALGORITHM_HASH_SM3
	 * @param type 签名格式：pkcs1，pkcs7
	 * @return byte[]
	 * @throws GDCACryptoException
	 */
	byte[] sign(byte[] data, String name, String psw, int algo, int type) throws GDCACryptoException;

	/**
	 * 数字签名验签
	 * @param data 明文数据
	 * @param sign 签名后数据
	 * @param signCert 签名证书
	 * @param algo <br>
	 *             Constant.ALGORITHM_RSA<br> Constant.ALGORITHM_DSA <br>
	 *             Constant.ALGORITHM_SM2<br> Constant.ALGORITHM_HASH_SHA1<br>
	 *             Constant.ALGORITHM_HASH_MD5<br>
	 *             Constant.ALGORITHM_HASH_SHA256<br> Constant.ALGORITHM_HASH_SM3
	 * @param type 签名格式：pkcs1，pkcs7
	 * @return boolean
	 * @throws GDCACryptoException
	 */
	boolean verifySign(byte[] data, byte[] sign, X509Certificate signCert, int algo, int type)
			throws GDCACryptoException;

	/**
	 * 信封加密
	 * @param cert 二进制证书文件
	 * @param i_symmAlgo 对称加密算法
	 *        {@link com.branerio.crypto.constants.Constant#ALGORITHM_IDEA}<br>
	 *        {@link com.branerio.crypto.constants.Constant#ALGORITHM_AES}<br>
	 *        {@link com.branerio.crypto.constants.Constant#ALGORITHM_3DES}
	 * @param data 明文数据
	 * @return byte[] 加密后数据
	 * @throws GDCACryptoException
	 */
	byte[] PKCS7Seal(X509Certificate cert, int i_symmAlgo, byte[] data) throws GDCACryptoException;

	/**
	 * 信封解密
	 * @param data 加密后的数据
	 * @param name 用户
	 * @param psw 加密证书对应的PIN码
	 * @return byte[] 解密后的明文数据
	 * @throws GDCACryptoException
	 */
	byte[] PKCS7Open(byte[] data, String name, String psw) throws GDCACryptoException;

	/**
	 * 签名或加密证书导入密码设备
	 * @param keyStorePath 证书文件路径
	 * @param password 证书密码
	 * @param psw 设备PIN码
	 * @return byte[]
	 * @throws GDCACryptoException
	 */
	byte[] importCert(String keyStorePath, String password, String psw) throws GDCACryptoException;

	/**
	 * 枚举签名或加密证书
	 * @return List<X509Certificate>
	 * @throws GDCACryptoException
	 */
	List<X509Certificate> listCerts() throws GDCACryptoException;

	/**
	 * 枚举签名或加密证书
	 * @return List<String>
	 * @throws GDCACryptoException
	 */
	List<String> listCertNames() throws GDCACryptoException;

	/**
	 * 获得签名或加密证书
	 * @param name 证书用户名
	 * @param type 证书类型：签名 {@link com.branerio.crypto.constants.Constant#CERT_TYPE_SIGN}<br>
	 *             加密 {@link com.branerio.crypto.constants.Constant#CERT_TYPE_ENCRYPT}
	 * @return X509Certificate
	 * @throws GDCACryptoException
	 */
	X509Certificate getCertificate(String name, int type) throws GDCACryptoException;

	/**
	 * 用户登录
	 * @param psw 签名证书对应的PIN码
	 * @throws GDCACryptoException
	 */
	void login(String psw) throws GDCACryptoException;

	/**
	 * 产生随机数
	 * @param len 长度
	 * @return byte[]
	 * @throws GDCACryptoException
	 */
	byte[] genRandom(int len) throws GDCACryptoException;

	/**
	 * Base64编码
	 * @param data
	 * @return String base64编码后字符串
	 * @throws GDCACryptoException
	 */
	String base64Encode(byte[] data) throws GDCACryptoException;

	/**
	 * Base64解码
	 * @param data
	 * @return byte[] base64译码后数据
	 * @throws GDCACryptoException
	 */
	byte[] base64Decode(String data) throws GDCACryptoException;

	/**
	 * hash算法
	 * @param data
	 * @param algo 摘要算法
	 * @return String hash 后的数据
	 * @throws GDCACryptoException
	 */
	String hashData(byte[] data, int algo) throws GDCACryptoException;

	/**
	 * 修改口令
	 * @param oldPsw 旧口令
	 * @param newPsw 新口令
	 * @throws GDCACryptoException
	 */
	void changePIN(String oldPsw, String newPsw) throws GDCACryptoException;

	/**
	 * 清除证书
	 * 
	 * @param name
	 * @param psw
	 * @return String
	 * @throws GDCACryptoException
	 */
	String clearCert(String name, String psw) throws GDCACryptoException;

	/**
	 * 核对设备口令
	 * @param psw
	 * @return true 核对成功；false 核对失败
	 * @throws GDCACryptoException
	 */
	boolean checkPIN(String psw) throws GDCACryptoException;

	/**
	 * 校验证书
	 * @param cert 证书
	 * @param caCert CA证书
	 * @return boolean
	 */
	boolean verifyCert(String cert, String caCert) throws GDCACryptoException;

	/**
	 * 校验证书应用信息
	 * @param cert 证书
	 * @param caCert CA证书
	 * @return boolean
	 */
	boolean verifyAppInfo(String cert, String caCert) throws GDCACryptoException;
	

}
