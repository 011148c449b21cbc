/*
 * Handles the enableUser sync command in the same shape as disableUser. The userName header is
 * Base64-decoded with the one-argument decode, and an empty result ends in a 500 naming the app
 * and host. The name and the source name from ProcessorUtil then go into a Properties-backed
 * SSOUser. The actor's enableUser runs only while the response is uncommitted. Success writes the
 * agent name followed by "enableUser"; a throwable or a false result gives a 500.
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
 *  处理enableuser请求。
 */
public class EnableUserProcessor extends AbstractIDSCmdProcessor {
    private  final static Logger LOG = Logger.getLogger(UpdateUserProcessor.class);  
    private final String idsCmd = "enableUser";
    private IAgent agent;
    
    public EnableUserProcessor(IAgent agent) {
        this.agent = agent;
    }
    
    public void process(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String userNameBase64= req.getHeader("userName");
        // The encoding header is not passed here, so decoding follows Base64Util's single-argument
        // form.
        String userName = Base64Util.decode(userNameBase64);        
        if (LOG.isDebugEnabled()) {
            LOG.debug("EnableUserProcessor userNameBase64:" +userNameBase64+" ,userName:"+userName);
        }  
        // A decoded name that StringHelper.isEmpty rejects stops processing before the source name
        // is even read.
        if(StringHelper.isEmpty(userName)){
            LOG.error("process enableUser request error, userName is null"); 
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "process enableUser request error, userName is null! (app, idsCmd)=" 
                + agent.getAgentName() + ",enableUser. host =" + InetAddress.getLocalHost());
            if (!resp.isCommitted()) {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
                	"[AgentError]userName in http header is null, return false!");
            }
            return;
        }      
               
        String sourceName = ProcessorUtil.getSourceNameFromRequestHeader(req);
        Properties props = new Properties();
        try {
            // Properties.put throws NullPointerException on a null value; a null sourceName is
            // caught and logged, and the SSOUser is built without it.
            props.put("userName", userName);
            props.put("sourceName",sourceName);
        } catch (Exception e) {
            LOG.error("Put userName["+userName + "] and sourceName["+ sourceName +"] to properties fail! ", e);
        }
        SSOUser ssoUser = new SSOUser(props);    
        
        // The actor is called only while the response is uncommitted; otherwise the request ends
        // with whatever was already written.
        if (false ==resp.isCommitted()) {
            boolean opResult = false;
            try{
                opResult = agent.getServletAppActorV2().enableUser(req, resp, ssoUser);
            }catch(Throwable t){
                LOG.error("[ActorErr]enableUser fail!", t);
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "[ActorErr]enableUser() fail! err=" + t);
                return;
            }
            
            // The commit state is not checked again after the actor returns, so a false result
            // always goes to sendError.
            if (opResult) {
                resp.getOutputStream().print(agent.getAgentName() + idsCmd);
            }else{
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "[ActorErr]enableUser() return false!");
            }
        }
    }
    
    public String getIDSCmd() {
        return idsCmd;
    }
}
