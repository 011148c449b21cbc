package com.calbedor.idm.util;

import com.calbedor.idm.exception.FileReadException;
import com.calbedor.idm.exception.NoSuchFileException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Loading of properties files and typed reads of their values.
 */
public class PropertyUtil {

	private static final Logger LOG = Logger.getLogger(PropertyUtil.class);

	/**
	 * Loads a properties file from the classpath (as clazz.getResourceAsStream(name)).
	 * 
	 * @throws NoSuchFileException the resource is not found
	 * @throws FileReadException the resource cannot be read
	 */
	public static Properties assertAndLoadFromResource(Class clazz, String name)
			throws NoSuchFileException, FileReadException {
		InputStream is = clazz.getResourceAsStream(name);
		if (is == null) {
			throw new NoSuchFileException(name);
		}
		try {
			Properties props = new Properties();
			props.load(is);
			return props;
		} catch (IOException e) {
			throw new FileReadException(name, e);
		} catch (IllegalArgumentException e) {
			throw new FileReadException(name, e);
		} finally {
			close(is);
		}
	}

	/**
	 * As {@link #assertAndLoadFromResource(Class, String)}, but a missing or unreadable resource
	 * is only logged and gives empty properties.
	 */
	public static Properties loadFromResource(Class clazz, String name) {
		try {
			return assertAndLoadFromResource(clazz, name);
		} catch (Exception e) {
			LOG.error("fail to load properties from classpath resource " + name, e);
			return new Properties();
		}
	}

	/**
	 * Loads a properties file from the file system; a missing or unreadable file is only logged
	 * and gives empty properties.
	 */
	public static Properties loadProperties(File file) {
		Properties props = new Properties();
		if (file == null || !file.isFile()) {
			LOG.error("properties file not found: " + file);
			return props;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			props.load(is);
		} catch (Exception e) {
			LOG.error("fail to load properties file " + file, e);
		} finally {
			close(is);
		}
		return props;
	}

	/**
	 * The trimmed value, or defValue when the properties are null or the value is empty.
	 */
	public static String getTrimString(Properties props, String key, String defValue) {
		if (props == null || key == null) {
			return defValue;
		}
		String value = props.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return defValue;
		}
		return value.trim();
	}

	/**
	 * "true"/"false" (any case); anything else gives defValue.
	 */
	public static boolean getPropertyAsBool(Properties props, String key, boolean defValue) {
		String value = getTrimString(props, key, null);
		if (value == null) {
			return defValue;
		}
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defValue;
	}

	/**
	 * The value as int, or defValue when missing or not a number.
	 */
	public static int getPropertyAsInt(Properties props, String key, int defValue) {
		String value = getTrimString(props, key, null);
		if (value == null) {
			return defValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			LOG.warn("value [" + value + "] of " + key + " is not a number, use " + defValue);
			return defValue;
		}
	}

	/**
	 * The trimmed value with its characters (read by Properties as ISO-8859-1) decoded as GBK.
	 */
	public static String getPropertyAsGBK(Properties props, String key, String defValue) {
		String value = getTrimString(props, key, null);
		if (value == null) {
			return defValue;
		}
		try {
			return new String(value.getBytes("ISO-8859-1"), "GBK");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * The value split at sep, pieces trimmed, empty pieces dropped; null when nothing is left.
	 */
	public static String[] getPropertyAsStrAry(Properties props, String key, String sep) {
		String[] parts = StringHelper.splitAndTrim(getTrimString(props, key, null), sep);
		if (parts == null) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				result.add(parts[i]);
			}
		}
		return result.isEmpty() ? null : result.toArray(new String[result.size()]);
	}

	/**
	 * The entries whose key starts with the prefix (keys kept whole).
	 */
	public static Properties getSubProperties(Properties props, String prefix) {
		Properties sub = new Properties();
		if (props == null) {
			return sub;
		}
		for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = String.valueOf(entry.getKey());
			if (prefix == null || key.startsWith(prefix)) {
				sub.put(key, entry.getValue());
			}
		}
		return sub;
	}

	/**
	 * "{k1=v1, k2=v2}" of the entries whose key starts with the prefix, sorted by key.
	 */
	public static String toString(Properties props, String prefix) {
		if (props == null) {
			return "null";
		}
		return new TreeMap(getSubProperties(props, prefix)).toString();
	}

	private static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
