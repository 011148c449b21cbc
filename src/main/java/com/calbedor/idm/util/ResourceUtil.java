package com.calbedor.idm.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Locates classpath resources on the file system.
 */
public class ResourceUtil {

	/**
	 * The file-system path of a classpath resource (as clazz.getResource(name)).
	 * 
	 * @return null when the resource is not found or is not a plain file (e.g. inside a jar)
	 */
	public static String getFullPath(Class clazz, String name) {
		URL url = clazz.getResource(name);
		if (url == null || !"file".equalsIgnoreCase(url.getProtocol())) {
			return null;
		}
		File file;
		try {
			file = new File(url.toURI());
		} catch (URISyntaxException e) {
			file = new File(url.getPath());
		} catch (IllegalArgumentException e) {
			file = new File(url.getPath());
		}
		return file.isFile() ? file.getAbsolutePath() : null;
	}
}
