<%@ page contentType="text/html; charset=UTF-8" import="com.calbedor.idm.saml.common.IDSUser, com.calbedor.idm.saml.sp.core.ServiceProviderFactory" %>
<%-- The app's own login form under the service provider: posted here (loginAction.uri), the name
     and password go to the identity server (sp.simple.sso.bindings.type: httpPost from this server,
     redirect through the auto-submit page); the server's token comes back here. --%>
<%
	IDSUser user = null;
	String failure = null;
	if ("POST".equals(request.getMethod()) || request.getParameter("com.calbedor.idm.token") != null) {
		try {
			user = ServiceProviderFactory.getInstance().doSSOLogin(request, response);
		} catch (Exception e) {
			failure = e.getMessage();
		}
		if (response.isCommitted()) {
			return;
		}
	}
%>
<html>
<head><title>demo</title></head>
<body>
<% if (user != null) { %>
<p id="user">Signed in as <%= user.getUserName() %> (app: <%= session.getAttribute("loginUser") %>)</p>
<% } else { %>
<% if (failure != null) { %><p id="user">Sign-in failed: <%= failure.replace("<", "&lt;") %></p><% } %>
<form method="post" action="login.jsp">
<p>User name <input name="userName"></p>
<p>Password <input type="password" name="password"></p>
<p><input type="submit" value="Sign in"></p>
</form>
<% } %>
</body>
</html>
