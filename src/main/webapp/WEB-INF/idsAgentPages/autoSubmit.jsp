<%@ page contentType="text/html; charset=UTF-8" import="com.calbedor.idm.client.servlet.LoginProxyServlet,com.calbedor.idm.util.*" %>
<%-- Posts saved form values (postParameters, "a=1&b=2") or the login fields on to targetUrl. --%>
<%!
	static String attr(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
	static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
%>
<%
	String target = (String) request.getAttribute("targetUrl");
	String post = (String) request.getAttribute("postParameters");
	String message = (String) request.getAttribute("message");
	String userField = (String) request.getAttribute("selfLoginPageUserNameField");
	String pwdField = (String) request.getAttribute("selfLoginPagePasswordField");
%>
<html>
<head><title>demo</title></head>
<body<%= message == null ? " onload=\"document.forms[0].submit()\"" : "" %>>
<% if (message != null) { %><p><%= message %></p><% } %>
<form method="post" action="<%= attr(target) %>">
<input type="hidden" name="isFromIDSAutoSubmitPage" value="true">
<% if (post != null && post.length() > 0) {
	for (String pair : post.split("&")) {
		int eq = pair.indexOf('=');
		if (eq > 0) { %>
<input type="hidden" name="<%= attr(decode(pair.substring(0, eq))) %>" value="<%= attr(decode(pair.substring(eq + 1))) %>">
<%		}
	}
} %>
<% if (userField != null) {
	// the login proxy's second pass (a GET back from the server with its session id) holds them in its cookie
	String info = request.getParameter("com.calbedor.idm.gSessionId") == null ? null
			: UrlUtil.decode(new CookieHelper(request, response).getValue(LoginProxyServlet.CK_LOGIN_INFO), "UTF-8"); %>
<input type="hidden" name="<%= attr(userField) %>" value="<%= attr(info == null ? request.getParameter(userField) : LoginEncoder.decodeUser(info)) %>">
<input type="hidden" name="<%= attr(pwdField) %>" value="<%= attr(info == null ? request.getParameter(pwdField) : LoginEncoder.decodePwd(info)) %>">
<% } %>
<input type="submit" value="Continue">
</form>
</body>
</html>
