/*
 * Keeps the pool of client transfer proxies for one host and moves each proxy among idle, active
 * and error managers as it is handed out, answers, or finishes initializing. start first builds
 * the three managers and a Hashtable of SocketHost observers keyed by host name from the agent's
 * host list, then creates and opens the proxies, each of which reports to the observer for its
 * host. Callers get a proxy from getClientTransfer, which waits on this object's monitor until the
 * idle manager yields one, and hand it back through successOnResponse or failOnResponse. Counters
 * of requests, waits and failures feed the status strings.
 */
package com.calbedor.idm.interact.agent.socket;

import com.calbedor.idm.interact.agent.AgentBase;
import com.calbedor.idm.interact.agent.ClientTransferManager;
import com.calbedor.idm.interact.agent.ClientTransferProxy;
import com.calbedor.idm.interact.agent.IClientTransfer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 用来管理ids client与某一主机的通信状态，将Socket资源分为三类分别管理。
 */
public class SocketHostManager {

	private static final Logger LOG = Logger.getLogger(ClientTransferManager.class);
	// 主机与SocketHost的对应关系
	private Map serverObservers = new Hashtable();
	/**
	 * These counters change only inside the synchronized block of _getClientTransfer, except
	 * waitedCount, which setWaitedCount also writes.
	 */
	private int usedCount = 0; // 返回的次数
	private int waitedCount = 0; // 阻塞等待的次数
	/**
	 * Number of callers currently waiting in _getClientTransfer: raised on a caller's first wait
	 * and lowered when that caller gets a proxy or gives up.
	 */
	private int currentWaitSize = 0;
	private int failedCount = 0; // 等待失败次数
	private IdleSocketManager idleSocketManager = null;
	private ActiveSocketManager activeSocketManager = null;
	private ErrorSocketManager errorSocketManager = null;

	private List<ClientTransferProxy> clientProxies = new ArrayList();
	private String hostIP;
	private ClientTransferManager clientTransferManager;
	/**
	 * Highest retry count at which any caller finally received a proxy; reported as topWait.
	 */
	private int actualMaxWaitTimes;
	/**
	 * waitedCounts[i] counts waits made at retry i; waits at a retry index past the array end add
	 * only to waitedCount.
	 */
	private int[] waitedCounts;
	
	/**
	 * Replaces the array with a zeroed one sized by the current max retry, dropping earlier
	 * counts; waitedCount itself is left unchanged.
	 */
	public void reInitWaitedCountArray(ClientTransferManager clientTransferManager){
		this.waitedCounts = new int[clientTransferManager.getMaxRetry()];
	}

	public SocketHostManager(ClientTransferManager clientTransferManager, String hostIP) {
		this.clientTransferManager = clientTransferManager;
		this.hostIP = hostIP;
		this.reInitWaitedCountArray(clientTransferManager);
	}

	/**
	 * Order matters: openProxy looks up each new proxy's SocketHost in serverObservers, which
	 * initStatusMgrs fills.
	 */
	public void start() {
		this.initStatusMgrs();
		this.openProxies();
	}

	void initStatusMgrs() {
		this.errorSocketManager = new ErrorSocketManager(this);
		this.errorSocketManager.start();

		this.idleSocketManager = new IdleSocketManager(this);
		this.idleSocketManager.start();

		this.activeSocketManager = new ActiveSocketManager(this);
		this.activeSocketManager.start();

		initSocketHosts();
	}


	/**
	 * Null or blank entries in the agent's host list are skipped, and every observer shares the
	 * agent's single port. A repeated host name replaces the earlier observer, so the map holds
	 * one entry per distinct name.
	 */
	private void initSocketHosts() {
		String[] hosts = this.clientTransferManager.getAgent().getHosts();
		int port = this.clientTransferManager.getAgent().getPort();
		for (int i = 0; i < hosts.length; i++) {
			if (hosts[i] != null && hosts[i].length() > 0) {
				SocketHost observer = new SocketHost(this, hosts[i], port);
				serverObservers.put(hosts[i], observer);
			}
		}
		LOG.info(serverObservers.size() + "SocketServerObservers initialized!");
	}

