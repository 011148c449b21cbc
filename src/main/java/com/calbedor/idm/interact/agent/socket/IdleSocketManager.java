/*
 * Keeps reusable proxies waiting for the next request and hands them out in FIFO order. enter
 * queues a proxy that isValidClient accepts and closes one it rejects. getClientTransfer pops the
 * oldest proxy and lowers its host's idle count, and removeByHost pulls every proxy bound for one
 * host. A monitor thread wakes every two minutes until the transfer manager reports its threads
 * done, re-checks each queued proxy with the same test, then pings through the transfer manager to
 * detect a lost server connection.
 */
package com.calbedor.idm.interact.agent.socket;

import com.calbedor.idm.interact.agent.ClientTransferManager;
import com.calbedor.idm.interact.agent.ClientTransferProxy;
import com.calbedor.idm.interact.protocol.ProtocolConst;
import com.calbedor.idm.interact.protocol.RequestPacket;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class IdleSocketManager extends BaseSocketManager {

	private static final int DEFAULT_WAIT_TIME = 15000;

	private int waitMillis;

	private static final Logger LOG = Logger
			.getLogger(ClientTransferManager.class);

	private int maxIdleCount;

	private int maxActivedCount;

	public IdleSocketManager(SocketHostManager manager) {
		super(manager);
		super.setName("IdleQueue/1.0");
		
		this.waitMillis = manager.getAgent().getPropertyAsInt(
				"socket.dispatchWaitMillis", DEFAULT_WAIT_TIME);
		monitorThread = new Thread(new IdleSocketBackgroundProcessor(this));
		monitorThread.setName(new StringBuilder(
				"TRSIDSAgent.IdleQueueBackground.").append(
				manager.getAgent().getAgentName()).toString());
		// Zero is kept as is; any other value outside 3000 to 90000 ms falls back to 15000, so
		// 2000 or 120000 both become 15000 while 45000 stays.
		if (waitMillis != 0 && (waitMillis < 3 * 1000 || waitMillis > 90 * 1000))
			waitMillis = DEFAULT_WAIT_TIME;
		LOG.info("waitMillis when get idle socket: " + this.waitMillis);
	}

	/**
	 * 将一个Socket放入闲队列中
	 * 
	 * @param client
	 */
	public void enter(ClientTransferProxy client) {
		// Rejected proxies go to closeProxy instead of the queue and are not marked idle.
		if (isValidClient(client)) {
			client.onIdle();
			super.push(client);
			manager.getHost(client).onEnterIdle();
		} else {
			closeProxy(client);
		}
	}

	private void closeProxy(ClientTransferProxy client) {
		manager.getHost(client).onLeaveIdle();
		manager.closeProxy(client);
	}

	void refresh(ClientTransferProxy client) {
		if (isValidClient(client)) {
			client.onRefresh();
		} else {
			closeProxy(client);
		}
	}

	private boolean isValidClient(ClientTransferProxy client) {
		// A proxy passes if getType() returns the "perm" string (compared with ==), if its active
		// count has reached maxActivedCount, or if its idle count has reached maxIdleCount; a
		// limit of -1 turns that test off. With maxIdleCount 5, a proxy idle 5 times passes and
		// one idle 4 times fails unless another test passes.
		return client.getType() == "perm" || isMaxActiveCount(client)
				|| this.isMaxIdleCount(client);
	}

	private boolean isMaxActiveCount(ClientTransferProxy client) {
		boolean result = false;
		if (LOG.isDebugEnabled())
			LOG.debug(new StringBuilder(String.valueOf(client.getClient()
					.getNodeKeyOfIDSServer()))
					.append("'s ActiveCount=").append(client.getActiveCount())
					.append(",maxActiveCount=").append(maxActivedCount)
					.toString());
		if (maxActivedCount != -1 && client.getActiveCount() >= maxActivedCount)
			result = true;
		return result;
	}

	private boolean isMaxIdleCount(ClientTransferProxy client) {
		boolean result = false;
		if (LOG.isDebugEnabled())
			LOG.debug(new StringBuilder(String.valueOf(client.getClient()
					.getNodeKeyOfIDSServer()))
					.append("'s IdleCount=").append(client.getIdleCount())
					.append(",maxIdleCount=").append(maxIdleCount).toString());
		if (maxIdleCount != -1 && client.getIdleCount() >= maxIdleCount)
			result = true;
		return result;
	}

	/**
	 * 将一个Socket从闲队列中删除
	 * 
	 * @param client
	 */
	private void leave(ClientTransferProxy client) {
		if (LOG.isDebugEnabled())
			LOG.debug(new StringBuilder("ClientTransferProxy (").append(client)
					.append(")to leave the idle queue.").toString());
		// The proxy is not taken off the list here, so callers must remove it first, as pop and
		// removeByHost do, or the host's idle count would drop while the proxy stays queued.
		client.endIdle();
		manager.getHost(client).onLeaveIdle();
	}

	public ClientTransferProxy getClientTransfer() {
		ClientTransferProxy client = super.pop();
		if (LOG.isDebugEnabled())
			LOG.debug(new StringBuilder("ClientTransferProxy (").append(client)
					.append(") get it.").toString());
		// On an empty queue pop returns null and so does this method, with no host counter
		// touched.
		if (client != null)
			leave(client);
		else
			client = null;
		return client;
	}

	public ClientTransferProxy[] removeByHost(String host) {
		LOG.info(new StringBuilder("ClientTransfers to host(").append(host)
				.append(") to remove from idle queue.").toString());
		List toRemoveProxies = new ArrayList();
		// A null host returns an empty array without touching the queue; a null entry in the list
		// ends the scan early.
		if (host != null)
			synchronized (clientTransferProxies) {
				int i = 0;
				while (i < clientTransferProxies.size()) {
					ClientTransferProxy p = (ClientTransferProxy) clientTransferProxies
							.get(i);
					if (p == null)
						break;
					if (host.equals(p.getClient().getHost())) {
						if (LOG.isDebugEnabled())
							LOG.debug(new StringBuilder("Proxy:").append(p)
									.append(" to remove from idle queue.")
									.toString());
						// removal shifts the next element to index i
						clientTransferProxies.remove(i);
						leave(p);
						toRemoveProxies.add(p);
					} else {
						// Only a proxy for another host advances the index; e.g. with [a(h1),
						// b(h1), c(h2)] and host h1, a and b are both taken at index 0 and c is
						// kept.
						i++;
					}
				}

				LOG.info(new StringBuilder("The size of ClientTransfer2Remove is:")
						.append(toRemoveProxies.size()).toString());
				return (ClientTransferProxy[]) toRemoveProxies
						.toArray(new ClientTransferProxy[0]);
			}
		else
			return (ClientTransferProxy[]) toRemoveProxies
					.toArray(new ClientTransferProxy[0]);
	}

	class IdleSocketBackgroundProcessor implements Runnable {
		private IdleSocketManager idleSocketManager;
		final static int DETECT_INTERVAL = 2 * 60 * 1000;

		private final Logger LOG = Logger
				.getLogger(IdleSocketBackgroundProcessor.class);

		IdleSocketBackgroundProcessor(IdleSocketManager idleSocketManager) {
			this.idleSocketManager = idleSocketManager;
		}

		public void run() {
			while (!idleSocketManager.getClientTransferManager()
					.isThreadDone()) {
				try {
					try {
						// Sleeps before checking, so the queue is first examined two minutes after
						// start; an interrupt only shortens the wait and the checks still run.
						Thread.sleep(DETECT_INTERVAL);
					} catch (InterruptedException e) {
						LOG
								.info("IdleSocketBackgroundProcessor interrupted. ");
					}
					ClientTransferProxy errorSockets[] = idleSocketManager
							.listAllProxies();
					int errorAmount = errorSockets.length;
					if (errorAmount > 0) {
						for (int i = 0; i < errorAmount; i++) {
							idleSocketManager.refresh(errorSockets[i]);
						}
					}
					ping();
				} catch (Exception e) {
					LOG
							.error("---------- IdleQueueBackgroundProcessor Thread Error------------");
					LOG.error(e);
					LOG.error("------------------------------------------");
				}
			}
		}

		/**
		 * Sends a CMD_PING request with an empty body via doTransfer; any failure is logged as a
		 * lost connection together with the agent, and the same empty array is returned either
		 * way.
		 */
		private byte[] ping() {
			byte[] body = new byte[0];
			try {
				// for checking the disconnection.
				RequestPacket req = new RequestPacket(ProtocolConst.CMD_PING, body);
				idleSocketManager.getClientTransferManager().doTransfer(
						req.toBytes());
			} catch (Exception e) {
				LOG.error(new StringBuilder("agent and ids disconnected! agent=")
						.append(manager.getAgent()).toString(), e);
			}
			return body;
		}
	}

	/**
	 * The node key is ignored; this returns the oldest idle proxy from any host.
	 */
	public ClientTransferProxy getClientTransfer(String nodeKey) {
		return getClientTransfer();
	}
}
