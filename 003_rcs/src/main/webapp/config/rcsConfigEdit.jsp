<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- /editRcs.do, and /rcsConfig.do when the save fails: the RCS configuration settings, held in
     the form's map by setting key, saved by /rcsConfig.do. --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h2><bean:message key="rcsConfig.editTitle"/></h2>
<logic:equal name="rcsConfigForm" property="operationalStateChanged" value="true">
  <p class="errors"><bean:message key="rcsConfiguration.operationalStateChanged"/></p>
</logic:equal>
<html:form action="/rcsConfig">
<html:hidden property="currentState"/>
<table class="form">
  <tr><td><bean:message key="rcsConfig.operationalState"/></td>
      <td><html:select property="value(rcsOperationalState)"><% keyedOptions = "rcsOperationalState"; %><%@ include file="/WEB-INF/jspf/keyedOptions.jspf" %></html:select></td></tr>
  <tr><td><bean:message key="rcsConfig.hostname"/></td><td><html:text property="value(hostname)"/></td></tr>
  <tr><td><bean:message key="rcsConfig.port"/></td><td><html:text property="value(port)" size="6"/></td></tr>
  <tr><td><bean:message key="rcsConfig.timeDisplayFormat"/></td>
      <td><html:select property="value(timeDisplayFormat)"><html:option value="12">12</html:option><html:option value="24">24</html:option></html:select></td></tr>
  <tr><td><bean:message key="rcsConfig.channelsPerPage"/></td><td><html:text property="value(channelsPerPage)" size="4"/></td></tr>
  <tr><td><bean:message key="rcsConfig.timezone"/></td><td><html:text property="value(APPLICATION_TIMEZONE_KEY)"/></td></tr>
  <tr><td><bean:message key="rcsConfig.autoCreateSpan"/></td><td><html:text property="value(EPG_AUTOCREATE_RECORDING_SPAN)" size="8"/></td></tr>
  <tr><th colspan="2"><bean:message key="rcsConfig.defaults"/></th></tr>
  <%@ include file="/WEB-INF/jspf/playbackWindows.jspf" %>
  <%@ include file="/WEB-INF/jspf/metadata.jspf" %>
  <tr><td><bean:message key="metadata.category"/></td>
      <td><logic:present name="Category" scope="application"><html:select property="categories" multiple="true" size="5"><html:optionsCollection name="Category" value="value" label="label" filter="false"/></html:select></logic:present></td></tr>
  <tr><th colspan="2"><bean:message key="maintenanceWindow.label"/></th></tr>
  <tr><td><bean:message key="maintenanceWindow.startDate"/></td><td><html:text property="maintenanceWindow.startDate" size="10"/> <bean:message key="global.dateFormat"/></td></tr>
  <tr><td><bean:message key="maintenanceWindow.startTime"/></td><td><html:text property="maintenanceWindow.startTime" size="8"/> <bean:message key="global.timeFormat"/></td></tr>
  <tr><td><bean:message key="maintenanceWindow.duration"/></td><td><html:text property="maintenanceWindow.duration" size="5"/> <bean:message key="maintenanceWindow.minutes"/>
      (<bean:write name="rcsConfigForm" property="maintenanceWindow.timezoneId"/>)<html:hidden property="maintenanceWindow.timezoneId"/></td></tr>
</table>
<html:submit><bean:message key="button.save"/></html:submit>
<html:link action="/showRcsConfig"><bean:message key="button.cancel"/></html:link>
</html:form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
