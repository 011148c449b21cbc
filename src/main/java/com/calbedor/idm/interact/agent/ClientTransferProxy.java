/*
 * Wraps one IClientTransfer with the bookkeeping a ClientTransferManager uses to pool connections.
 * It forwards init, close and request calls to the client and reports each outcome back to the
 * manager through successOnInitialized, failOnInitialized, successOnResponse and failOnResponse.
 * Timing fields record when the client was created, last initialised and last used, and
 * processTime sums the time spent in requests and config exchanges. The counters idleCount,
 * triedCount and activeCount are raised and reset by the on* and end* methods. reinit runs init
 * and then initCoAppConfig, so the config exchange is sent only over a client whose init did not
 * fail.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.util.StringHelper;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ClientTransferProxy
{
	private static final Logger LOG = Logger
			.getLogger(ClientTransferProxy.class);

	public static final String PROXY_TYPE_PERM = "perm";

	public static final String PROXY_TYPE_TEMP = "temp";

	/**
	 * Volatile because init and close may run on different threads; isInitializing is only set
	 * from false to true under the object lock in startInitializing.
	 */
	private volatile boolean isClosing;
	private volatile boolean isInitializing;

	private IClientTransfer client = null;
	private ClientTransferManager manager = null;

	private boolean isValid;

	private long lastAccessTime = 0;
	private long lastInitedTime = 0;

	private long creationTime = 0;
	private long processTime = 0;
	private long initedTimes = 0;

	private Throwable lastError = null;
	
	private long lastActivedTime = 0;
	
	private String type = PROXY_TYPE_PERM;

	/**
	 * idleCount is raised by onRefresh and reset by onIdle or endIdle; triedCount is raised by
	 * onTry and reset by onError or endError; activeCount only ever grows, through onActive.
	 */
	private int idleCount = 0;
	private int triedCount = 0;
	private int activeCount = 0;

	public ClientTransferProxy(ClientTransferManager manager,
			IClientTransfer client, String type)
	{
		// A null client is rejected at once because every delegating method dereferences it;
		// manager is not checked, yet init and getResponse call it on every outcome.
		if (client == null)
		{
			throw new NullPointerException("ClientTransfer is null!");
		}
		this.client = client;
		this.manager = manager;
		this.creationTime = System.currentTimeMillis();
		this.type = type;
	}

	public ClientTransferProxy(ClientTransferManager manager,
			IClientTransfer client)
	{
		this(manager, client, PROXY_TYPE_PERM);
	}

	public boolean isSocketAlive()
	{
		return client.isSocketAlive();
	}

	public boolean init()
	{
		boolean result = false;
		// Only the thread that wins startInitializing runs client.init; a concurrent caller gets
		// false straight away and does not wait for the running attempt.
		if (startInitializing())
		{
			try
			{
				client.init();
				manager.successOnInitialized(this);
				result = true;
			}
			catch (IOException e)
			{
				LOG.error("Error inited:", e);
				manager.failOnInitialized(this);
				lastError = e;
			}
			finally
			{
				// Runs on success and failure alike, so initedTimes counts attempts rather than
				// successes and lastInitedTime marks the end of the latest attempt; clearing
				// isInitializing last reopens the gate for the next init.
				isClosing = false;
				lastInitedTime = System.currentTimeMillis();
				initedTimes++;
				isInitializing = false;
			}
		}
		return result;
	}

	/**
	 * Check-and-set under the object lock, so two threads calling init together cannot both see
	 * false and both start.
	 */
	private synchronized boolean startInitializing()
	{
		if (isInitializing)
		{
			return false;
		}
		isInitializing = true;
		return true;
	}

	public boolean close()
	{
		boolean result = false;
		if (!isClosing)
		{
			isClosing = true;
			client.close();
			lastError = null;
			isClosing = false;
			result = true;
		}
		return result;
	}

	public byte[] getResponse(byte[] request) throws IOException
	{
		if (request == null)
		{
			throw new IllegalArgumentException("request bytes is null!");
		}
		// Recorded before the call so the finally block can measure how long this request took.
		lastAccessTime = System.currentTimeMillis();
		byte[] response;
		try
		{
			response = client.getResponse(request);
			manager.successOnResponse(this);
		}
		catch (IOException e)
		{
			LOG.error("Error getResponse:" + StringHelper.toString(request), e);
			// The manager hears of the failure before the IOException is rethrown to the caller.
			manager.failOnResponse(this);
			throw e;
		}
		finally
		{
			// Elapsed time of this request whether it returned or threw; a request started at 1000
			// ms and ended at 1250 ms gives lastActivedTime 250, which is added to processTime.
			lastActivedTime  = System.currentTimeMillis() - lastAccessTime;
			processTime += lastActivedTime;
		}
		return response;
	}

	public ClientTransferManager getManager()
	{
		return manager;
	}

	public void setManager(ClientTransferManager manager)
	{
		this.manager = manager;
	}

	public long getLastAccessTime()
	{
		return lastAccessTime;
	}

	public void setLastAccessTime(long lastAccessTime)
	{
		this.lastAccessTime = lastAccessTime;
	}

	public long getLastInitedTime()
	{
		return lastInitedTime;
	}

	public void setLastInitedTime(long lastInitedTime)
	{
		this.lastInitedTime = lastInitedTime;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public void setCreationTime(long creationTime)
	{
		this.creationTime = creationTime;
	}

	public long getProcessTime()
	{
		return processTime;
	}

	public void setProcessTime(long processTime)
	{
		this.processTime = processTime;
	}

	public long getInitedTimes()
	{
		return initedTimes;
	}

	public void setInitedTimes(long initedTimes)
	{
		this.initedTimes = initedTimes;
	}

	public Throwable getLastError()
	{
		return lastError;
	}

	public boolean isValid()
	{
		return isValid;
	}

	public void setValid(boolean isValid)
	{
		this.isValid = isValid;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(256);
		sb.append(super.toString());
		sb.append(";client=").append(client);
		sb.append(";activeCount=").append(activeCount);
		return sb.toString();
	}

	public IClientTransfer getClient()
	{
		return client;
	}

	public synchronized void onTry()
	{
		triedCount++;
	}

	public synchronized void onRefresh()
	{
		idleCount++;
	}

	public synchronized void onActive()
	{
		activeCount++;
	}

	/**
	 * @return the {@link ClientTransferProxy#type}
	 */
	public String getType()
	{
		return type;
	}

	public synchronized void onIdle()
	{
		idleCount = 0;
	}

	/**
	 * onError and endError both reset triedCount to zero; onTry is the only method that raises it.
	 */
	public void onError()
	{
		this.triedCount = 0;
	}

	public int getIdleCount()
	{
		return idleCount;
	}

	public int getTriedCount()
	{
		return triedCount;
	}

	public int getActiveCount()
	{
		return activeCount;
	}	
	
	public void endIdle()
	{
		idleCount = 0;
	}
	
	public void reinit(){
		// The config exchange needs an initialised client, so it runs only when init returned
		// true; a false result covers both a failed init and a call that lost the race to another
		// initialising thread.
		boolean initResult = init();
		if (!initResult)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("run error while init, so need not to init coApp config");
			}
		}
		else
		{
			initCoAppConfig();
		}
		
	}
	
	public void endError()
	{
		this.triedCount = 0;
	}
	
	
	public void initCoAppConfig()
	{
		lastAccessTime = System.currentTimeMillis();
		try
		{
			client.initCoAppConfig();
			LOG.debug("successOnResponse while init coAppConfig by client["+client+"], currentIdleSize["+manager.currentIdleSize()+"], currentErrorSize["+manager.currentErrorSize()+"]");
		}
		catch (IOException e)
		{
			// A failed config exchange is reported to the manager as an initialisation failure and
			// kept in lastError, but it is not rethrown, so reinit returns normally either way.
			manager.failOnInitialized(this);
			lastError = e;
			LOG.error("failOnResponse while init coAppConfig by client["+client+"], currentIdleSize["+manager.currentIdleSize()+"], currentErrorSize["+manager.currentErrorSize()+"]", e);
		}
		finally
		{
			lastActivedTime  = System.currentTimeMillis() - lastAccessTime;
			processTime += lastActivedTime;
			LOG.info("init coApp config, update lastAccessTime["+lastAccessTime+"], lastActivedTime["+lastActivedTime+"], processTime["+processTime+"]");
		}
	}
}
