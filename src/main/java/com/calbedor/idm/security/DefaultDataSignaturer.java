package com.calbedor.idm.security;

import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.StringHelper;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signatures with the JDK's java.security.Signature. Keys are given as Base64 text: the private
 * key in PKCS#8, the public key in X.509 (SubjectPublicKeyInfo) encoding; either may be null when
 * only the other operation is needed.
 */
public class DefaultDataSignaturer implements IDataSignaturer {

	/** used when no algorithm is given */
	public static final String DEFAULT_ALGORITHM = "SHA1withDSA";

	private final String algorithm;

	private final String privateKeyData;

	private final String publicKeyData;

	private PrivateKey privateKey;

	private PublicKey publicKey;

	/**
	 * @param algorithm signature algorithm, e.g. "SHA1withDSA", "SHA256withRSA" or "DSA"; null:
	 *            {@link #DEFAULT_ALGORITHM}
	 * @param privateKey Base64 of the PKCS#8 private key, or null
	 * @param publicKey Base64 of the X.509 public key, or null
	 */
	public DefaultDataSignaturer(String algorithm, String privateKey, String publicKey) {
		this.algorithm = StringHelper.isEmpty(algorithm) ? DEFAULT_ALGORITHM : algorithm.trim();
		this.privateKeyData = privateKey;
		this.publicKeyData = publicKey;
	}

	public byte[] sign(byte[] data) throws IdMException {
		try {
			Signature signature = Signature.getInstance(algorithm);
			signature.initSign(getPrivateKey());
			signature.update(data);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			throw new IdMException("fail to sign data with " + algorithm, e);
		}
	}

	public boolean verifySign(byte[] data, byte[] sign) throws IdMException {
		if (data == null || sign == null) {
			return false;
		}
		try {
			Signature signature = Signature.getInstance(algorithm);
			signature.initVerify(getPublicKey());
			signature.update(data);
			return signature.verify(sign);
		} catch (java.security.SignatureException e) {
			// a malformed signature does not match
			return false;
		} catch (GeneralSecurityException e) {
			throw new IdMException("fail to verify signature with " + algorithm, e);
		}
	}

	private synchronized PrivateKey getPrivateKey() throws IdMException, GeneralSecurityException {
		if (privateKey == null) {
			privateKey = getKeyFactory().generatePrivate(new PKCS8EncodedKeySpec(decodeKey(privateKeyData, "private")));
		}
		return privateKey;
	}

	private synchronized PublicKey getPublicKey() throws IdMException, GeneralSecurityException {
		if (publicKey == null) {
			publicKey = getKeyFactory().generatePublic(new X509EncodedKeySpec(decodeKey(publicKeyData, "public")));
		}
		return publicKey;
	}

	private static byte[] decodeKey(String keyData, String kind) throws IdMException {
		byte[] encoded = StringHelper.isEmpty(keyData) ? null : Base64Util.decodeBytes(keyData.trim());
		if (encoded == null || encoded.length == 0) {
			throw new IdMException("no valid " + kind + " key (Base64) configured");
		}
		return encoded;
	}

	/**
	 * The key type of the signature algorithm: the part after "with" ("SHA256withRSA" → RSA), EC
	 * for ECDSA.
	 */
	private KeyFactory getKeyFactory() throws GeneralSecurityException {
		String keyAlgorithm = algorithm;
		int pos = algorithm.toUpperCase().indexOf("WITH");
		if (pos >= 0) {
			keyAlgorithm = algorithm.substring(pos + 4);
		}
		if ("ECDSA".equalsIgnoreCase(keyAlgorithm)) {
			keyAlgorithm = "EC";
		}
		return KeyFactory.getInstance(keyAlgorithm);
	}
}
