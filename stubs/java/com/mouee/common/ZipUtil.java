/*
 * Stand-in for com.mouee.common.ZipUtil, an outside helper library that cannot be had: a small
 * working replacement written from the app's calls. Both methods unpack a zip archive into a
 * folder; unZipFile1 reads the archive's central directory, unZipFile streams its entries (for
 * archives whose directory is damaged).
 */
package com.mouee.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Unpacks zipPath into outDir. id names the publication the archive belongs to (for the error
	 * message). Returns true when every entry was written; throws when the archive cannot be read.
	 */
	public static boolean unZipFile1(String zipPath, String outDir, String id) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			File dir = new File(outDir);
			dir.mkdirs();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				InputStream in = zip.getInputStream(e);
				try {
					write(dir, e, in, id);
				} finally {
					in.close();
				}
			}
			return true;
		} finally {
			zip.close();
		}
	}

	/** As unZipFile1, reading the archive as a stream. */
	public static boolean unZipFile(String zipPath, String outDir, String id) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			File dir = new File(outDir);
			dir.mkdirs();
			boolean any = false;
			ZipEntry e;
			while ((e = in.getNextEntry()) != null) {
				write(dir, e, in, id);
				any = true;
			}
			return any;
		} finally {
			in.close();
		}
	}

	private static void write(File dir, ZipEntry e, InputStream in, String id) throws IOException {
		File target = new File(dir, e.getName());
		if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IOException("entry " + e.getName() + " of " + id + " lies outside " + dir);
		}
		if (e.isDirectory()) {
			target.mkdirs();
			return;
		}
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