	public void stop() {
		this.idleSocketManager.stop();
		this.errorSocketManager.stop();
		this.activeSocketManager.stop();
		this.closeProxies();
	}

	void openProxies() {
		IClientTransfer[] clientTransfers = getClientTransferManager().createClientTransfers(this.hostIP);
		for (int i = 0; i < clientTransfers.length; i++) {
			this.openProxy(clientTransfers[i]);
		}
	}

	/**
	 * The proxy is listed and its host observer told of the open before init runs; getHost finds
	 * the observer by the proxy's host, which needs to be one of the names registered by
	 * initSocketHosts.
	 */
	ClientTransferProxy openProxy(IClientTransfer clientTransfer) {
		ClientTransferProxy client = new ClientTransferProxy(this.clientTransferManager, clientTransfer);
		this.clientProxies.add(client);

		getHost(client).onOpened();
		client.init();

		return client;
	}

	public void initProxies() {
		LOG.info("socketHostManager init with clientProxies.size[" + this.clientProxies.size() + "]");
		for (ClientTransferProxy client : this.clientProxies) {
			client.initCoAppConfig();
		}
	}

	/**
	 * Closes every proxy and then sets the list to null, so methods that read clientProxies, such
	 * as getClients, getClientSize and toString, rely on being called between start and stop.
	 */
	void closeProxies() {
		for (int i = 0; i < this.clientProxies.size(); i++) {
			this.closeProxy(this.clientProxies.get(i));
		}
		this.clientProxies = null;
	}

	void closeProxy(ClientTransferProxy client) {
		if (client != null) {
			client.close();

			getHost(client).onClosed();
		}
	}

	public ClientTransferProxy[] getClients() {
		return this.clientProxies.toArray(new ClientTransferProxy[0]);
	}

	public ClientTransferProxy getClientTransfer() {
		return _getClientTransfer(0);
	}

	/**
	 * Called only with 0, it loops instead of recursing, and triedCount counts completed waits.
	 * Holding this monitor keeps the counters and the idle lookup consistent, while wait releases
	 * it so other threads can enter during the pause.
	 */
	private ClientTransferProxy _getClientTransfer(int triedCount) {
		int nMaxRetry = clientTransferManager.getMaxRetry();
		int waitTimeMs = clientTransferManager.getWaitTime();

		synchronized (this) {
			// 当前获取次数积累
			usedCount++;
			// 当重试次数达到本IdsClient允许的重试次数，则退出获取
			// 当然也可以通过调大重试次数来避免此现象
			while (true) {
				ClientTransferProxy clientProxy = this.idleSocketManager.getClientTransfer();
				if (clientProxy != null) {
					// A caller that waited at least once was added to currentWaitSize at
					// triedCount 0, so it is taken off here; a caller served at once was never
					// added.
					if (triedCount >= 1) {
						currentWaitSize--;
					}
					// 设置最大等待次数
					if (triedCount > actualMaxWaitTimes) {
						// 设置等待次数最多的次数
						actualMaxWaitTimes = triedCount;
					}

					// 加入活动队列
					this.activeSocketManager.active(clientProxy);
					return clientProxy;
				} else {
					// 如果重试次数大于5，当重试次数大于最大重试次后退出等待
					// 如果重试次数不大于5，则设置重试为无穷次
					if (nMaxRetry > 5) {
						// With nMaxRetry of 5 or less there is no limit and the caller loops until
						// a proxy appears. Example: nMaxRetry 10 and no idle proxy: waits happen
						// at triedCount 0 through 9, this test passes at 10, and null is returned
						// after 10 waits.
						if (triedCount >= nMaxRetry) {
							break;
						}
					}

					try {
						// 等待次数累加
						this.waitedCount++;
						if (triedCount == 0) {
							currentWaitSize++;
						}

						// Guards the index, since in the unlimited case (max retry 5 or less)
						// triedCount can run past the array length.
						if (triedCount < this.waitedCounts.length) {
							this.waitedCounts[triedCount]++;
						}
						// Returns after waitTimeMs or on a notify on this object, and the loop
						// then asks the idle manager again. An interrupt is only logged, and it
						// still counts as a retry.
						this.wait(waitTimeMs);
					} catch (InterruptedException e) {
						LOG.info("getClientTransfer wait error:" + e.getMessage());
					}
				}

				triedCount++;
			}

			// 本次等待以失败结束
			failedCount++;
			// Balances the increment made on the first wait; reaching this point takes at least
			// one wait, because the limit is above 5.
			currentWaitSize--;
			return null;
		}
	}

