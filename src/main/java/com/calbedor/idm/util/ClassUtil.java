package com.calbedor.idm.util;

import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

/**
 * Facts about loaded classes.
 */
public class ClassUtil {

	/**
	 * Where the class was loaded from (jar or class directory), or "unknown".
	 */
	public static String getSourceLocation(Class clazz) {
		if (clazz == null) {
			return "unknown";
		}
		try {
			ProtectionDomain pd = clazz.getProtectionDomain();
			CodeSource cs = pd == null ? null : pd.getCodeSource();
			URL location = cs == null ? null : cs.getLocation();
			if (location != null) {
				return location.toString();
			}
		} catch (SecurityException e) {
			// fall back to the resource lookup below
		}
		URL url = clazz.getResource("/" + clazz.getName().replace('.', '/') + ".class");
		return url == null ? "unknown" : url.toString();
	}
}
