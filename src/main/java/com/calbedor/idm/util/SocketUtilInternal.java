/*
 * Declares the package-private contract for describing a Socket or ServerSocket as a String.
 */
package com.calbedor.idm.util;

import java.net.ServerSocket;
import java.net.Socket;

abstract class SocketUtilInternal {

	abstract String getSocketDetail(Socket socket);

	abstract String getSocketDetail(ServerSocket serverSocket);
}
