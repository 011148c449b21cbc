/*
 * Stand-in for com.hor.common.HttpManager, an outside helper library that cannot be had: a small
 * working replacement written from the app's calls. Downloads go through HttpURLConnection, so the
 * JVM's proxy settings apply.
 */
package com.hor.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * Downloads url to the file localPath (through a temporary file, so a broken download leaves
	 * no partial file). Returns localPath, or null when the download failed. Blocks: call it off
	 * the main thread.
	 */
	public static String downLoadResource(String url, String localPath) {
		File target = new File(localPath);
		File tmp = new File(localPath + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			target.delete();
			return tmp.renameTo(target) ? localPath : null;
		} catch (Exception e) {
			tmp.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
