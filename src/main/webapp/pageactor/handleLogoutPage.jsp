<%@ page contentType="text/html; charset=UTF-8" %>
<%-- PagedServletAppActor's logout page: the app ends its session. --%>
<%
	session.invalidate();
%>
logout
