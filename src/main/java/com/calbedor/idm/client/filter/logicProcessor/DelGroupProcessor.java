/*
 * Handles the delGroup sync command. ProcessorUtil reads the group name, source name and DN from
 * headers, the agent resolves the group to remove, and the servlet actor's delGroup deletes it.
 * Success writes the agent name followed by "delGroup". A null group, a throwable from the actor,
 * or a false result gives a 500. A false result after the actor committed the response is only
 * logged.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.interact.agent.IAgent;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 *  处理delgroup请求。
 */
public class DelGroupProcessor implements IDSCmdProcessor {
    private  final static Logger LOG = Logger.getLogger(DelGroupProcessor.class);  
    private final String idsCmd = "delGroup";
    private IAgent agent;
    
    public DelGroupProcessor(IAgent agent) {
        this.agent = agent;
    }
    
    public void process(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String groupName = ProcessorUtil.getGroupNameFromRequestHeader(req);
        String sourceName = ProcessorUtil.getSourceNameFromRequestHeader(req);
        String groupDN = ProcessorUtil.getGroupDnFromRequestHeader(req);
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("groupName:" +groupName);
        }  
                
        // getDelSSOGroup, not getNewSSOGroup, builds the group object from the same three header
        // values used for adding.
        SSOGroup ssoGroup = agent.getDelSSOGroup(groupName, sourceName, groupDN);
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("ssoGroup:" +ssoGroup);
        }  
        
        // The full message with app name and host is built first, so the log line stays short
        // while the 500 carries the detail.
        if(ssoGroup==null){
            String err = "[IDSAgent]group is null! (app, idsCmd)=" + agent.getAgentName() 
            			 + ", delGroup. host=" + InetAddress.getLocalHost();
            LOG.error("[IDSAgent]group is null!");
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,err);
           return;
        }
        
        boolean opResult = false;
        try {
            opResult =agent.getServletAppActorV2().delGroup(req, resp, ssoGroup);
        }catch (Throwable t) {
            LOG.error("[ActorErr]del group fail!", t);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "[ActorErr]delGroup() fail! err=" + t);
            return;
        }
        
        if (opResult) {
            resp.getOutputStream().print(agent.getAgentName() + idsCmd);
        }else if (resp.isCommitted()) {
            LOG.error("[ActorErr]delGroup() return false!");
        }else{
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "[ActorErr]delGroup() return false!");
        }
    }    
    
    public String getIDSCmd() {
        return idsCmd;
    }
}
