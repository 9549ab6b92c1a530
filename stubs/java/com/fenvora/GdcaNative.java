package com.fenvora;

import com.branerio.crypto.utils.KnownOid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Java face of the GDCA native library, which can't be had: the library's work is
 * done here in Java with the JDK's crypto and BouncyCastle. What the device would hold it holds as
 * a software token, made at first use and kept while the process runs: the user PIN (login type 2,
 * USER_PIN until GDCA_ChangePin changes it) and two labels, LAB_USERCERT_SIG (certificate type 7,
 * signing key type 4) and LAB_USERCERT_ENC (certificate type 8, envelope key type 5), each a
 * self-signed RSA certificate with its key, both carrying the same trust id (KnownOid.TRUSTID, 18
 * digits). Private keys are used only while logged in. Algorithm ids are CryptoAPI ALG_IDs; symmetric
 * crypt is PKCS#5-padded, ECB unless a key object asks for CBC (mode 1); 0 means encrypt. The
 * GDCA_Opki* calls take and give certificates, keys, signatures (raw PKCS#1, sign type 0), envelopes
 * and hashes as Base64 text; the other calls take DER. An app info is PKCS#7 signed data holding the
 * info and the application certificate that signed it. Results: 0, or one of the ERR_ codes.
 */
public class GdcaNative {

	public static final String USER_PIN = "123456";
	static final int ERR_PARAM = -1, ERR_BUFFER = -2, ERR_PIN = -3, ERR_LOGIN = -4, ERR_LABEL = -5,
			ERR_VERIFY = -6, ERR_HANDLE = -7;

	private static GdcaNative instance;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Label> labels = new HashMap<String, Label>();
	private final Map<Long, Object> handles = new HashMap<Long, Object>();
	private long nextHandle = 1;
	private String pin = USER_PIN;
	private boolean loggedIn;

	private static class Label {
		final int certType, keyType;
		final X509Certificate cert;
		final PrivateKey key;

		Label(int certType, int keyType, X509Certificate cert, PrivateKey key) {
			this.certType = certType;
			this.keyType = keyType;
			this.cert = cert;
			this.key = key;
		}
	}

	private GdcaNative() throws Exception {
		StringBuilder trustId = new StringBuilder();
		while (trustId.length() < 18) {
			trustId.append(random.nextInt(10));
		}
		addLabel("LAB_USERCERT_SIG", 7, 4, trustId.toString(), KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
		addLabel("LAB_USERCERT_ENC", 8, 5, trustId.toString(), KeyUsage.keyEncipherment | KeyUsage.dataEncipherment);
	}

	private void addLabel(String name, int certType, int keyType, String trustId, int usage) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024, random);
		KeyPair pair = generator.generateKeyPair();
		X500Name dn = new X500Name("CN=Token User,O=Software Token,C=CN");
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(dn, new BigInteger(63, random),
				new Date(now - 86400000L), new Date(now + 3650 * 86400000L), dn, pair.getPublic());
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
		builder.addExtension(new ASN1ObjectIdentifier(KnownOid.TRUSTID), false, new DERPrintableString(trustId));
		X509Certificate cert = new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA1withRSA").build(pair.getPrivate())));
		labels.put(name, new Label(certType, keyType, cert, pair.getPrivate()));
	}

	/** The token, or null when it can't be made. Every device type reaches the same token. */
	public static synchronized GdcaNative getInstance(int devType) {
		if (instance == null) {
			try {
				instance = new GdcaNative();
			} catch (Exception e) {
				return null;
			}
		}
		return instance;
	}

	/** Releases the library: open objects are dropped and the session is logged out. */
	public static synchronized int Finalize() {
		if (instance != null) {
			instance.handles.clear();
			instance.loggedIn = false;
		}
		return 0;
	}

	public static int GDCA_Finalize() {
		return Finalize();
	}

	public int GDCA_CheckDevice() {
		return 0;
	}

	public int GDCA_ReadLabel(byte[] name, int nameLen, int type, byte[] out, long[] outLen) throws Exception {
		Label label = label(name, nameLen);
		return label == null || label.certType != type ? ERR_LABEL : put(label.cert.getEncoded(), out, outLen);
	}

	public int GDCA_Login(long type, byte[] pin, int pinLen) {
		loggedIn = type == 2 && this.pin.equals(new String(pin, 0, pinLen));
		return loggedIn ? 0 : ERR_PIN;
	}

	public int GDCA_Logout() {
		loggedIn = false;
		return 0;
	}

	public int GDCA_ChangePin(int type, byte[] oldPin, int oldLen, byte[] newPin, int newLen) {
		if (type != 2 || !pin.equals(new String(oldPin, 0, oldLen))) {
			return ERR_PIN;
		}
		pin = new String(newPin, 0, newLen);
		return 0;
	}

	public int GDCA_Base64Encode(byte[] in, int inLen, byte[] out, long[] outLen) {
		return put(Base64.getEncoder().encode(Arrays.copyOf(in, inLen)), out, outLen);
	}

	public int GDCA_Base64Decode(byte[] in, int inLen, byte[] out, long[] outLen) {
		return put(base64(in, inLen), out, outLen);
	}

	public int GDCA_CreateBase64Obj(long[] obj) {
		obj[0] = newHandle(new ByteArrayOutputStream());
		return 0;
	}

	public int GDCA_DestroyBase64Obj(long obj) {
		return destroy(obj, ByteArrayOutputStream.class);
	}

	public int GDCA_Base64EncodeUpdate(long obj, byte[] in, int inLen, byte[] out, long[] outLen) {
		return base64Step(obj, in, inLen, true, false, out, outLen);
	}

	public int GDCA_Base64EncodeFinal(long obj, byte[] out, long[] outLen) {
		return base64Step(obj, null, 0, true, true, out, outLen);
	}

	public int GDCA_Base64DecodeUpdate(long obj, byte[] in, int inLen, byte[] out, long[] outLen) {
		return base64Step(obj, in, inLen, false, false, out, outLen);
	}

	public int GDCA_Base64DecodeFinal(long obj, byte[] out, long[] outLen) {
		return base64Step(obj, null, 0, false, true, out, outLen);
	}

	/** Streams Base64: what doesn't fill a whole group (3 bytes, 4 characters) waits for the next step. */
	private int base64Step(long obj, byte[] in, int inLen, boolean encode, boolean last, byte[] out, long[] outLen) {
		ByteArrayOutputStream pending = handle(obj, ByteArrayOutputStream.class);
		if (pending == null) {
			return ERR_HANDLE;
		}
		for (int i = 0; i < inLen; i++) {
			if (encode || in[i] > ' ') {
				pending.write(in[i]);
			}
		}
		byte[] all = pending.toByteArray();
		int n = last ? all.length : all.length - all.length % (encode ? 3 : 4);
		pending.reset();
		pending.write(all, n, all.length - n);
		byte[] part = Arrays.copyOf(all, n);
		return put(encode ? Base64.getEncoder().encode(part) : Base64.getDecoder().decode(part), out, outLen);
	}

	public int GDCA_GenRandom(int len, byte[] out) {
		if (len > out.length) {
			return ERR_BUFFER;
		}
		byte[] bytes = new byte[len];
		random.nextBytes(bytes);
		System.arraycopy(bytes, 0, out, 0, len);
		return 0;
	}

	public int GDCA_CreateHashObj(long[] obj, int alg) throws Exception {
		obj[0] = newHandle(MessageDigest.getInstance(hashName(alg)));
		return 0;
	}

	public int GDCA_DestroyHashObj(long obj) {
		return destroy(obj, MessageDigest.class);
	}

	public int GDCA_Hash(long obj, byte[] in, int inLen, byte[] out, long[] outLen) {
		int rtn = GDCA_HashUpdate(obj, in, inLen);
		return rtn != 0 ? rtn : GDCA_HashFinal(obj, out, outLen);
	}

	public int GDCA_HashUpdate(long obj, byte[] in, int inLen) {
		MessageDigest digest = handle(obj, MessageDigest.class);
		if (digest == null) {
			return ERR_HANDLE;
		}
		digest.update(in, 0, inLen);
		return 0;
	}

	public int GDCA_HashFinal(long obj, byte[] out, long[] outLen) {
		MessageDigest digest = handle(obj, MessageDigest.class);
		return digest == null ? ERR_HANDLE : put(digest.digest(), out, outLen);
	}

	public int GDCA_CreateSymmKeyObj(long[] obj, int alg, int encOrDec, byte[] key, int keyLen, byte[] iv, int mode) throws Exception {
		obj[0] = newHandle(cipher(alg, encOrDec, Arrays.copyOf(key, keyLen), iv, mode));
		return 0;
	}

	public int GDCA_DestroySymmKeyObj(long obj) {
		return destroy(obj, Cipher.class);
	}

	public int GDCA_SymmEncrypt(long obj, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		return symmStep(obj, in, inLen, true, out, outLen);
	}

	public int GDCA_SymmDecrypt(long obj, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		return symmStep(obj, in, inLen, true, out, outLen);
	}

	public int GDCA_SymmEncryptUpdate(long obj, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		return symmStep(obj, in, inLen, false, out, outLen);
	}

	public int GDCA_SymmEncryptFinal(long obj, byte[] out, long[] outLen) throws Exception {
		return symmStep(obj, new byte[0], 0, true, out, outLen);
	}

	public int GDCA_SymmDecryptUpdate(long obj, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		return symmStep(obj, in, inLen, false, out, outLen);
	}

	public int GDCA_SymmDecryptFinal(long obj, byte[] out, long[] outLen) throws Exception {
		return symmStep(obj, new byte[0], 0, true, out, outLen);
	}

	private int symmStep(long obj, byte[] in, int inLen, boolean last, byte[] out, long[] outLen) throws GeneralSecurityException {
		Cipher cipher = handle(obj, Cipher.class);
		if (cipher == null) {
			return ERR_HANDLE;
		}
		byte[] result = last ? cipher.doFinal(in, 0, inLen) : cipher.update(in, 0, inLen);
		return put(result == null ? new byte[0] : result, out, outLen);
	}

	public int GDCA_OpkiSymmCryptData(int isEncryption, int alg, byte[] key, int keyLen, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		return put(cipher(alg, isEncryption, base64(key, keyLen), null, 2).doFinal(in, 0, inLen), out, outLen);
	}

	public int GDCA_SealPkcs7Envelope(byte[] cert, int certLen, int alg, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		return put(seal(Arrays.copyOf(cert, certLen), alg, Arrays.copyOf(in, inLen)), out, outLen);
	}

	public int GDCA_OpkiSealEnvelope(byte[] cert, int certLen, byte[] in, int inLen, int alg, byte[] out, long[] outLen) throws Exception {
		return put(Base64.getEncoder().encode(seal(base64(cert, certLen), alg, Arrays.copyOf(in, inLen))), out, outLen);
	}

	private static byte[] seal(byte[] cert, int alg, byte[] data) throws Exception {
		ASN1ObjectIdentifier contentAlg;
		switch (alg) {
		case 26115: contentAlg = CMSAlgorithm.DES_EDE3_CBC; break;
		case 26126: contentAlg = CMSAlgorithm.AES128_CBC; break;
		case 26128: contentAlg = CMSAlgorithm.AES256_CBC; break;
		default: throw new NoSuchAlgorithmException("ALG_ID " + alg);
		}
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(x509(cert)));
		return generator.generate(new CMSProcessableByteArray(data), new JceCMSContentEncryptorBuilder(contentAlg).build()).getEncoded();
	}

	public int GDCA_OpenPkcs7Envelope(byte[] name, int nameLen, int type, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		return open(name, nameLen, type, Arrays.copyOf(in, inLen), out, outLen);
	}

	public int GDCA_OpkiOpenEnvelope(byte[] name, int nameLen, int type, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		return open(name, nameLen, type, base64(in, inLen), out, outLen);
	}

	private int open(byte[] name, int nameLen, int type, byte[] envelope, byte[] out, long[] outLen) throws Exception {
		int rtn = keyCheck(name, nameLen, type);
		if (rtn != 0) {
			return rtn;
		}
		Label label = label(name, nameLen);
		RecipientInformation recipient = new CMSEnvelopedData(envelope).getRecipientInfos().get(new JceKeyTransRecipientId(label.cert));
		return recipient == null ? ERR_LABEL : put(recipient.getContent(new JceKeyTransEnvelopedRecipient(label.key)), out, outLen);
	}

	public int GDCA_Pkcs7Sign(byte[] name, int nameLen, int type, byte[] cert, int certLen, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		int rtn = keyCheck(name, nameLen, type);
		if (rtn != 0) {
			return rtn;
		}
		X509CertificateHolder holder = new X509CertificateHolder(Arrays.copyOf(cert, certLen));
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA1withRSA").build(label(name, nameLen).key), holder));
		generator.addCertificate(holder);
		return put(generator.generate(new CMSProcessableByteArray(Arrays.copyOf(in, inLen)), true).getEncoded(), out, outLen);
	}

	public int GDCA_Pkcs7Verify(byte[] cert, int certLen, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		byte[] content = verified(new CMSSignedData(Arrays.copyOf(in, inLen)), new X509CertificateHolder(Arrays.copyOf(cert, certLen)));
		return content == null ? ERR_VERIFY : put(content, out, outLen);
	}

	/** The content of the signed data when the signer holding cert signed it, else null. */
	private static byte[] verified(CMSSignedData signed, X509CertificateHolder cert) throws Exception {
		SignerInformation signer = signed.getSignerInfos().get(new SignerId(cert.getIssuer(), cert.getSerialNumber()));
		try {
			return signer != null && signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))
					? (byte[]) signed.getSignedContent().getContent() : null;
		} catch (CMSException e) {
			return null;
		}
	}

	public int GDCA_OpkiSignData(byte[] name, int nameLen, int type, byte[] cert, int certLen, byte[] in, int inLen, int alg, int signType, byte[] out, long[] outLen) throws Exception {
		int rtn = signType != 0 ? ERR_PARAM : keyCheck(name, nameLen, type);
		if (rtn != 0) {
			return rtn;
		}
		Signature signature = Signature.getInstance(hashName(alg).replace("-", "") + "withRSA");
		signature.initSign(label(name, nameLen).key);
		signature.update(in, 0, inLen);
		return put(Base64.getEncoder().encode(signature.sign()), out, outLen);
	}

	public int GDCA_OpkiVerifyData(byte[] cert, int certLen, byte[] in, int inLen, byte[] signed, int signedLen, int alg, int signType) throws Exception {
		if (signType != 0) {
			return ERR_PARAM;
		}
		Signature signature = Signature.getInstance(hashName(alg).replace("-", "") + "withRSA");
		signature.initVerify(x509(base64(cert, certLen)));
		signature.update(in, 0, inLen);
		return signature.verify(base64(signed, signedLen)) ? 0 : ERR_VERIFY;
	}

	public int GDCA_OpkiHashData(int alg, byte[] in, int inLen, byte[] out, long[] outLen) throws Exception {
		MessageDigest digest = MessageDigest.getInstance(hashName(alg));
		digest.update(in, 0, inLen);
		return put(Base64.getEncoder().encode(digest.digest()), out, outLen);
	}

	public int GDCA_GetPublicKey(byte[] name, int nameLen, int type, byte[] out, long[] outLen) {
		Label label = label(name, nameLen);
		return label == null || (type != label.keyType && type != label.certType) ? ERR_LABEL
				: put(label.cert.getPublicKey().getEncoded(), out, outLen);
	}

	public int GDCA_VerifyCert(byte[] cert, int certLen, byte[] caCert, int caCertLen) throws Exception {
		return verifyCert(x509(Arrays.copyOf(cert, certLen)), x509(Arrays.copyOf(caCert, caCertLen)));
	}

	private static int verifyCert(X509Certificate cert, X509Certificate caCert) {
		try {
			cert.checkValidity();
			cert.verify(caCert.getPublicKey());
			return 0;
		} catch (GeneralSecurityException e) {
			return ERR_VERIFY;
		}
	}

	/** Checks an app info: its certificate signed the info and the CA issued that certificate. */
	public int GDCA_VerifyCertAppInfo(byte[] appInfo, int appInfoLen, byte[] caCert, int caCertLen) throws Exception {
		CMSSignedData info = new CMSSignedData(Arrays.copyOf(appInfo, appInfoLen));
		X509CertificateHolder cert = appCert(info);
		return verified(info, cert) == null ? ERR_VERIFY
				: verifyCert(new JcaX509CertificateConverter().getCertificate(cert), x509(Arrays.copyOf(caCert, caCertLen)));
	}

	public int GDCA_GetCertFromAppInfo(byte[] appInfo, int appInfoLen, byte[] out, long[] outLen) throws Exception {
		return put(Base64.getEncoder().encode(appCert(new CMSSignedData(Arrays.copyOf(appInfo, appInfoLen))).getEncoded()), out, outLen);
	}

	public int GDCA_GetInfoFromAppInfo(byte[] appInfo, int appInfoLen, byte[] out, long[] outLen) throws Exception {
		return put((byte[]) new CMSSignedData(Arrays.copyOf(appInfo, appInfoLen)).getSignedContent().getContent(), out, outLen);
	}

	private static X509CertificateHolder appCert(CMSSignedData info) {
		return info.getCertificates().getMatches(null).iterator().next();
	}

	private Label label(byte[] name, int nameLen) {
		return labels.get(new String(name, 0, nameLen));
	}

	/** 0 when the label holds a private key of the given type and the user is logged in. */
	private int keyCheck(byte[] name, int nameLen, int type) {
		Label label = label(name, nameLen);
		return label == null || label.keyType != type ? ERR_LABEL : loggedIn ? 0 : ERR_LOGIN;
	}

	private long newHandle(Object object) {
		handles.put(nextHandle, object);
		return nextHandle++;
	}

	private <T> T handle(long obj, Class<T> type) {
		Object object = handles.get(obj);
		return type.isInstance(object) ? type.cast(object) : null;
	}

	private int destroy(long obj, Class<?> type) {
		return handle(obj, type) != null && handles.remove(obj) != null ? 0 : ERR_HANDLE;
	}

	private static int put(byte[] data, byte[] out, long[] outLen) {
		if (data.length > out.length) {
			return ERR_BUFFER;
		}
		System.arraycopy(data, 0, out, 0, data.length);
		outLen[0] = data.length;
		return 0;
	}

	private static byte[] base64(byte[] text, int len) {
		return Base64.getMimeDecoder().decode(Arrays.copyOf(text, len));
	}

	private static X509Certificate x509(byte[] der) throws GeneralSecurityException {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	private static String hashName(int alg) throws NoSuchAlgorithmException {
		switch (alg) {
		case 32771: return "MD5";
		case 32772: return "SHA-1";
		case 32780: return "SHA-256";
		default: throw new NoSuchAlgorithmException("ALG_ID " + alg);
		}
	}

	/** A PKCS#5-padded cipher for a CryptoAPI ALG_ID; mode 1 is CBC (iv of one block), else ECB. */
	private static Cipher cipher(int alg, int encOrDec, byte[] key, byte[] iv, int mode) throws GeneralSecurityException {
		String name;
		switch (alg) {
		case 26115: name = "DESede"; break;
		case 26126: case 26128: name = "AES"; break;
		default: throw new NoSuchAlgorithmException("ALG_ID " + alg);
		}
		Cipher cipher = Cipher.getInstance(name + (mode == 1 ? "/CBC/PKCS5Padding" : "/ECB/PKCS5Padding"));
		int opmode = encOrDec == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		if (mode == 1) {
			cipher.init(opmode, new SecretKeySpec(key, name), new IvParameterSpec(iv, 0, cipher.getBlockSize()));
		} else {
			cipher.init(opmode, new SecretKeySpec(key, name));
		}
		return cipher;
	}
}
