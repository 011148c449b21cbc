<%@ page contentType="text/html; charset=UTF-8" import="com.calbedor.idm.saml.sp.core.ServiceProviderFactory" %>
<%-- Signs out here and at the identity server (the service provider's doSSOLogout); with
     type=redirect the provider then sends the browser to afterLogoutOK.gotoUrl (or the app's root). --%>
<%
	if ("redirect".equals(request.getParameter("type"))) {
		request.setAttribute("request_type", "SimpleSSOLogoutRedirectRequest");
	}
	ServiceProviderFactory.getInstance().doSSOLogout(request, response);
	if (response.isCommitted()) {
		return;
	}
%>
<html>
<head><title>demo</title></head>
<body>
<p id="user">Signed out</p>
</body>
</html>