	/**
	 * 返回资源状态，每个状态的值是由曾经获取过此状态的次数决定的，故之采用这种格式，使对客户端透明
	 */
	public String currentSocketsStatus() {
		// Example: 2 idle, 1 busy, 0 error, 40 requests, 3 waits, 1 failure and a top wait of 2
		// give (Idle,Busy,Err)=2,1,0;(Used,Wait,Fail)=40,3,1;topWait=2.
		StringBuffer sb = new StringBuffer(64);
		sb.append("(Idle,Busy,Err)=");
		sb.append(this.idleSocketManager.size());
		sb.append(',');
		sb.append(this.activeSocketManager.size());
		sb.append(',');
		sb.append(this.errorSocketManager.size());
		sb.append(";");

		sb.append("(Used,Wait,Fail)=");
		sb.append(this.usedCount);
		sb.append(',');
		sb.append(this.waitedCount);
		sb.append(',');
		sb.append(this.failedCount);
		sb.append(";");

		sb.append("topWait=");
		sb.append(this.actualMaxWaitTimes);
		sb.append(".");

		return sb.toString();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		int socketNum = this.clientProxies.size();
		sb.append("SocketHostManager [").append(socketNum).append(" clientTransfers,");
		for (int i = 0; i < socketNum; i++) {
			// Entries are numbered from 1 and each is followed by a newline.
			sb.append(i + 1).append(": ").append(this.clientProxies.get(i)).append("\n");
		}
		return sb.toString();
	}

	
	public int currentIdleSize() {
		return this.idleSocketManager.size();
	}

	
	public int currentActiveSize() {
		return this.activeSocketManager.size();
	}

	
	public int currentErrorSize() {
		return this.errorSocketManager.size();
	}

	/**
	 * 当失败时放入错误列表中
	 */
	public void failOnResponse(ClientTransferProxy client) {
		// Locking the proxy keeps its move from active to error atomic with respect to the other
		// transition methods, which lock the same proxy.
		synchronized (client) {
			this.activeSocketManager.finish(client);
			this.errorSocketManager.enter(client);
		}
	}

	/**
	 * Looks up by the host string of the proxy's underlying client, and returns null for a null
	 * proxy or a host without an observer.
	 */
	public SocketHost getHost(ClientTransferProxy client) {
		return client == null ? null : (SocketHost) this.serverObservers.get(client.getClient().getHost());
	}

	/**
	 * 当执行成功时放入空闲列表中
	 */
	public void successOnResponse(ClientTransferProxy client) {
		synchronized (client) {
			this.activeSocketManager.finish(client);
			this.idleSocketManager.enter(client);
		}
	}

	/**
	 * 初始化失败时处理
	 */
	public void failOnInitialized(ClientTransferProxy client) {
		synchronized (client) {
			this.idleSocketManager.remove(client);
			this.errorSocketManager.enter(client);
		}
	}

	/**
	 * 初始化成功时的处理，以便检测是否可处于active状态
	 */
	public void successOnInitialized(ClientTransferProxy client) {
		synchronized (client) {
			// The server node key is registered with the agent before the proxy leaves the error
			// manager and becomes idle.
			this.clientTransferManager.getAgent().addServerNodeKey(client.getClient().getNodeKeyOfIDSServer());
			this.errorSocketManager.leave(client);
			this.idleSocketManager.enter(client);
		}
	}

