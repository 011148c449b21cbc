/*
 * Stand-in for com.mouee.common.FileUtils, an outside helper library that cannot be had: a small
 * working replacement written from the app's calls.
 */
package com.mouee.common;

import java.io.File;

public class FileUtils {

	/** Deletes the folder (or file) at path with everything in it; a null or missing path is ignored. */
	public static void delFolder(String path) {
		if (path == null) {
			return;
		}
		delete(new File(path));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
