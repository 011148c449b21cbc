package com.calbedor.idm.security;

import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.StringHelper;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secret-key encryption with the JDK's javax.crypto.Cipher. For cipher modes that need an
 * initialisation vector (e.g. "AES/CBC/PKCS5Padding", "AES/GCM/NoPadding") a fresh vector is made
 * for each message and written in front of the cipher text.
 */
public class SymmetricEncrypter implements IDataEncrypter {

	private static final int GCM_IV_LENGTH = 12;

	private static final int GCM_TAG_BITS = 128;

	private final String cipherAlgorithm;

	private SecretKey key;

	/**
	 * @param keyAlgorithm key type, e.g. "AES", "DESede"
	 * @param keyData Base64 of the raw key bytes
	 * @param cipherAlgorithm transformation, e.g. "AES/CBC/PKCS5Padding"; null: keyAlgorithm
	 * @throws IdMException a value is missing, or the key or transformation is not usable
	 */
	public SymmetricEncrypter(String keyAlgorithm, String keyData, String cipherAlgorithm) throws IdMException {
		if (StringHelper.isEmpty(keyAlgorithm) || StringHelper.isEmpty(keyData)) {
			throw new IdMException("keyAlgorithm and keyData are required");
		}
		byte[] raw = Base64Util.decodeBytes(keyData.trim());
		if (raw == null || raw.length == 0) {
			throw new IdMException("keyData is not Base64");
		}
		this.cipherAlgorithm = StringHelper.isEmpty(cipherAlgorithm) ? keyAlgorithm.trim() : cipherAlgorithm.trim();
		this.key = new SecretKeySpec(raw, keyAlgorithm.trim());
		try {
			// fails early on an unknown transformation or a key of the wrong size
			Cipher.getInstance(this.cipherAlgorithm).init(Cipher.ENCRYPT_MODE, key);
		} catch (GeneralSecurityException e) {
			throw new IdMException("cipher " + this.cipherAlgorithm + " cannot be used with the given key", e);
		}
	}

	public byte[] encrypt(byte[] data) throws IdMException {
		try {
			Cipher cipher = Cipher.getInstance(cipherAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			byte[] encrypted = cipher.doFinal(data);
			byte[] iv = cipher.getIV();
			if (iv == null || iv.length == 0) {
				return encrypted;
			}
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IdMException("fail to encrypt with " + cipherAlgorithm, e);
		}
	}

	public byte[] decrypt(byte[] data) throws IdMException {
		try {
			Cipher cipher = Cipher.getInstance(cipherAlgorithm);
			int ivLength = getIvLength(cipher);
			if (ivLength == 0) {
				cipher.init(Cipher.DECRYPT_MODE, getKey());
				return cipher.doFinal(data);
			}
			if (data == null || data.length < ivLength) {
				throw new IdMException("cipher text is shorter than its initialisation vector");
			}
			AlgorithmParameterSpec spec = isGCM() ? new GCMParameterSpec(GCM_TAG_BITS, data, 0, ivLength)
					: new IvParameterSpec(data, 0, ivLength);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), spec);
			return cipher.doFinal(data, ivLength, data.length - ivLength);
		} catch (GeneralSecurityException e) {
			throw new IdMException("fail to decrypt with " + cipherAlgorithm, e);
		}
	}

	public synchronized void close() {
		key = null;
	}

	private synchronized SecretKey getKey() throws IdMException {
		if (key == null) {
			throw new IdMException("encrypter is closed");
		}
		return key;
	}

	private String getMode() {
		String[] parts = StringHelper.split(cipherAlgorithm, "/");
		return parts.length > 1 ? parts[1].trim().toUpperCase() : "ECB";
	}

	private boolean isGCM() {
		return "GCM".equals(getMode());
	}

	private int getIvLength(Cipher cipher) {
		String mode = getMode();
		if ("ECB".equals(mode) || "NONE".equals(mode) || cipher.getBlockSize() == 0) {
			return 0;
		}
		return isGCM() ? GCM_IV_LENGTH : cipher.getBlockSize();
	}
}
