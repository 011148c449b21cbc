<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.calbedor.idm.interact.agent.*,com.calbedor.idm.interact.agent.validator.*" %>
<%-- Shown by the filter when the agent did not start: what is wrong in trsids-agent.properties. --%>
<%
	IAgent agent = (IAgent) application.getAttribute("IDSAgent");
	IAgentPropertiesValidator v = agent == null ? null : agent.getPropertiesValidator();
	List items = v == null ? null : v.listAllErrorItem();
%>
<html>
<head><title>sign-on agent settings</title></head>
<body>
<h1>Sign-on agent settings</h1>
<% if (agent == null) { %>
<p>The agent is not loaded.</p>
<% } else if (items == null || items.isEmpty()) { %>
<p>No errors in trsids-agent.properties. <%= agent.isStarted() ? "The agent is running." : "The agent did not start: see the log." %></p>
<% } else { %>
<table border="1">
<tr><th>key</th><th>value</th><th>error</th></tr>
<% for (Iterator it = items.iterator(); it.hasNext();) { AgentConfigItem item = (AgentConfigItem) it.next(); %>
<tr><td><%= item.getName() %></td><td><%= item.getValue() %></td><td><%= item.getErrorMessage() %></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
