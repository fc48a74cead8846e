<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- The container's FORM login error page (login-config form-error-page). --%>
<html>
<head><title>RCS - Login failed</title></head>
<body>
<h2>RCS - Recording Control Server</h2>
<p>The user name or password is not valid.</p>
<p><a href="<%= request.getContextPath() %>/home.do">Try again</a></p>
</body>
</html>
