/*
 * Tracks proxies that are in use. active appends a proxy and raises its host's active count, and
 * finish removes it and lowers that count, so each active call needs one matching finish to keep
 * the host counters balanced. Both ignore a null proxy.
 */
package com.calbedor.idm.interact.agent.socket;

import com.calbedor.idm.interact.agent.ClientTransferProxy;

/**
 * 活动socket队列管理类
 * 
 */
public class ActiveSocketManager extends BaseSocketManager {
	public ActiveSocketManager(SocketHostManager manager) {
		super(manager);
		super.setName("ActiveSocket/1.0");
	}

	public void finish(ClientTransferProxy client) {
		if (client == null)
			return;
		super.remove(client);
		manager.getHost(client).onFinished();
	}

	public void active(ClientTransferProxy client) {
		if (client == null)
			return;
		super.push(client);
		client.onActive();
		manager.getHost(client).onActived();
	}

}
