<%@ page contentType="text/html; charset=UTF-8" import="com.calbedor.idm.util.Base64Util" %>
<%-- The service provider's auto-submit page (sso.basic.page.autoSubmit): posts the request the
     provider put on the request attributes to the identity server (targetURL, Base64). --%>
<%!
	static String attr(Object s) {
		return s == null ? "" : String.valueOf(s).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
	static final String[] FIELDS = { "request_type", "coAppName", "coSessionId", "RelayState", "queryString",
			"postParameters", "sp.simple.selfLoginPage.userName.vale", "sp.simple.selfLoginPage.password.value",
			"afterLoginOK.gotoUrl", "afterLoginFail.gotoUrl" };
%>
<html>
<head><title>demo</title></head>
<body onload="document.forms[0].submit()">
<form method="post" action="<%= attr(Base64Util.decode((String) request.getAttribute("targetURL"), "UTF-8")) %>">
<% for (String name : FIELDS) {
	Object value = request.getAttribute(name);
	if (value != null) { %>
<input type="hidden" name="<%= name %>" value="<%= attr(value) %>">
<%	}
} %>
<input type="submit" value="Continue">
</form>
</body>
</html>
