/*
 * Background task that tells the agent about expired sessions. addNotify queues ids, and run wakes
 * every two minutes to pass each queued id to agent.notifyTimeout. Ids that are refused or fail
 * move to a retry list, which is worked through in the same pass. Both lists are synchronized and
 * are read by other classes through the getters. Either list is dropped whole when it grows past
 * maxAllowSessionIdNumber, optionally followed by a System.gc call.
 */
package com.calbedor.idm.interact.agent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 异步通知Session过期的线程类
 */
class AsyncTimeoutNotifier implements Runnable {

    private static final long SLEEP_MS = 2 * 60 * 1000;

    private static final Logger LOG = Logger.getLogger(AsyncTimeoutNotifier.class);

    private List timeoutedSessionIds;

    private List notifyFailedSessionIds;

    private IAgent agent;
    
    private int maxAllowSessionIdNumber;
    
    // 是否清除过期列表时，进行gc动作
    private boolean needGc;

    AsyncTimeoutNotifier(IAgent agent) {
        this.agent = agent;
        this.timeoutedSessionIds = Collections
                .synchronizedList(new LinkedList());
        this.notifyFailedSessionIds = Collections
                .synchronizedList(new LinkedList());
        
        // Defaults are 100000 ids per list and no gc after a purge.
        maxAllowSessionIdNumber = agent.getPropertyAsInt("maxAllowAsyncSessionIdNumber", 100000);
        String strNeedGc = agent.getProperty("clearTimeoutedSession.gc", "false");
        needGc = Boolean.parseBoolean(strNeedGc);
    }

    public void run() {
        int size = 0;
        while (!Thread.currentThread().isInterrupted()) {
        	try {
        		size = timeoutedSessionIds.size();
        		// The overflow check comes before any notifying: with the default limit, 100001
        		// queued ids are all discarded and none of them is notified.
        		if(size > maxAllowSessionIdNumber){
        			synchronized (timeoutedSessionIds) {
        				timeoutedSessionIds.clear();
        			}
        			
        			if(needGc){
        				System.gc();
        			}
        			
        			LOG.warn("timeoutedSessionIds size is bigger than maxAllowSessionIdNumber! So abandon all timeoutedSessionIds!"
        					+ "  timeoutedSessionIds size is: " + size
        					+ ", maxAllowSessionIdNumber is : " + maxAllowSessionIdNumber);        		
        		}
        		else{
        			// Working on a snapshot lets addNotify keep appending while this loop removes
        			// ids from the real list.
        			Object[] timeoutedSessions = timeoutedSessionIds
        					.toArray(new String[0]);
        			for (int i = 0; i < timeoutedSessions.length; i++) {
        				String sessionId = null;
        				try {
        					sessionId = (String) timeoutedSessions[i];
        					if (sessionId != null) {
        						// a notified id leaves the queue; a refused one is retried below
        						timeoutedSessionIds.remove(sessionId);
        						if (!agent.notifyTimeout(sessionId)) {
        							// A false result is treated like an exception: the id goes to
        							// the retry list.
        							notifyFailedSessionIds.add(sessionId);
        						}
        					}else{
        						LOG.warn("timeoutedSession(" + sessionId
        								+ ") is null.");
        					}
        				} catch (Exception e) {
        					LOG.warn("timeoutedSession(" + sessionId
        							+ ") notified timeout failed.", e);
        					notifyFailedSessionIds.add(sessionId);
        				}
        			}
        		}
        		
        		// This snapshot is taken after the first loop, so an id that failed moments ago
        		// gets a second attempt in the same pass instead of waiting two minutes.
        		size = notifyFailedSessionIds.size();
        		if(size > maxAllowSessionIdNumber){
        			notifyFailedSessionIds.clear();
        			LOG.warn("notifyFailedSessionIds size is bigger than maxAllowSessionIdNumber! So abandon all notifyFailedSessionIds!"
        					+ "  notifyFailedSessionIds size is: " + size
        					+ ", maxAllowSessionIdNumber is : " + maxAllowSessionIdNumber);        		
        			
        			if(needGc){
        				System.gc();
        				LOG.warn("do gc while clear notifyFailedSessionIds");
        			}
        		}
        		else{
        			Object[] notifyFailedSessions = notifyFailedSessionIds.toArray(new String[0]);
        			for (int i = 0; i < notifyFailedSessions.length; i++) {
        				String sessionId = null;
        				try {
        					sessionId = (String) notifyFailedSessions[i];
        					if (sessionId != null) {
        						notifyFailedSessionIds.remove(sessionId);
        						if (!agent.notifyTimeout(sessionId)) {
        							notifyFailedSessionIds.add(sessionId);
        						}
        					}else {
        						LOG.warn("notifyFailedSession(" + sessionId
        								+ ") is null.");
        					}
        				} catch (Exception e) {
        					LOG.warn("notifyFailedSession(" + sessionId
        							+ ") notified timeout failed.", e);
        					// A retry failure puts the id back for the next pass.
        					notifyFailedSessionIds.add(sessionId);
        				}
        			}
        		}
        	
        		try {
        			// An interrupt during the sleep, or one already pending when it starts, ends
        			// the loop.
        			Thread.sleep(SLEEP_MS);
        		} catch (InterruptedException e) {
        			LOG.info("notifyTimeoutThread interrupted..");
        			break;
        		}
        	} catch (Exception e) {
        		// An unexpected error skips the sleep, so the next pass starts at once.
        		LOG.error("error happen in AsyncTimeout Thread\uff0ctimeoutedSession size: " + size , e);
        	}
        }
        // Once stopped, both lists are dropped, so the getters return null from then on.
        this.timeoutedSessionIds = null;
        this.notifyFailedSessionIds = null;
        LOG.info("notifyTimeoutThread finished.");
    }

    void addNotify(String sessionId) {
        if (sessionId == null || sessionId.length() == 0)
            return;
        timeoutedSessionIds.add(sessionId);
    }

    public List getTimeoutedSessionIds() {
        return timeoutedSessionIds;
    }

    public List getNotifyFailedSessionIds() {
        return notifyFailedSessionIds;
    }

	public int getMaxAllowSessionIdNumber() {
		return maxAllowSessionIdNumber;
	}
    
}
