/*
 * Handles the addGroup sync command. ProcessorUtil reads the group name, source name and DN from
 * request headers, the agent builds an SSOGroup from them, and the agent's servlet actor adds it.
 * On success the response body is the agent name followed by "addGroup". A null group, a throwable
 * from the actor, or a false result becomes a 500 error. A false result on a response the actor
 * already committed is only logged.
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
 * 处理addGroup请求。
 */
public class AddGroupProcessor implements IDSCmdProcessor {
    private  final static Logger LOG = Logger.getLogger(AddGroupProcessor.class);  
    private final String idsCmd = "addGroup";
    private IAgent agent;
    
    public AddGroupProcessor(IAgent agent) {
        this.agent = agent;
    }
    
    public void process(HttpServletRequest req, HttpServletResponse resp) throws IOException {  	
        String groupName =ProcessorUtil.getGroupNameFromRequestHeader(req);
        String sourceName = ProcessorUtil.getSourceNameFromRequestHeader(req);
        String groupDN = ProcessorUtil.getGroupDnFromRequestHeader(req);
                
        SSOGroup ssoGroup = agent.getNewSSOGroup(groupName, sourceName, groupDN);
        
        // A null group stops processing with a 500 whose message names the app and the local host;
        // the actor is never called.
        if(ssoGroup==null){
            LOG.error("[IDSAgent]group is null!");
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "[IDSAgent]group is null! (app, idsCmd)=" 
                + agent.getAgentName() + ", addGroup. host=" + InetAddress.getLocalHost());
           return;
        }
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("SSOGroup :" +ssoGroup);
        }     
        
         boolean opResult = false;
         try {
             // Any Throwable from the actor, Errors included, is caught, logged with its stack
             // trace and answered with a 500 that carries its text.
             opResult =agent.getServletAppActorV2().addGroup(req, resp, ssoGroup);
        } catch (Throwable t) {
            LOG.error("[ActorErr]add group fail!", t);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "[ActorErr]addGroup() fail! err=" + t);
            return;
        }
         
        if (LOG.isDebugEnabled()) {
            LOG.debug("opResult :" +opResult);
        }     
        
        if (opResult) {
            resp.getOutputStream().print(agent.getAgentName() + idsCmd);
        }else if (resp.isCommitted()) {
            LOG.error("[ActorErr]addGroup() return false!");
        }else{
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "[ActorErr]addGroup() return false!");
        }
    }

    public String getIDSCmd() {
        return idsCmd;
    }
}
