package com.calbedor.idm.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Text helpers. Has no dependency beyond the JDK core, so the Android app uses it too.
 */
public class StringHelper {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Splits at every occurrence of the literal delimiter; empty pieces are kept.
	 * 
	 * @return null when the text is null or empty
	 */
	public static String[] split(String str, String delim) {
		if (str == null || str.length() == 0) {
			return null;
		}
		if (delim == null || delim.length() == 0) {
			return new String[] { str };
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = str.indexOf(delim, start)) >= 0) {
			parts.add(str.substring(start, pos));
			start = pos + delim.length();
		}
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * As {@link #split(String, String)}, each piece trimmed.
	 */
	public static String[] splitAndTrim(String str, String delim) {
		String[] parts = split(str, delim);
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				parts[i] = parts[i].trim();
			}
		}
		return parts;
	}

	/**
	 * Lower-case hex, two characters per byte, no separator; null gives "null".
	 */
	public static String toString(byte[] data) {
		if (data == null) {
			return "null";
		}
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = HEX_DIGITS[(data[i] >>> 4) & 0x0F];
			out[2 * i + 1] = HEX_DIGITS[data[i] & 0x0F];
		}
		return new String(out);
	}

	public static String toString(String[] strs) {
		return toString(strs, true, ",");
	}

	/**
	 * Joins the items with the separator, optionally in square brackets; null gives "null".
	 */
	public static String toString(String[] strs, boolean withBracket, String separator) {
		if (strs == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		if (withBracket) {
			sb.append('[');
		}
		for (int i = 0; i < strs.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(strs[i]);
		}
		if (withBracket) {
			sb.append(']');
		}
		return sb.toString();
	}

	/**
	 * Cuts the text to at most maxLength characters.
	 */
	public static String adjustLength(String str, int maxLength) {
		if (str == null || maxLength < 0 || str.length() <= maxLength) {
			return str;
		}
		return str.substring(0, maxLength);
	}

	/**
	 * @return 0 when null or not a number
	 */
	public static int parseInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * @return 0 when null or not a number
	 */
	public static long parseLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * @return true only for "true" (any case, trimmed)
	 */
	public static boolean parseBoolean(String str) {
		return str != null && "true".equalsIgnoreCase(str.trim());
	}

	/**
	 * Replaces every literal occurrence of from by to.
	 */
	public static String replaceStr(String src, String from, String to) {
		if (src == null || from == null || from.length() == 0 || to == null) {
			return src;
		}
		StringBuilder sb = new StringBuilder(src.length());
		int start = 0;
		int pos;
		while ((pos = src.indexOf(from, start)) >= 0) {
			sb.append(src, start, pos).append(to);
			start = pos + from.length();
		}
		sb.append(src.substring(start));
		return sb.toString();
	}

	/**
	 * Writes the entries as key + kvSep + value, joined by entrySep; null map gives "".
	 */
	public static String Map2String(Map map, String entrySep, String kvSep) {
		if (map == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (sb.length() > 0) {
				sb.append(entrySep);
			}
			sb.append(entry.getKey()).append(kvSep).append(entry.getValue() == null ? "" : entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * Reads "k1=v1&k2=v2"-like text into an ordered map; each entry splits at its first kvSep (an
	 * entry without one gets value ""); empty entries are skipped; null gives an empty map.
	 */
	public static Map String2Map(String str, String entrySep, String kvSep) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String[] entries = split(str, entrySep);
		if (entries == null) {
			return map;
		}
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i];
			if (entry.length() == 0) {
				continue;
			}
			int pos = entry.indexOf(kvSep);
			if (pos < 0) {
				map.put(entry, "");
			} else {
				map.put(entry.substring(0, pos), entry.substring(pos + kvSep.length()));
			}
		}
		return map;
	}

	/**
	 * The text after the first occurrence of begin up to the next occurrence of end. An empty
	 * begin means from the start, an empty end means to the end.
	 * 
	 * @return null when the text is null or begin or end is not found
	 */
	public static String substringByFirstOccurance(String str, String begin, String end) {
		if (str == null) {
			return null;
		}
		int from = 0;
		if (begin != null && begin.length() > 0) {
			int pos = str.indexOf(begin);
			if (pos < 0) {
				return null;
			}
			from = pos + begin.length();
		}
		if (end == null || end.length() == 0) {
			return str.substring(from);
		}
		int to = str.indexOf(end, from);
		if (to < 0) {
			return null;
		}
		return str.substring(from, to);
	}

	/**
	 * Drops the characters (plain or %-encoded) that let a value break out of an HTML attribute
	 * or script: &lt; &gt; " ' ( ) and back-slash, and a "javascript:" scheme.
	 */
	public static String filterXSSMoreStrict(String str) {
		if (str == null) {
			return null;
		}
		String[] encoded = { "%3C", "%3E", "%22", "%27", "%28", "%29", "%5C" };
		String result = str;
		String prev;
		do {
			prev = result;
			for (int i = 0; i < encoded.length; i++) {
				result = replaceIgnoreCase(result, encoded[i], "");
			}
			StringBuilder sb = new StringBuilder(result.length());
			for (int i = 0; i < result.length(); i++) {
				char c = result.charAt(i);
				if (c != '<' && c != '>' && c != '"' && c != '\'' && c != '(' && c != ')' && c != '\\') {
					sb.append(c);
				}
			}
			result = replaceIgnoreCase(sb.toString(), "javascript:", "");
		} while (!result.equals(prev));
		return result;
	}

	/**
	 * Removes every "name=value" parameter of the given name from a query string ("a=1&b=2",
	 * optionally led by '?', which is kept while parameters remain).
	 */
	public static String excludeParamInQueryString(String queryString, String name) {
		if (isEmpty(queryString) || isEmpty(name)) {
			return queryString;
		}
		String prefix = "";
		String qs = queryString;
		if (qs.startsWith("?")) {
			prefix = "?";
			qs = qs.substring(1);
		}
		StringBuilder sb = new StringBuilder(qs.length());
		String[] params = split(qs, "&");
		for (int i = 0; params != null && i < params.length; i++) {
			String param = params[i];
			if (param.length() == 0 || param.equals(name) || param.startsWith(name + "=")) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(param);
		}
		return sb.length() == 0 ? "" : prefix + sb.toString();
	}

	/**
	 * Reads the whole stream as text in the given charset (null: UTF-8); the stream is closed.
	 */
	public static String convertStreamToString(InputStream is, String charset) throws IOException {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toString(charset == null ? "UTF-8" : charset);
		} finally {
			is.close();
		}
	}

	private static String replaceIgnoreCase(String src, String from, String to) {
		StringBuilder sb = new StringBuilder(src.length());
		String lower = src.toLowerCase();
		String lowerFrom = from.toLowerCase();
		int start = 0;
		int pos;
		while ((pos = lower.indexOf(lowerFrom, start)) >= 0) {
			sb.append(src, start, pos).append(to);
			start = pos + from.length();
		}
		sb.append(src.substring(start));
		return sb.toString();
	}
}
