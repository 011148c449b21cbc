<%@ page contentType="text/html; charset=UTF-8" import="com.calbedor.idm.util.*" %>
<%-- The login proxy servlet forwards here when the identity server sent a message with a good login; then the browser goes on. --%>
<%
	String target = (String) request.getAttribute("actualRedirectURL");
	String msg = Base64Util.decode(UrlUtil.decode(String.valueOf(request.getAttribute("loginResultMsg"))), "utf-8");
%>
<html>
<head><title>demo: signed in</title></head>
<body>
<p><%= String.valueOf(msg).replace("<", "&lt;") %></p>
<p><a href="<%= target %>">Continue</a></p>
</body>
</html>
