<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- The container's FORM login page (login-config form-login-page). Plain HTML: it may be shown
     before the Struts servlet has loaded its resources. --%>
<html>
<head><title>RCS - Login</title></head>
<body>
<h2>RCS - Recording Control Server</h2>
<form method="post" action="j_security_check">
<table>
  <tr><td><label for="j_username">User name</label></td><td><input type="text" id="j_username" name="j_username"/></td></tr>
  <tr><td><label for="j_password">Password</label></td><td><input type="password" id="j_password" name="j_password"/></td></tr>
  <tr><td></td><td><input type="submit" value="Log in"/></td></tr>
</table>
</form>
</body>
</html>
