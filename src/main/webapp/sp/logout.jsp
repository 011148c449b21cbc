<%@ page contentType="text/html; charset=UTF-8" import="com.calbedor.idm.saml.sp.core.ServiceProviderFactory" %>
<%-- Signs out here and at the identity server (the service provider's doSSOLogout). --%>
<%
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
