<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The app's own login form; the filter hands the login action (loginAction.uri) to the login proxy servlet. --%>
<html>
<head><title>demo: sign in</title></head>
<body>
<form method="post" action="login">
<p>User name <input name="userName"></p>
<p>Password <input type="password" name="password"></p>
<p><input type="submit" value="Sign in"></p>
</form>
</body>
</html>
