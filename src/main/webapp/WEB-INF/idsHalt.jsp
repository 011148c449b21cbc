<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Shown by the filter when the identity server cannot be asked. --%>
<html>
<head><title>demo: identity server unavailable</title></head>
<body>
<h1>The identity server cannot be reached</h1>
<p>Please try again later.</p>
<p><%= String.valueOf(request.getAttribute("com.calbedor.ids.agent.exception")).replace("<", "&lt;") %></p>
</body>
</html>
