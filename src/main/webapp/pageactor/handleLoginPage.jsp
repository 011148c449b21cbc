<%@ page contentType="text/html; charset=UTF-8" import="com.calbedor.idm.client.actor.SSOUser,com.calbedor.idm.interact.agent.IAgent" %>
<%-- PagedServletAppActor's login page: the app signs in the user of request attribute "ssoUser". --%>
<%
	SSOUser ssoUser = (SSOUser) request.getAttribute("ssoUser");
	IAgent agent = (IAgent) application.getAttribute("IDSAgent");
	String flag = agent == null ? "loginUser" : agent.getProperty("pageActor.sessionLoginFlag", "loginUser");
	if (ssoUser != null) {
		session.setAttribute(flag, ssoUser.getUserName());
	}
%>
<%= ssoUser == null ? "" : ssoUser.getUserName() %>
