package com.calbedor.idm.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 (standard alphabet, '=' padding, no line breaks) of texts and bytes. Texts without a
 * named charset use UTF-8. Has no dependency beyond the JDK core, so the Android app uses it too.
 */
public class Base64Util {

	private static final String DEFAULT_CHARSET = "UTF-8";

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	private static final int[] VALUES = new int[128];

	static {
		for (int i = 0; i < VALUES.length; i++) {
			VALUES[i] = -1;
		}
		for (int i = 0; i < ALPHABET.length; i++) {
			VALUES[ALPHABET[i]] = i;
		}
	}

	/**
	 * Encodes the UTF-8 bytes of a text; null gives "".
	 */
	public static String encode(String str) {
		return encode(str, DEFAULT_CHARSET);
	}

	/**
	 * Encodes the bytes of a text in the given charset (null or unknown: UTF-8); null gives "".
	 */
	public static String encode(String str, String charset) {
		if (str == null) {
			return "";
		}
		return encode(getBytes(str, charset));
	}

	/**
	 * Encodes bytes; null gives "".
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xFF;
			int b1 = (i + 1 < data.length) ? (data[i + 1] & 0xFF) : 0;
			int b2 = (i + 2 < data.length) ? (data[i + 2] & 0xFF) : 0;
			sb.append(ALPHABET[b0 >>> 2]);
			sb.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >>> 4)]);
			sb.append(i + 1 < data.length ? ALPHABET[((b1 & 0x0F) << 2) | (b2 >>> 6)] : '=');
			sb.append(i + 2 < data.length ? ALPHABET[b2 & 0x3F] : '=');
		}
		return sb.toString();
	}

	/**
	 * Decodes to a UTF-8 text; null gives null, input that is not Base64 gives null.
	 */
	public static String decode(String str) {
		return decode(str, DEFAULT_CHARSET);
	}

	/**
	 * Decodes to a text in the given charset (null or unknown: UTF-8); null gives null, input that
	 * is not Base64 gives null.
	 */
	public static String decode(String str, String charset) {
		byte[] data = decodeBytes(str);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, charsetOrDefault(charset));
		} catch (UnsupportedEncodingException e) {
			try {
				return new String(data, DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e2) {
				return new String(data);
			}
		}
	}

	/**
	 * Decodes to bytes. White space is skipped and padding is optional; null or input with other
	 * characters gives null.
	 */
	public static byte[] decodeBytes(String str) {
		if (str == null) {
			return null;
		}
		byte[] out = new byte[str.length() * 3 / 4 + 3];
		int outLen = 0;
		int buf = 0;
		int bits = 0;
		boolean padded = false;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				continue;
			}
			if (c == '=') {
				padded = true;
				continue;
			}
			if (padded || c >= 128 || VALUES[c] < 0) {
				return null;
			}
			buf = (buf << 6) | VALUES[c];
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out[outLen++] = (byte) ((buf >> bits) & 0xFF);
			}
		}
		if (bits >= 6) {
			// a single character left over cannot hold a byte
			return null;
		}
		byte[] result = new byte[outLen];
		System.arraycopy(out, 0, result, 0, outLen);
		return result;
	}

	/**
	 * Whether the text is well-formed Base64: only alphabet characters, length a multiple of 4,
	 * at most two '=' at the end.
	 */
	public static boolean isBase64Encoded(String str) {
		if (str == null || str.length() == 0 || str.length() % 4 != 0) {
			return false;
		}
		int pad = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '=') {
				pad++;
			} else if (pad > 0 || c >= 128 || VALUES[c] < 0) {
				return false;
			}
		}
		return pad <= 2;
	}

	private static byte[] getBytes(String str, String charset) {
		try {
			return str.getBytes(charsetOrDefault(charset));
		} catch (UnsupportedEncodingException e) {
			try {
				return str.getBytes(DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e2) {
				return str.getBytes();
			}
		}
	}

	private static String charsetOrDefault(String charset) {
		return (charset == null || charset.trim().length() == 0) ? DEFAULT_CHARSET : charset.trim();
	}
}
