/*
 * Counts the sockets opened to one server host and how many of them sit in the error, idle and
 * active queues, updated by the queue managers through the on... callbacks. Each counter change is
 * synchronized on the host; the reads are not.
 */
package com.calbedor.idm.interact.agent.socket;

import com.calbedor.idm.interact.agent.ClientTransferManager;

public class SocketHost {
	private String serverName;

	private String serverHost;

	private int serverPort;

	private int socketCountThreshold;

	private int createdSocketCount;

	private int errorSocketCount;

	private int idleSocketCount;

	private int activeSocketCount;

	private SocketHostManager manager;

	public SocketHost(SocketHostManager manager, String host, int port) {
		this.manager = manager;
		this.serverHost = host;
		this.serverPort = port;
	}

	public String getServerName() {
		return serverName;
	}

	public int getCreatedSocketCount() {
		return createdSocketCount;
	}

	public int getSocketCountThreshold() {
		return socketCountThreshold;
	}

	public int getErrorSocketCount() {
		return errorSocketCount;
	}

	public int getIdleSocketCount() {
		return idleSocketCount;
	}

	public int getActiveSocketCount() {
		return activeSocketCount;
	}

	public ClientTransferManager getClientTransferManager() {
		return manager.getClientTransferManager();
	}

	/**
	 * Each callback is a plain ++ or --, so the counts stay accurate only if every increment is
	 * matched by one decrement.
	 */
	public synchronized void onOpened() {
		this.createdSocketCount++;
	}

	public synchronized void OnEnterError() {
		this.errorSocketCount++;
	}

	public synchronized void onLeaveError() {
		this.errorSocketCount--;
	}

	public synchronized void onEnterIdle() {
		this.idleSocketCount++;
	}

	public synchronized void onLeaveIdle() {
		this.idleSocketCount--;
	}

	public synchronized void onActived() {
		this.activeSocketCount++;
	}

	public synchronized void onFinished() {
		this.activeSocketCount--;
	}

	public synchronized void onClosed() {
		this.createdSocketCount--;
	}

	public String getServerHost() {
		return serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public boolean isActive() {
		// The host counts as active while at least one opened socket is not in error: created 3
		// with error 2 gives true, while created 2 with error 2, or created 0, gives false.
		return this.errorSocketCount < this.createdSocketCount;
	}

	public int getTotalSocketCount() {
		// Sums the three queue counters rather than createdSocketCount, so a socket that is open
		// but counted in no queue is left out.
		return this.errorSocketCount + this.activeSocketCount
				+ this.idleSocketCount;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SocketHost@").append(hashCode()).append(" [serverName=");
		sb.append(serverName).append(", ");
		sb.append("(").append(serverHost).append(":").append(serverPort);
		// Counts are printed as idle, active, error, then created under the label All.
		sb.append(";(Idle, Busy, Error, All)=");
		sb.append(idleSocketCount);
		sb.append(',');
		sb.append(activeSocketCount);
		sb.append(',');
		sb.append(errorSocketCount);
		sb.append(',');
		sb.append(createdSocketCount);
		sb.append("]");
		return sb.toString();
	}

}
