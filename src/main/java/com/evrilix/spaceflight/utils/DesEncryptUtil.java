package com.evrilix.spaceflight.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) for the sign-in service's "data" field. The key is the first 8 bytes
 * of the given text (UTF-8); the cipher text travels as lower-case hex.
 */
public class DesEncryptUtil {

	private static Cipher cipher(int mode, String key) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secretKey);
		return cipher;
	}

	public static String encryptToHex(byte[] data, String key) throws Exception {
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
		StringBuilder sb = new StringBuilder(enc.length * 2);
		for (byte b : enc) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/** Decrypts hex cipher text (either case) to a UTF-8 string. */
	public static String decrypt(String hex, String key) throws Exception {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
	}
}
