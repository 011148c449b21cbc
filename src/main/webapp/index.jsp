<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The demo app's home page; DemoAppActor keeps the signed-in user in the session as "loginUser". --%>
<%
	Object user = session.getAttribute("loginUser");
	boolean guest = session.getAttribute("com.calbedor.ids.guest") != null;
%>
<html>
<head><title>demo</title></head>
<body>
<h1>demo</h1>
<% if (user != null) { %>
<p id="user">Signed in as <%= user %></p>
<p><a href="logout.jsp">Sign out</a></p>
<% } else { %>
<p id="user"><%= guest ? "Guest" : "Not signed in" %></p>
<p><a href="private/index.jsp">Sign in with the identity server</a> or <a href="signin.jsp">sign in here</a></p>
<% } %>
</body>
</html>
