/*
 * Collects property changes in an insertion-ordered map and applies them all at once in
 * saveModifies. That method reads the whole file as ISO-8859-1 lines and replaces the logical line
 * of each changed key. It appends the keys it did not find, writes the file back and only then
 * clears the pending changes. Nothing touches the file until saveModifies is called.
 */
package com.calbedor.idm.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rewrites values of a properties file in place: lines of changed keys get the new value, other
 * lines (comments, order) stay as they are, keys not yet in the file are appended.
 */
public class ConfigFileModifier {

	private URL fileUrl;

	/**
	 * Key to escaped-on-write value; a later put for the same key overwrites the earlier one and
	 * keeps its first position.
	 */
	private Map<String, String> modifies = new LinkedHashMap<String, String>();

	/**
	 * @param fileUrl a file: URL, e.g. from Class.getResource
	 */
	public ConfigFileModifier(URL fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void modifyProperty(String key, boolean value) {
		modifies.put(key, String.valueOf(value));
	}

	public void modifyProperty(String key, String value) {
		// Null becomes "" because escape reads the string's length.
		modifies.put(key, value == null ? "" : value);
	}

	public void modifyProperties(Map properties) {
		if (properties == null) {
			return;
		}
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			modifyProperty(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
		}
	}

	/**
	 * Writes the changes to the file.
	 * 
	 * @throws IOException the URL is not a writable file or reading/writing fails
	 */
	public void saveModifies() throws IOException {
		File file = toFile();
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}

		// Works on a copy so that matched keys can be removed while modifies stays intact; if
		// reading or writing throws, the changes are kept for a retry.
		Map<String, String> pending = new LinkedHashMap<String, String>(modifies);
		for (int i = 0; i < lines.size(); i++) {
			String key = keyOf(lines.get(i));
			if (key != null && pending.containsKey(key)) {
				String line = lines.get(i);
				// A value continued with a trailing backslash spans several physical lines; the
				// following lines are removed so the new single line replaces the whole entry,
				// e.g. "a=1\" plus "  2" collapse into one line.
				while (continues(line) && i + 1 < lines.size()) {
					line = lines.remove(i + 1);
				}
				// remove takes the key out of pending, so only the first line with that key is
				// rewritten and later duplicates keep their old text.
				lines.set(i, escape(key, true) + "=" + escape(pending.remove(key), false));
			}
		}
		for (Iterator<Map.Entry<String, String>> it = pending.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			lines.add(escape(entry.getKey(), true) + "=" + escape(entry.getValue(), false));
		}

		// Opening the stream truncates the file; the full new content was built in memory
		// beforehand.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
		try {
			for (int i = 0; i < lines.size(); i++) {
				writer.write(lines.get(i));
				writer.write(System.getProperty("line.separator", "\n"));
			}
		} finally {
			writer.close();
		}
		modifies.clear();
	}

	private File toFile() throws IOException {
		if (fileUrl == null || !"file".equalsIgnoreCase(fileUrl.getProtocol())) {
			throw new IOException("not a file: " + fileUrl);
		}
		try {
			// toURI decodes escapes such as "%20" in the path; getPath, the fallback, keeps them
			// encoded.
			return new File(fileUrl.toURI());
		} catch (URISyntaxException e) {
			return new File(fileUrl.getPath());
		}
	}

	/**
	 * The (unescaped) key of a "key=value" line, or null for blank lines and comments.
	 */
	private static String keyOf(String line) {
		String s = line.trim();
		if (s.length() == 0 || s.charAt(0) == '#' || s.charAt(0) == '!') {
			return null;
		}
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash makes the next character part of the key, so "a\=b=c" gives the key
			// "a=b".
			if (c == '\\' && i + 1 < s.length()) {
				key.append(s.charAt(++i));
			} else if (c == '=' || c == ':' || Character.isWhitespace(c)) {
				break;
			} else {
				key.append(c);
			}
		}
		return key.toString();
	}

	private static boolean continues(String line) {
		int n = 0;
		// Trailing backslashes are counted because each pair is an escaped literal backslash:
		// "x\\" (two) does not continue, "x\" (one) does.
		for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
			n++;
		}
		return n % 2 == 1;
	}

	private static String escape(String str, boolean isKey) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Separator and comment characters are escaped only in keys, where they would end the
			// key or start a comment; in values only the backslash needs escaping.
			if (c == '\\' || (isKey && (c == '=' || c == ':' || c == '#' || c == '!' || c == ' '))) {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
