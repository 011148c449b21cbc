/*
 * Servlet that answers authorization requests by dispatching on the "command" POST parameter. init
 * loads the actor class named by the "Actor" init parameter through reflection. It then builds a
 * table that maps four command codes to processors, all sharing that one actor. doPost looks up
 * the processor, passes it the raw "data" parameter and writes any non-empty result as UTF-8 XML.
 * If init could not create the actor, actor stays null and every POST returns an empty response.
 */
package com.calbedor.idm.client.servlet;

import com.calbedor.idm.client.actor.ActorException;
import com.calbedor.idm.client.authorization.IAuthorizationActor;
import com.calbedor.idm.client.authorization.processor.GetUGAProcessor;
import com.calbedor.idm.client.authorization.processor.GetURAProcessor;
import com.calbedor.idm.client.authorization.processor.IAuthorizationProcessor;
import com.calbedor.idm.client.authorization.processor.UpdUGAProcessor;
import com.calbedor.idm.client.authorization.processor.UpdURAProcessor;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AuthorizationServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger
			.getLogger(AuthorizationServiceServlet.class);

	private IAuthorizationActor actor;
	/**
	 * Raw map from command string to IAuthorizationProcessor; it stays null unless the actor was
	 * created.
	 */
	private Map processors;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String actorClassName = config.getInitParameter("Actor");
		if (StringHelper.isEmpty(actorClassName)) {
			logger
					.error("AuthorizationServiceServlet configure error,need init-param:Actor");
			// Leaves actor and processors both null; doPost tests actor first, so the null map is
			// never read.
			return;
		}
		Object objActor = null;
		try {
			// Needs a public no-argument constructor; any failure here, such as the class not
			// being found, is logged and leaves objActor null.
			objActor = Class.forName(actorClassName).newInstance();
		} catch (Exception e) {
			logger.error("create actor failed,Actor Class Name :"+actorClassName,e);
		}
		if(objActor != null){
			// If the loaded class does not implement IAuthorizationActor, this cast throws
			// ClassCastException out of init.
			actor = (IAuthorizationActor)objActor;
			processors = new HashMap();
			processors.put("112", new GetUGAProcessor(
					actor));
			processors.put("113", new GetURAProcessor(actor));
			processors.put("212", new UpdUGAProcessor(
					actor));
			processors.put("213", new UpdURAProcessor(actor));
			logger.info("Authorization Service started successfully!");
		}else{
			logger.error("Authorization Service started failed!");
		}
		
	}

	@SuppressWarnings("rawtypes")
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		if(actor==null)
			return;
		// Set before getWriter is called, so the writer uses UTF-8.
		resp.setContentType("text/xml; charset=UTF-8");
		String command = req.getParameter("command");
		if (logger.isDebugEnabled())
			logger.debug("command : " + command);
		Object objProcessor = processors.get(command);
		// A missing or unknown command is only logged, and the response is left with no body.
		if (objProcessor == null) {
			logger.error("unknown command:" + command);
			return;
		}

		IAuthorizationProcessor processor = (IAuthorizationProcessor) objProcessor;
		String data = req.getParameter("data");
		String result = null;
		try {
			// An ActorException is logged and leaves result null, so nothing is written; other
			// runtime exceptions go on to the container.
			result = processor.process(data);
		} catch (ActorException ae) {
			logger.error("process request failed,command=" + command
					+ ",data=" + data, ae);
		}
		// A null or empty result writes no body.
		if (!StringHelper.isEmpty(result)) {
			PrintWriter out = resp.getWriter();
			out.print(result);
		}
	}

}
