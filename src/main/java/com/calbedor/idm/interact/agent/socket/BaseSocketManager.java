/*
 * Shared queue for the idle, active and error managers: a Vector of ClientTransferProxy entries,
 * the host manager they report to, and an optional monitor thread that a subclass creates and
 * start and stop control. push appends to the tail and pop takes from the head, giving FIFO order.
 */
package com.calbedor.idm.interact.agent.socket;

import com.calbedor.idm.interact.agent.ClientTransferManager;
import com.calbedor.idm.interact.agent.ClientTransferProxy;

import java.util.List;
import java.util.Vector;

public class BaseSocketManager {
	protected List clientTransferProxies = new Vector();

	protected SocketHostManager manager = null;

	protected String name = "BaseSocket/1.0";

	protected Thread monitorThread = null;

	protected BaseSocketManager(SocketHostManager manager) {
		super();
		this.manager = manager;
	}

	public boolean push(ClientTransferProxy client) {
		return clientTransferProxies.add(client);
	}

	protected boolean remove(ClientTransferProxy client) {
		return clientTransferProxies.remove(client);
	}

	/**
	 * Locks both this object and the list so the size check and the removal happen as one step;
	 * returns null on an empty queue.
	 */
	protected synchronized ClientTransferProxy pop() {
		synchronized (clientTransferProxies) {
			if (clientTransferProxies.size() <= 0)
				return null;
			// FIFO
			return (ClientTransferProxy) clientTransferProxies.remove(0);
		}
	}

	protected boolean contains(ClientTransferProxy client) {
		return clientTransferProxies.contains(client);
	}

	public ClientTransferManager getClientTransferManager() {
		return manager.getClientTransferManager();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int size() {
		return clientTransferProxies.size();
	}

	/**
	 * The node key is not used; this returns the whole queue size.
	 */
	public int size(String nodeKey) {
		return clientTransferProxies.size();
	}

	/**
	 * Does nothing unless a subclass has set monitorThread; stop only interrupts it.
	 */
	public void start() {
		if (monitorThread != null)
			monitorThread.start();
	}

	public void stop() {
		if (monitorThread != null)
			monitorThread.interrupt();
	}

	public ClientTransferProxy[] listAllProxies() {
		// Copies the queue into an array under the list lock, giving callers a snapshot they can
		// loop over while other threads push or remove.
		synchronized (clientTransferProxies) {
			ClientTransferProxy allClientTransferProxies[] = new ClientTransferProxy[clientTransferProxies
					.size()];
			allClientTransferProxies = (ClientTransferProxy[]) clientTransferProxies
					.toArray(allClientTransferProxies);
			return allClientTransferProxies;
		}
	}

}
