/*
 * Handles the delUser sync command. The userName header is Base64-decoded with the charset named
 * in the encoding header. The decoded name and the source name go into a Properties-backed
 * SSOUser, and the servlet actor's removeUser deletes that user. The success body (agent name
 * followed by "delUser") or a failure 500 is written only while the response is still uncommitted.
 * A throwable from the actor always gives a 500.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.util.Base64Util;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 处理deluser请求。
 */
public class DelUserProcessor extends AbstractIDSCmdProcessor {
    private  final static Logger LOG = Logger.getLogger(DelUserProcessor.class);  
    private final String idsCmd = "delUser";
    private IAgent agent;
    
    public DelUserProcessor(IAgent agent) {
        this.agent = agent;
    }
    
    public void process(HttpServletRequest req, HttpServletResponse resp) throws IOException {

        String userNameBase64 = req.getHeader("userName");
        String encoding = req.getHeader("encoding");
        // The same header is decoded three ways for the info log: with the header charset, with
        // UTF-8 and with GBK. This makes a charset mismatch visible there; only the header-charset
        // result is used.
        String userName = Base64Util.decode(userNameBase64, encoding);
        LOG.info("get del user http request, userNameBase64:" + userNameBase64
                + ", decode userName by headerEncoding:" + userName 
                + ", decode userName by UTF-8:" + Base64Util.decode(userNameBase64, "UTF-8")
                + ", decode username by GBK:" + Base64Util.decode(userNameBase64, "GBK"));
        String sourceName = ProcessorUtil.getSourceNameFromRequestHeader(req);
        
        Properties props = new Properties();
        try {
            // Properties extends Hashtable, so put throws NullPointerException for a null value.
            // The exception is caught and logged; if the name is null, sourceName is never put
            // either, and the SSOUser is built from whatever was stored.
            props.put("userName", userName);
            props.put("sourceName",sourceName);
        } catch (Exception e) {
             LOG.error("Put userName["+userName + "] and sourceName["+ sourceName+"] to properties fail! ", e);
        }
        SSOUser ssoUser = new SSOUser(props);
        
        boolean opResult = false;
        try {
        	// The user is passed to the actor as built, with no emptiness check.
        	opResult = agent.getServletAppActorV2().removeUser(req, resp, ssoUser);
        } catch (Throwable t) {
            LOG.error("[ActorErr]removeUser fail!", t);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "[ActorErr]removeUser() fail! err=" + t);
            return;
        }
        
        // Nothing is written if the actor already committed the response.
        if (!resp.isCommitted()) {
            if (opResult) {
                resp.getOutputStream().print(agent.getAgentName() + idsCmd);
            } else {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "[ActorErr]removeUser() return false!");
            }
        }
    }    
    
    public String getIDSCmd() {
        return idsCmd;
    }
}