	public ClientTransferManager getClientTransferManager() {
		return this.clientTransferManager;
	}

	public AgentBase getAgent() {
		return this.clientTransferManager.getAgent();
	}

	public String[] getActiveHosts() {
		List hosts = new ArrayList();
		// A host is listed when its SocketHost reports itself active; the order follows the
		// Hashtable's key order.
		Iterator iterator = this.serverObservers.keySet().iterator();
		while (iterator.hasNext()) {
			SocketHost observer = (SocketHost) this.serverObservers.get(iterator.next());
			if (observer.isActive()) {
				hosts.add(observer.getServerHost());
			}
		}
		return (String[]) hosts.toArray(new String[0]);
	}

	
	public int getActiveSize() {
		return currentActiveSize();
	}

	public int getErrorSize() {
		return currentErrorSize();
	}

	
	public int getIdleSize() {
		return currentIdleSize();
	}

	
	public int getClientSize() {
		return this.clientProxies.size();
	}

	
	public int getUsedCount() {
		return usedCount;
	}

	
	public int getFailedCount() {
		return failedCount;
	}

	
	public String[] getProxies() {
		ClientTransferProxy[] clients = getClients();
		String[] proxies = new String[clients.length];
		for (int i = 0; i < clients.length; i++) {
			proxies[i] = clients[i].toString();
		}
		return proxies;
	}

	
	public int getWaitedCount() {
		return waitedCount;
	}

	
	public String getWaitedCountArrayDetail() {
		final StringBuffer sb = new StringBuffer(16);
		sb.append("Retry: ");
		int sumWaitedArray = 0;
		for (int i = 0; i < waitedCounts.length; i++) {
			sb.append("[").append(i + 1).append("]: ")
					.append(waitedCounts[i]);
			sumWaitedArray += waitedCounts[i];
		}
		// Example: counts [3,1,0] and waitedCount 6 give "Retry: [1]: 3[2]: 1[3]: 0; Others: 2".
		// Others is left out when the array accounts for every wait, or when setWaitedCount made
		// the total smaller than the sum.
		if(waitedCount - sumWaitedArray > 0){
			sb.append("; Others: ").append(waitedCount - sumWaitedArray);
		}
		return sb.toString();
	}

	
	public void setWaitedCount(int waitCount) {
		waitedCount = waitCount;
	}

	
	public int getCurrentWaitSize() {
		return currentWaitSize;
	}

	
	public String getClientActiveCountDetail() {
		ClientTransferProxy[] clients = getClients();
		final StringBuffer sb = new StringBuffer(16);
		// Indices start at 0 here, unlike the 1-based numbering in toString.
		for (int i = 0; i < clients.length; i++) {
			sb.append("[Client ").append(i).append("]: ")
					.append(clients[i].getActiveCount());
		}
		return sb.toString();
	}

	
	public int getActualMaxWaitTimes() {
		return actualMaxWaitTimes;
	}

	// 系统调用 资源重置
	public synchronized void resetIdleSockets(String host) {
		LOG.info("Idle Sockets reset invoked.host:" + host);
		// Runs under the same monitor that _getClientTransfer holds, so no caller can take an idle
		// proxy of this host partway through the reset; the removed proxies go to the error
		// manager.
		ClientTransferProxy[] clientTransfers = this.idleSocketManager
				.removeByHost(host);
		for (int i = 0; i < clientTransfers.length; i++) {
			LOG.debug(clientTransfers[i].toString() + "reset to errorSocketManager.");
			this.errorSocketManager.enter(clientTransfers[i]);
		}
		LOG.info("Idle Sockets reset successfully.Size=" + clientTransfers.length);
	}

	
	public Map getServerObservers() {
		return this.serverObservers;
	}

	
	public String getHostIP() {
		return hostIP;
	}
	
	
	/**
	 * True only while the error manager holds no proxy, whatever the idle and active counts are.
	 */
	public boolean isAlive(){
		return this.currentErrorSize() == 0;
	}

}
