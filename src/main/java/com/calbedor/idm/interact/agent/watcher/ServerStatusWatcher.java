package com.calbedor.idm.interact.agent.watcher;

import com.calbedor.idm.interact.agent.IAgent;

import org.apache.log4j.Logger;

/**
 * Description: IDS 客户端探活线程.<br>
 */
public class ServerStatusWatcher extends Thread {
    /**
     * Pause between two status rounds, in milliseconds: 10000 ms is 10 seconds.
     */
    private static final int SLEEP_MS = 10000;
    private static final Logger LOG = Logger.getLogger(ServerStatusWatcher.class);

    private volatile boolean isSSOServerAlive;

    private final IAgent agent;

    public ServerStatusWatcher(IAgent agent) {
        this.agent = agent;
    }

    public boolean isSSOServerAlive() {
        return isSSOServerAlive;
    }

    @Override
    public void run() {
        // Runs until the thread is interrupted (agent stop); an exception in one round is only
        // logged and the next round follows.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                checkServerStatus();
                sleep(SLEEP_MS);
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                LOG.error(e);
            }
        }
    }

    private void checkServerStatus() {
        // the server counts as alive while the agent holds a working connection to it
        isSSOServerAlive = agent.isSocketAlive();
    }
}
