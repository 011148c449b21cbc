/*
 * Handles the addUser sync command. ProcessorUtil reads the user and source names from headers,
 * the agent builds an SSOUser, and the servlet actor's addUser is called. The success body (agent
 * name followed by "addUser") or a failure 500 is written only while the response is uncommitted.
 * If the actor already committed the response, it is left exactly as the actor wrote it, and
 * nothing is logged.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.interact.agent.IAgent;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 *  处理adduser请求。
 */
public class AddUserProcessor extends AbstractIDSCmdProcessor {
    private  final static Logger LOG = Logger.getLogger(AddUserProcessor.class);  
    private final String idsCmd = "addUser";
    private IAgent agent;
    
    public AddUserProcessor(IAgent agent) {
        this.agent = agent;
    }
    
    public void process(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    	String userName =ProcessorUtil.getUserNameFromRequestHeader(req);
    	String sourceName = ProcessorUtil.getSourceNameFromRequestHeader(req);
  
        SSOUser ssoUser = agent.getNewSSOUser(userName, sourceName);
        // A null user is answered with a 500 naming the app and the local host before the actor is
        // called.
        if(ssoUser==null){
            LOG.error("[IDSAgent]user is null!");
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "[IDSAgent]user is null! (app, idsCmd)=" 
                + agent.getAgentName() + ", addUser. host=" + InetAddress.getLocalHost());
           return;
        }
        
         boolean opResult = false;
        try{
            opResult = agent.getServletAppActorV2().addUser(req, resp, ssoUser);
        }catch(Throwable t ){
            LOG.error("[ActorErr]addUser fail! (app, idsCmd)=" 
            		+ agent.getAgentName() + ", addUser", t);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "[ActorErr]addUser() fail! (app, idsCmd)=" 
                + agent.getAgentName() + ", err=" + t.getClass());
            return;
        }
        
        // Checking the commit state first keeps the success body and sendError away from a
        // response the actor has already finished.
        if( false == resp.isCommitted()) {
            if (opResult) {
                resp.getOutputStream().print(agent.getAgentName() + idsCmd);
            } else {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "[ActorErr]addUser() return false!");
            }
        }
    }
    
    public String getIDSCmd() {
        return idsCmd;
    }
}
