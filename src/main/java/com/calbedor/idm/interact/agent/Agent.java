/*
 * Sends request bytes to the IDS server over a pool of nSocket ClientTransfer connections, handing
 * clients out in turn. onLoadProperties must size the array before onStart fills each slot, starts
 * a thread per client and fetches the global login URL; onStop closes each slot. doTransfer takes
 * the next client from dispatch and wraps its reply bytes in a TransferResult.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.exception.IdMException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * IDS基本接口类的默认实现。
 */
public class Agent extends AgentBase {

	private final static Logger LOG = Logger.getLogger(Agent.class);
	private ClientTransfer[] clients = null;
	/**
	 * Index of the next client dispatch hands out; it stays within 0..nSocket-1 because it is
	 * advanced modulo nSocket.
	 */
	private int iCurSocket = 0;

	@Override
	protected void onStop() {
		for (int i = 0; i < nSocket; i++) {
			clients[i].close();
		}
	}

	protected TransferResult doTransfer(byte[] request) throws IOException {
		IClientTransfer client = dispatch();
		if (client == null) {
			throw new java.io.IOException("client by dispatch() is null!");
		}
		// A client that is dispatched but not connected fails the call here instead of being
		// skipped.
		if (!client.isSocketAlive()) {
			throw new java.io.IOException("The Socket(Agent to IDS) not alive!");
		}
		byte[] bytes = client.getResponse(request);
		TransferResult tr = new TransferResult();
		tr.setBytes(bytes);
		return tr;
	}

	/**
	 * nodeKey is ignored; every request goes through the same round-robin pool.
	 */
	protected TransferResult doTransfer(byte[] bytes, String nodeKey) throws IOException {
		return doTransfer(bytes);
	}

	/**
	 * Reads the current slot, then advances the index under the lock; with nSocket 3 successive
	 * calls use slots 0, 1, 2, 0. An out-of-range index falls back to slot 0.
	 */
	private IClientTransfer dispatch() {
		IClientTransfer client;
		try {
			client = clients[iCurSocket];
		} catch (RuntimeException e) {
			LOG.warn("dispatch clients fail! try to use clients[0]. " + e);
			client = clients[0];
		}
		if (client == null) {
			LOG.warn("dispatched client is null! (iCurSocket, nSocket)=" + iCurSocket + ", " + nSocket);
		}
		synchronized (this) {
			iCurSocket++;
			iCurSocket %= nSocket;
			return client;
		}
	}

	protected void onLoadProperties() {
		clients = new ClientTransfer[nSocket];
	}

	public Agent(String coAppName, String host, int port) {
		super(coAppName, host, port);
	}

	/**
	 * 利用配置文件中的值初始化属性。
	 * 
	 * @param cfgFile
	 *            配置文件名称(含路径)。
	 * @throws IdMException
	 *             协作应用的回调类创建失败。
	 */
	public Agent(String cfgFile) throws IdMException {
		super(cfgFile);
	}

	protected void onStart() {
		for (int i = 0; i < nSocket; i++) {
			clients[i] = new ClientTransfer(host, port, agentName, serverInfo, props);
			try {
				clients[i].init();
				getGlobalLoginUrl();
			} catch (Exception e) {
				LOG.error("client[" + i + "].init() fail! (host,port)=" + host + "," + port, e);
			} finally {
				// The thread starts in finally, so a client whose init failed still runs.
				new Thread(clients[i]).start();
			}
		}
	}

	/**
	 * True as soon as any one client reports a live socket.
	 */
	public boolean isSocketAlive() {
		boolean socketAlive = false;
		for (int i = 0; i < nSocket; i++) {
			if (clients[i].isSocketAlive()) {
				socketAlive = true;
				break;
			}
		}
		return socketAlive;
	}

	/**
	 * Builds a new, separate array of clients that are neither initialised nor started; the local
	 * array hides the field.
	 */
	public IClientTransfer[] createAllClientTransfers() {
		IClientTransfer[] clients = new ClientTransfer[nSocket];
		for (int i = 0; i < nSocket; i++) {
			clients[i] = new ClientTransfer(host, port, agentName, serverInfo, props);
		}
		return clients;
	}

	/**
	 * Always throws; instances come from AgentFactory.getInstance().
	 */
	public static Agent getSingleton() {
		throw new UnsupportedOperationException("Should use " + AgentFactory.class.getName()
				+ ".getInstance() to obtain IAgent instance,this agent version not lower than 3028!");
	}

	public String[] getHosts() {
		return new String[] { host };
	}
}
