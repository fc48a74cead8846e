<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- Target of the global exception handler of struts-config: shows the error it saved --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h2><bean:message key="error.title"/></h2>
<p><html:link action="/home"><bean:message key="menu.home"/></html:link></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
