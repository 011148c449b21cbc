package com.calbedor.idm.util;

import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Quiet closing of resources.
 */
public class CloseUtil {

	private static final Logger LOG = Logger.getLogger(CloseUtil.class);

	/**
	 * Closes the socket; null is ignored, a failure is only logged.
	 */
	public static void closeSocket(Socket socket) {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			LOG.warn("fail to close socket " + socket, e);
		}
	}
}
