<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The logout URI (logout.uri): the filter signs out here and goes on to the identity server; this page shows only when that fails. --%>
<html>
<head><title>demo: sign out</title></head>
<body>
<p>Not signed out. <a href="index.jsp">Home</a></p>
</body>
</html>
