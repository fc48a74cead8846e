<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- Shown by the operational state filter when RCS is offline and the user may not configure it --%>
<html>
<head><title><bean:message key="rcs.title"/></title></head>
<body>
<h2><bean:message key="notAuthorized.title"/></h2>
<p><bean:message key="notAuthorized.text"/></p>
<p><html:link action="/logout"><bean:message key="menu.logout"/></html:link></p>
</body>
</html>
