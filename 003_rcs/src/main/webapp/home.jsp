<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h2><bean:message key="home.title"/></h2>
<p><bean:message key="home.text"/></p>
<ul>
  <rcs:authorized role="RecordingManagement_View,RecordingManagement_Create,RecordingManagement_Modify">
    <li><html:link action="/programGuide"><bean:message key="menu.programGuide"/></html:link></li>
    <li><html:link action="/recordingRulesList"><bean:message key="menu.recordingRules"/></html:link></li>
  </rcs:authorized>
  <rcs:authorized role="RightsManagement_View,RightsManagement_Create,RightsManagement_Modify">
    <li><html:link action="/rightsList"><bean:message key="menu.rights"/></html:link></li>
  </rcs:authorized>
  <rcs:authorized role="ConfigurationManagement_View,ConfigurationManagement_Create,ConfigurationManagement_Modify">
    <li><html:link action="/showRcsConfig"><bean:message key="menu.configuration"/></html:link></li>
  </rcs:authorized>
</ul>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
