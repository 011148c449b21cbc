/*
 * Management interface exposing the transfer manager's queue sizes, usage counters and proxy and
 * active-host listings. It also exposes two settings, the retry limit and the wait time, that can
 * be read and changed at runtime.
 */
package com.calbedor.idm.interact.agent.socket;

public interface ClientTransferManagerMXBean {
	public String getCurrActivities();
	
	public String[] getProxies();
	
	public String[] getActiveHosts();
	
	public int getUsedCount();
	
	public int getFailedCount();
	
	public int getWaitedCount();
	
	public int getClientSize();

	public int getActiveSize();
	
	public int getErrorSize();

	public int getIdleSize();
	
	public int getMaxRetry();
	
	public void setMaxRetry(int maxTryCount);

	public int getWaitTime();

	public void setWaitTime(int waitTime);

}
