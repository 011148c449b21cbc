/*
 * Sets socket options, ignoring a null socket, and builds one-line descriptions of client and
 * server sockets for logging. Both static getSocketDetail overloads hand the work to one shared
 * SocketDetailDescriber held in INTERNAL. A description lists the addresses and state first and
 * the socket options last.
 */
package com.calbedor.idm.util;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Socket options and a readable description of a socket for logs.
 */
public class SocketUtil {

	/**
	 * Created once when the class is loaded, then used by every getSocketDetail call.
	 */
	private static final SocketUtilInternal INTERNAL = new SocketDetailDescriber();

	/**
	 * A null socket is silently skipped. Otherwise any SocketException from setSoTimeout reaches
	 * the caller, and per java.net.Socket a timeout of 0 means reads wait without limit.
	 */
	public static void setTimeout(Socket socket, int timeoutMillis) throws SocketException {
		if (socket != null) {
			socket.setSoTimeout(timeoutMillis);
		}
	}

	/**
	 * Same null rule as setTimeout: nothing is done for a null socket.
	 */
	public static void setTcpNoDelay(Socket socket, boolean on) throws SocketException {
		if (socket != null) {
			socket.setTcpNoDelay(on);
		}
	}

	public static String getSocketDetail(Socket socket) {
		return INTERNAL.getSocketDetail(socket);
	}

	public static String getSocketDetail(ServerSocket serverSocket) {
		return INTERNAL.getSocketDetail(serverSocket);
	}

	/**
	 * Describes addresses, state and the main options of a socket.
	 */
	static class SocketDetailDescriber extends SocketUtilInternal {

		@Override
		String getSocketDetail(Socket socket) {
			// Returns a marker instead of throwing, so callers can log a socket that may not exist
			// yet.
			if (socket == null) {
				return "Socket[null]";
			}
			StringBuilder sb = new StringBuilder(128);
			sb.append("Socket[local=").append(socket.getLocalSocketAddress());
			sb.append(", remote=").append(socket.getRemoteSocketAddress());
			sb.append(", connected=").append(socket.isConnected());
			sb.append(", closed=").append(socket.isClosed());
			// The options are read last and inside one try. If one getter fails, for example on a
			// closed socket, the addresses and state already written are kept, and the remaining
			// options are replaced by the exception's message: "..., closed=true, options
			// unavailable: <message>]".
			try {
				sb.append(", soTimeout=").append(socket.getSoTimeout());
				sb.append(", tcpNoDelay=").append(socket.getTcpNoDelay());
				sb.append(", keepAlive=").append(socket.getKeepAlive());
				sb.append(", soLinger=").append(socket.getSoLinger());
			} catch (SocketException e) {
				sb.append(", options unavailable: ").append(e.getMessage());
			}
			// The closing bracket is added on both the normal path and the failure path.
			return sb.append(']').toString();
		}

		@Override
		String getSocketDetail(ServerSocket serverSocket) {
			if (serverSocket == null) {
				return "ServerSocket[null]";
			}
			StringBuilder sb = new StringBuilder(96);
			sb.append("ServerSocket[local=").append(serverSocket.getLocalSocketAddress());
			sb.append(", bound=").append(serverSocket.isBound());
			sb.append(", closed=").append(serverSocket.isClosed());
			// ServerSocket.getSoTimeout declares IOException rather than SocketException, so this
			// catch is broader than the one for a plain socket.
			try {
				sb.append(", soTimeout=").append(serverSocket.getSoTimeout());
			} catch (java.io.IOException e) {
				sb.append(", options unavailable: ").append(e.getMessage());
			}
			return sb.append(']').toString();
		}
	}
}
