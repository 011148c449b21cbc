/*
 * Reports the agent's build version, read once from the Agent class's package manifest and then
 * cached, and the location that class was loaded from.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.util.ClassUtil;

import org.apache.log4j.Logger;

/**
 * Agent的版本信息
 */
public class AgentVersion {
    private static String releaseInfo;

    private static final Logger LOG = Logger.getLogger(AgentVersion.class);

    /**
     * @return 获得Agent版本信息
     */
    public static String getReleaseInfo() {
        // If the manifest has no version, the lookup yields null, so nothing is cached and the
        // lookup repeats on every call.
        if (releaseInfo == null) {
            releaseInfo = getImplementVersion();
        }

        return releaseInfo;
    }
    public static String getSourceLocation() {
        return ClassUtil.getSourceLocation(Agent.class);
    }

    private static String getImplementVersion() {
        String ret;
        try {
            ret = Agent.class.getPackage().getImplementationVersion();

        } catch (Throwable e) {
            LOG.error("fail to getClass().getPackage().getImplementationVersion()!", e);
            ret = e.toString();
        }
        return ret;
    }
    
}
