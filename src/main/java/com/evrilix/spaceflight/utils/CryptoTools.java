package com.evrilix.spaceflight.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import android.util.Base64;

/**
 * Encrypts the training service's "encryption" field: DES (CBC, PKCS5 padding) with the shared
 * key, Base64 without line breaks.
 */
public class CryptoTools {
	private static final byte[] KEY = { 'T', 'R', 'A', 'I', 'N', 'K', 'E', 'Y' };
	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	public CryptoTools() {
	}

	public String encode(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)),
				new IvParameterSpec(IV));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
