/*
 * Handles the disableUser sync command. The userName header is Base64-decoded with the
 * one-argument decode, so the encoding header is not consulted. An empty name ends in a 500 naming
 * the app and host. Otherwise the name and source name go into a Properties-backed SSOUser. The
 * actor's disableUser runs only if the response is still uncommitted. Success writes the agent
 * name followed by "disableUser"; a throwable or a false result from the actor gives a 500.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 *  处理disableuser请求。
 */
public class DisableUserProcessor extends AbstractIDSCmdProcessor {
    private  final static Logger LOG = Logger.getLogger(UpdateUserProcessor.class);  
    private final String idsCmd = "disableUser";
    private IAgent agent;
    
    public DisableUserProcessor(IAgent agent) {
        this.agent = agent;
    }
    
    public void process(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String userNameBase64= req.getHeader("userName");
        String userName = Base64Util.decode(userNameBase64);   
        if (LOG.isDebugEnabled()) {
            LOG.debug("DisableUserProcessor userNameBase64:" +userNameBase64+" ,userName:"+userName);
        }  
        // StringHelper.isEmpty decides whether the decoded name can be used; an empty name never
        // reaches the actor.
        if(StringHelper.isEmpty(userName)){
            LOG.error("process disable request error, userNameBase64:" + userNameBase64
                + ", userName:" + userName);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "process disable request error, userName is null! (app, idsCmd)=" + agent.getAgentName()
                + ",disableUser. host =" + InetAddress.getLocalHost());
            if (!resp.isCommitted()) {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
                	"[AgentError]userName in http header is null, return false!");
            }
            return;
        }
        String sourceName = ProcessorUtil.getSourceNameFromRequestHeader(req);
        Properties props = new Properties();
        try {
            // Properties.put throws NullPointerException for a null value. A null sourceName is
            // therefore caught and logged, and that key is left out of the user.
            props.put("userName", userName);
            props.put("sourceName",sourceName);
        } catch (Exception e) {
            LOG.error("Put userName["+userName + "] and sourceName["+ sourceName+"] to properties fail! ", e);
        }
        SSOUser ssoUser = new SSOUser(props);    
        // If something has already committed the response, the actor is skipped and the method
        // returns with no further output.
        if (false ==resp.isCommitted()) {
            boolean opResult = false;
            try{
                // Any Throwable from the actor, Errors included, is logged and answered with a 500
                // carrying its text, and the method returns before the result is read.
                opResult =agent.getServletAppActorV2().disableUser(req, resp, ssoUser);
            }catch(Throwable t){
                LOG.error("[ActorErr]disableUser fail!", t);
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "[ActorErr]disableUser() fail! err=" + t);
                return;
            }
            
            // The result is written without checking the commit state again, so an actor that
            // commits the response and returns false leaves sendError facing a committed response.
            if (opResult) {
                resp.getOutputStream().print(agent.getAgentName() + idsCmd);
            }else{
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "[ActorErr]disableUser() return false!");
            }
        }
    }
    
    public String getIDSCmd() {
        return idsCmd;
    }
}
