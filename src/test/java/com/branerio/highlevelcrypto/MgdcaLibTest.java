/*
 * Runs MgdcaLib end to end against a token holding one signing and one encryption certificate. It
 * covers login with a wrong and the right PIN, certificate lookup, signatures in two formats,
 * envelopes, hashing, random bytes, Base64 (including the streaming objects of GDCAPki) and
 * symmetric encryption. The second test builds a CA, a user certificate and a CRL revoking it with
 * Bouncy Castle, then checks AdvCheckCert with and without that CRL. Each getErrorCode check comes
 * right after the call it judges.
 */
package com.branerio.highlevelcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branerio.crypto.utils.CertificateCoder;
import com.fenvora.GDCAPki;
import com.fenvora.GdcaNative;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class MgdcaLibTest {

	private static final String PIN = GdcaNative.USER_PIN;

	@Test
	public void logsInFindsCertsSignsSealsHashesAndCrypts() throws Exception {
		MgdcaLib lib = MgdcaLib.getInstance();
		lib.login("000000");
		// Login with "000000" must fail before login with the real PIN succeeds.
		assertNotEquals(0, lib.getErrorCode());
		lib.login(PIN);
		assertEquals(0, lib.getErrorCode());

		List<X509Certificate> certs = lib.listCerts();
		assertEquals(2, certs.size());
		String trustId = CertificateCoder.getTrustoid(certs.get(0));
		assertEquals(18, trustId.length());
		X509Certificate signCert = lib.getCertByTrustId(trustId, 0);
		X509Certificate encCert = lib.getCertByTrustId(trustId, 1);
		// In getKeyUsage, index 0 is digitalSignature and index 2 is keyEncipherment, so the
		// second argument 0 gives the signing certificate and 1 the encryption one.
		assertTrue(signCert.getKeyUsage()[0]);
		assertTrue(encCert.getKeyUsage()[2]);
		String signCertB64 = lib.AdvBase64Encode(signCert.getEncoded());
		assertEquals("Token User", lib.getCertDN(signCertB64, 0, "CN"));

		for (int signType = 0; signType <= 1; signType++) {
			// Both signature types refuse the wrong PIN with null and an error code.
			assertNull(lib.AdvSignData_sha1RSA("000000", trustId, "challenge".getBytes("GBK"), signType));
			assertNotEquals(0, lib.getErrorCode());
		}
		String rawSign = lib.AdvSignData_sha1RSA(PIN, trustId, "challenge".getBytes("GBK"), 0);
		assertTrue(lib.AdvVerifySign_sha1RSA(signCertB64, "challenge", rawSign, 0));
		String pkcs7Sign = lib.AdvSignData_sha1RSA(PIN, trustId, "challenge".getBytes("GBK"), 1);
		assertTrue(lib.AdvVerifySign_sha1RSA(signCertB64, "challenge", pkcs7Sign, 1));
		// A PKCS#7 signature does not verify against different text.
		assertFalse(lib.AdvVerifySign_sha1RSA(signCertB64, "other text", pkcs7Sign, 1));

		String envelope = lib.AdvSealEnvelope(encCert, 26115, "door secret".getBytes());
		assertArrayEquals("door secret".getBytes(), lib.AdvOpenEnvelope(PIN, trustId, envelope));

		// The SHA-1 digest comes back as Base64 and is compared with a fixed value.
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", lib.AdvHashData_SHA1("abc".getBytes()));

		byte[] key = lib.AdvGenRandom(24);
		assertEquals(24, key.length);
		String keyB64 = lib.AdvBase64Encode(key);
		assertArrayEquals(key, lib.AdvBase64Decode(keyB64));
		// One byte encodes to two characters and two '=' pad characters.
		assertEquals("AQ==", lib.AdvBase64Encode(new byte[] {1}));
		GDCAPki pki = GDCAPki.getInstance();
		long encodeObj = pki.CreateBase64Obj(), decodeObj = pki.CreateBase64Obj();
		// Two bytes do not fill a three-byte group; the second call returns all four characters of
		// the group once byte 3 arrives.
		pki.Base64EncodeUpdate(encodeObj, new byte[] {1, 2});
		assertEquals("AQID", new String(pki.Base64EncodeUpdate(encodeObj, new byte[] {3})));
		// "AQI" is one character short of a four-character group, so the bytes come out only after
		// "D".
		pki.Base64DecodeUpdate(decodeObj, "AQI".getBytes());
		assertArrayEquals(new byte[] {1, 2, 3}, pki.Base64DecodeUpdate(decodeObj, "D".getBytes()));
		String cipherText = lib.AdvSymmEncrypt_3DES(keyB64, "door key".getBytes());
		// The 8-byte plaintext fills one 8-byte block, so padding adds a whole second block: 16
		// bytes.
		assertEquals(16, lib.AdvBase64Decode(cipherText).length);
		assertArrayEquals("door key".getBytes(), lib.AdvSymmDecrypt_3DES(keyB64, cipherText));
		assertArrayEquals("door key".getBytes(),
				lib.AdvSymmDecrypt(26115, keyB64, lib.AdvSymmEncrypt(26115, keyB64, "door key".getBytes())));
	}

	@Test
	public void checkCertRejectsACertRevokedByTheCrl() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair ca = generator.generateKeyPair();
		X500Name caName = new X500Name("CN=Door CA");
		// Valid from a day ago for three days, so both certificates are valid now.
		Date from = new Date(System.currentTimeMillis() - 86400000L), to = new Date(from.getTime() + 3 * 86400000L);
		ContentSigner caSigner = new JcaContentSignerBuilder("SHA1withRSA").build(ca.getPrivate());
		byte[] caCert = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE, from, to, caName, ca.getPublic())
				.build(caSigner).getEncoded();
		// User certificate with serial 10, issued and signed by the CA.
		byte[] userCert = new JcaX509v3CertificateBuilder(caName, BigInteger.TEN, from, to, new X500Name("CN=Token User"),
				generator.generateKeyPair().getPublic()).build(caSigner).getEncoded();
		X509v2CRLBuilder crl = new X509v2CRLBuilder(caName, from);
		// Revokes serial 10, the user certificate.
		crl.addCRLEntry(BigInteger.TEN, from, CRLReason.keyCompromise);
		File crlFile = File.createTempFile("door", ".crl");
		crlFile.deleteOnExit();
		Files.write(crlFile.toPath(), crl.build(caSigner).getEncoded());

		MgdcaLib lib = MgdcaLib.getInstance();
		String caB64 = lib.AdvBase64Encode(caCert), userB64 = lib.AdvBase64Encode(userCert);
		// An empty CRL path accepts the certificate; the CRL file makes it fail.
		assertTrue(lib.AdvCheckCert(userB64, "", caB64));
		assertFalse(lib.AdvCheckCert(userB64, crlFile.getPath(), caB64));
	}
}
