<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The login proxy servlet forwards here when a login through the app's own form fails. --%>
<%
	Object info = request.getAttribute("ids.ssoLogin.failInfo");
	Object code = request.getAttribute("ids.ssoLogin.failInfoCode");
	Object back = request.getAttribute("ids.ssoLogin.referURL");
%>
<html>
<head><title>demo: sign-in failed</title></head>
<body>
<h1>Sign-in failed</h1>
<p id="failInfo"><%= String.valueOf(info).replace("<", "&lt;") %><%= code == null ? "" : " (" + code + ")" %></p>
<p><a href="<%= back == null || "".equals(back) ? request.getContextPath() + "/signin.jsp" : back %>">Try again</a></p>
</body>
</html>
