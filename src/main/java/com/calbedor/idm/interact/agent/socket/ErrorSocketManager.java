/*
 * Holds proxies whose connection failed and retries them in the background. enter adds a proxy
 * once, marks it errored and raises its host's error count. A monitor thread then refreshes each
 * queued proxy every 30 seconds until the transfer manager reports its threads done. A proxy whose
 * try count is within maxTriedCount is reinitialized; any other proxy is closed through the host
 * manager.
 */
package com.calbedor.idm.interact.agent.socket;

import com.calbedor.idm.interact.agent.ClientTransferProxy;

import org.apache.log4j.Logger;

/**
 * 错误socket队列管理类
 * 
 */
public class ErrorSocketManager extends BaseSocketManager {

	private int maxTriedCount = -1;

	public ErrorSocketManager(SocketHostManager manager) {
		super(manager);
		super.setName("ErrorSocket/1.0");
		monitorThread = new Thread(new ErrorSocketBackgroundProcessor(this));
		monitorThread.setName(new StringBuilder(
				"TRSIDSAgent.ErrorSocketBackground.").append(
				manager.getAgent().getAgentName()).toString());
	}

	public void enter(ClientTransferProxy client) {
		// A proxy already in the queue is skipped, so a repeated enter does not raise the host's
		// error count twice.
		if (!clientTransferProxies.contains(client)) {
			super.push(client);
			client.onError();
			manager.getHost(client).OnEnterError();
		}
	}

	private boolean isValidClient(ClientTransferProxy client) {
		// With maxTriedCount 3, a proxy tried 3 times is still retried and one tried 4 times is
		// closed; -1 allows any number of tries.
		return maxTriedCount == -1 || client.getTriedCount() <= maxTriedCount;
	}

	void refresh(ClientTransferProxy client) {
		if (isValidClient(client)) {
			client.onTry();
			client.reinit();
		} else {
			closeProxy(client);
		}
	}

	private void closeProxy(ClientTransferProxy client) {
		// Lowers the host's error count before the host manager closes the proxy.
		manager.getHost(client).onLeaveError();
		manager.closeProxy(client);
	}

	public void leave(ClientTransferProxy client) {
		super.remove(client);
		manager.getHost(client).onLeaveError();
	}

	class ErrorSocketBackgroundProcessor implements Runnable {

		private ErrorSocketManager errorSocketManager;

		public ErrorSocketBackgroundProcessor(
				ErrorSocketManager errorSocketManager) {
			this.errorSocketManager = errorSocketManager;
		}

		final static int RETRY_INTERVAL = 30000;

		private final Logger LOG = Logger
				.getLogger(ErrorSocketBackgroundProcessor.class);

		public void run() {
			LOG.info("ErrorQueueBackgroundProcessor started..");
			while (!errorSocketManager.getClientTransferManager()
					.isThreadDone()) {
				try {
					// Loops over a snapshot, so proxies added or removed meanwhile do not change
					// this pass.
					ClientTransferProxy errorSockets[] = errorSocketManager
							.listAllProxies();
					int errorAmount = errorSockets.length;
					if (errorAmount > 0) {
						LOG.info(new StringBuilder("find ").append(errorAmount)
								.append(" error socket, now re-init.")
								.toString());
						for (int i = 0; i < errorAmount; i++) {
							errorSocketManager.refresh(errorSockets[i]);
						}
					}
				} catch (Exception e) {
					LOG
							.error("---------- ErrorQueueBackgroundProcessor Thread Error------------");
					LOG.error(e);
					LOG.error("------------------------------------------");
				}
				try {
					Thread.sleep(RETRY_INTERVAL);
				} catch (InterruptedException e) {
					LOG.info("ErrorQueueBackgroundProcessor interrupted..");
				}
			}
			LOG.info(new StringBuilder(
					"ErrorQueueBackgroundProcessor finished. manager.isThreadDone: ")
					.append(
							errorSocketManager.getClientTransferManager()
									.isThreadDone()).toString());
		}

	}

	public int getMaxTriedCount() {
		return maxTriedCount;
	}

	public void setMaxTriedCount(int maxErrorCount) {
		this.maxTriedCount = maxErrorCount;
	}

}
