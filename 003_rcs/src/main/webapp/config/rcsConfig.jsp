<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- /showRcsConfig.do: the RCS configuration, the RMs (request attribute rms) and the mirror RMs
     (request attribute mirrorRms) --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h2><bean:message key="rcsConfig.title"/></h2>

<table class="form">
  <tr><td><bean:message key="rcsConfig.operationalState"/></td>
      <td><logic:equal name="rcsConfigForm" property="currentState" value="0"><bean:message key="operationalState.offline"/></logic:equal>
          <logic:equal name="rcsConfigForm" property="currentState" value="1"><bean:message key="operationalState.online"/></logic:equal>
          <logic:equal name="rcsConfigForm" property="currentState" value="2"><bean:message key="operationalState.downForMaintenance"/></logic:equal></td></tr>
  <tr><td><bean:message key="rcsConfig.hostname"/></td><td><bean:write name="rcsConfigForm" property="value(hostname)" ignore="true"/></td></tr>
  <tr><td><bean:message key="rcsConfig.port"/></td><td><bean:write name="rcsConfigForm" property="value(port)" ignore="true"/></td></tr>
  <tr><td><bean:message key="rcsConfig.recordingMode"/></td><td><bean:write name="rcsConfigForm" property="value(recordingMode)" ignore="true"/></td></tr>
  <tr><td><bean:message key="rcsConfig.timeDisplayFormat"/></td><td><bean:write name="rcsConfigForm" property="value(timeDisplayFormat)" ignore="true"/></td></tr>
  <tr><td><bean:message key="rcsConfig.channelsPerPage"/></td><td><bean:write name="rcsConfigForm" property="value(channelsPerPage)" ignore="true"/></td></tr>
  <tr><td><bean:message key="rcsConfig.timezone"/></td><td><bean:write name="rcsConfigForm" property="value(APPLICATION_TIMEZONE_KEY)" ignore="true"/></td></tr>
  <tr><td><bean:message key="rcsConfig.autoCreateSpan"/></td><td><bean:write name="rcsConfigForm" property="value(EPG_AUTOCREATE_RECORDING_SPAN)" ignore="true"/></td></tr>
  <tr><td><bean:message key="maintenanceWindow.label"/></td>
      <td><bean:write name="rcsConfigForm" property="maintenanceWindow.startDate"/>
          <bean:write name="rcsConfigForm" property="maintenanceWindow.startTime"/>
          (<bean:write name="rcsConfigForm" property="maintenanceWindow.duration"/> <bean:message key="maintenanceWindow.minutes"/>,
          <bean:write name="rcsConfigForm" property="maintenanceWindow.timezoneId"/>)</td></tr>
</table>
<rcs:authorized role="ConfigurationManagement_Modify">
  <p><html:link action="/editRcs" paramId="currentState" paramName="rcsConfigForm" paramProperty="currentState"><bean:message key="button.edit"/></html:link></p>
</rcs:authorized>

<h3><bean:message key="rmConfig.list"/></h3>
<logic:present name="rms">
<display:table name="rms" id="rm" class="list">
  <display:column titleKey="rmConfig.rmId" property="rmId"/>
  <display:column titleKey="rmConfig.rmName">
    <html:link action="/editRM" paramId="rmId" paramName="rm" paramProperty="rmId"><bean:write name="rm" property="name"/></html:link>
  </display:column>
  <display:column titleKey="rmConfig.rmIP" property="ipAddress"/>
  <display:column titleKey="rmConfig.rmPort" property="port"/>
  <display:column titleKey="rmConfig.rmType" property="rmType"/>
  <display:column titleKey="rmConfig.operState">
    <logic:equal name="rm" property="operationalState" value="1"><bean:message key="operationalState.online"/></logic:equal>
    <logic:notEqual name="rm" property="operationalState" value="1"><bean:message key="operationalState.offline"/></logic:notEqual>
  </display:column>
  <display:column titleKey="rmConfig.reqState">
    <logic:equal name="rm" property="requestedState" value="1"><bean:message key="requestedState.online"/></logic:equal>
    <logic:notEqual name="rm" property="requestedState" value="1"><bean:message key="requestedState.offline"/></logic:notEqual>
  </display:column>
  <display:column titleKey="rmConfig.channels">
    <html:link action="/channelsConfig" paramId="rmId" paramName="rm" paramProperty="rmId"><bean:message key="rmConfig.channels"/></html:link>
  </display:column>
</display:table>
</logic:present>
<rcs:authorized role="ConfigurationManagement_Create">
  <logic:equal name="rcsConfigForm" property="disableAddRmButton" value="false">
    <p><html:link action="/addRM"><bean:message key="rmConfig.add"/></html:link></p>
  </logic:equal>
  <logic:equal name="rcsConfigForm" property="disableAddRmButton" value="true">
    <p><bean:message key="rmConfig.addDisabled"/></p>
  </logic:equal>
</rcs:authorized>

<logic:notEmpty name="mirrorRms">
<h3><bean:message key="rmConfig.mirrorList"/></h3>
<display:table name="mirrorRms" id="mirrorRm" class="list">
  <display:column titleKey="rmConfig.rmId" property="rmId"/>
  <display:column titleKey="rmConfig.rmName" property="name"/>
  <display:column titleKey="rmConfig.parentRm" property="parentRm.name"/>
  <display:column titleKey="rmConfig.rmIP" property="ipAddress"/>
  <display:column titleKey="rmConfig.rmPort" property="port"/>
  <display:column titleKey="rmConfig.operState">
    <logic:equal name="mirrorRm" property="operationalState" value="1"><bean:message key="operationalState.online"/></logic:equal>
    <logic:notEqual name="mirrorRm" property="operationalState" value="1"><bean:message key="operationalState.offline"/></logic:notEqual>
  </display:column>
  <display:column titleKey="rmConfig.reqState">
    <logic:equal name="mirrorRm" property="requestedState" value="1"><bean:message key="requestedState.online"/></logic:equal>
    <logic:notEqual name="mirrorRm" property="requestedState" value="1"><bean:message key="requestedState.offline"/></logic:notEqual>
  </display:column>
</display:table>
</logic:notEmpty>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
