<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h2><bean:message key="about.title"/></h2>
<table class="form">
  <tr><td><bean:message key="about.rcsVersion"/></td><td><bean:write name="rcsversion" scope="application" ignore="true"/></td></tr>
  <tr><td><bean:message key="about.dbVersion"/></td><td><bean:write name="version" scope="application" ignore="true"/></td></tr>
</table>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
