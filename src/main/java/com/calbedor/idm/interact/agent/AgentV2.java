/*
 * Adapts the agent base to a ClientTransferManager. onStart builds and starts the manager, sends
 * the co-app group notices, initialises the manager, and then fetches the login URL, same-domain
 * SSO data and server charset; onStop stops the manager. Both doTransfer overloads delegate to the
 * manager, with or without a node key. The remaining public methods expose socket, queue and
 * session-id counters for monitoring. The manager-based ones return false, -1 or a message while
 * the manager is still null.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.exception.ClientTransferException;
import com.calbedor.idm.exception.IdMException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * IdM Agent传输Engine2
 */
public class AgentV2 extends AgentBase {

	private static final Logger LOG = Logger.getLogger(AgentV2.class);

	private ClientTransferManager clientTransferManager;

	public AgentV2(String cfgFile) throws IdMException {
		super(cfgFile);
	}

	/**
	 * Needs onStart to have run first, because until then the manager field is null.
	 */
	protected TransferResult doTransfer(byte[] request) throws IOException,
			ClientTransferException {
		return clientTransferManager.doTransfer(request);
	}

	protected TransferResult doTransfer(byte[] request, String nodeKey) throws IOException,
			ClientTransferException {
		return clientTransferManager.doTransfer(request, nodeKey);
	}


	protected void onLoadProperties() {
	}

	protected void onStart() {
		// The manager is created here rather than in the constructor, so it exists only once the
		// agent starts. beforeInit sits between start and init, so the group notices go out before
		// the manager's init call.
		clientTransferManager = new ClientTransferManager(this);
		clientTransferManager.start();
		
		beforeInit();
		
		clientTransferManager.init();
		getGlobalLoginUrl();
        //获取IDS上出现的同一级域名Agent初始化信息
		getSameDomainSSOInfoFromIDS();
		getIdmServerCharset();
	}

    /**
     * IDS成组负载均衡方案中，通知IDS端当前Agent同组Agent应用成员信息
     */
    protected void beforeInit() {
        // All three notices are sent together, in this order, or none are sent.
        if (shouldNotifyIdsToAddCoApp()) {
            notifyIdsToAddCoApp();
            notifyIdsToConfigGroupSync();
            notifyIdsToConfigUserSync();
        }
    }

    protected void onStop() {
        clientTransferManager.stop();
    }

    public ClientTransferManager getClientTransferManager() {
        return clientTransferManager;
    }

    public boolean isSocketAlive() {
        boolean ret;
        if (clientTransferManager == null) {
            LOG.error("clientTransferManager==null! so just return false.");
            ret = false;
        } else {
            ret = clientTransferManager.isSocketAliveNow();
        }
        return ret;
    }
    
    public long currentIdleQueueSize(){
        return clientTransferManager == null ? -1 : clientTransferManager.currentIdleSize();
    }
    
    public long currentBusyQueueSize(){
        return clientTransferManager == null ? -1 : clientTransferManager.currentBusySize();
    }
    
    public long currentErrorQueueSize(){
        return clientTransferManager == null ? -1 : clientTransferManager.currentErrorSize();
    }
    
    public String currentSocketStatus(){
        return clientTransferManager == null ? "clientTransferManager is null!" : clientTransferManager.currentSocketsStatus();
    }
    
    public int getTimeoutedSessionIdSize(){
        return asyncNotifier.getTimeoutedSessionIds().size();
    }
    
    public int getNotifyFailedSessionIdSize(){
        return asyncNotifier.getNotifyFailedSessionIds().size();
    }
    
    /**
     * The notifier's getter returns the list itself, so this empties its real pending queue and
     * those ids are never notified.
     */
    public void resetTimeoutedSessionId(){
        asyncNotifier.getTimeoutedSessionIds().clear();
    }
    
    public int getMaxAllowTimeOutSessionIdNumber(){
        return asyncNotifier.getMaxAllowSessionIdNumber();
    }

	public String[] getHosts() {
		return this.hostIPs;
	}
}
