/*
 * Reports VM system properties and compares the Java specification version, handling both "1.x"
 * numbering and the single-number scheme of later releases.
 */
package com.calbedor.idm.util;

/**
 * Facts about the running Java VM.
 */
public class EnvUtil {

	/**
	 * "java.version; java.vendor; java.vm.name java.vm.version" of the running VM.
	 */
	public static String getJavaEnvInfo() {
		return System.getProperty("java.version") + "; " + System.getProperty("java.vendor") + "; "
				+ System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version");
	}

	public static boolean isIBMJDK() {
		String vendor = System.getProperty("java.vendor", "");
		String vmName = System.getProperty("java.vm.name", "");
		// Either the vendor or the VM name may carry the IBM mark, so both are checked
		// case-insensitively.
		return vendor.toUpperCase().indexOf("IBM") >= 0 || vmName.toUpperCase().indexOf("IBM J9") >= 0;
	}

	public static boolean isJDK13OrHigher() {
		return isJavaVersionAtLeast(1, 3);
	}

	public static boolean isJDK14OrHigher() {
		return isJavaVersionAtLeast(1, 4);
	}

	public static boolean isJDK15OrHigher() {
		return isJavaVersionAtLeast(1, 5);
	}

	/**
	 * Compares "java.specification.version" ("1.4", "1.8", "17") with major.minor.
	 */
	static boolean isJavaVersionAtLeast(int major, int minor) {
		String spec = System.getProperty("java.specification.version", "0");
		String[] parts = StringHelper.split(spec, ".");
		// "1.8" gives major 1 and minor 8; "17" has one part, so minor is 0 and 17 > 1 makes any
		// 1.x check true.
		int specMajor = StringHelper.parseInt(parts[0]);
		int specMinor = parts.length > 1 ? StringHelper.parseInt(parts[1]) : 0;
		if (specMajor == 1) {
			// "1.x" numbering before Java 9
			return major == 1 && specMinor >= minor;
		}
		// "9", "11", "17": all later than any 1.x
		return specMajor > major || (specMajor == major && specMinor >= minor);
	}
}
