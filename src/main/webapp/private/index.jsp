<%@ page contentType="text/html; charset=UTF-8" %>
<%-- A page only signed-in users see (processUrl.prefix=/private/ when guests are let in). --%>
<html>
<head><title>demo: private</title></head>
<body>
<p id="user">Signed in as <%= session.getAttribute("loginUser") %></p>
<p><a href="../index.jsp">Home</a> <a href="../logout.jsp">Sign out</a></p>
</body>
</html>
