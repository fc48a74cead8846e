<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- /addRM.do, /editRM.do and the RM saving mappings: an RM, new or existing, and for an
     existing primary RM its mirror RMs (rmCluster). --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<bean:define id="rmForm" name="rmConfigForm" type="com.sysavio.tstv.rcs.form.RMConfigForm"/>
<% boolean existingRm = rmForm.getRmId() != null && rmForm.getRmId().longValue() > 0; %>
<h2><bean:message key="rmConfig.title"/></h2>
<html:form action='<%= existingRm ? "/updateRM" : "/saveRM" %>'>
<% if (existingRm) { %><html:hidden property="rmId"/><% } else { %><input type="hidden" name="rmId" value="0"/><% } %>
<html:hidden property="operState"/>
<table class="form">
  <% if (existingRm) { %>
  <tr><td><bean:message key="rmConfig.rmId"/></td><td><bean:write name="rmConfigForm" property="rmId"/></td></tr>
  <tr><td><bean:message key="rmConfig.version"/></td><td><bean:write name="rmConfigForm" property="version" ignore="true"/></td></tr>
  <tr><td><bean:message key="rmConfig.operState"/></td>
      <td><logic:equal name="rmConfigForm" property="operState" value="1"><bean:message key="operationalState.online"/></logic:equal>
          <logic:notEqual name="rmConfigForm" property="operState" value="1"><bean:message key="operationalState.offline"/></logic:notEqual></td></tr>
  <% } %>
  <tr><td><bean:message key="rmConfig.rmName"/></td><td><html:text property="rmName"/></td></tr>
  <tr><td><bean:message key="rmConfig.rmIP"/></td><td><html:text property="rmIP"/></td></tr>
  <tr><td><bean:message key="rmConfig.rmPort"/></td><td><html:text property="rmPort" size="6"/></td></tr>
  <tr><td><bean:message key="rmConfig.headend"/></td>
      <td><logic:present name="headendOptionList" scope="application"><html:select property="headendId"><html:option value=""/><html:optionsCollection name="headendOptionList" value="value" label="label"/></html:select></logic:present>
          <logic:notPresent name="headendOptionList" scope="application"><html:text property="headendId"/></logic:notPresent></td></tr>
  <tr><td><bean:message key="rmConfig.reqState"/></td>
      <td><html:select property="reqState"><% keyedOptions = "requestedState"; %><%@ include file="/WEB-INF/jspf/keyedOptions.jspf" %></html:select></td></tr>
  <tr><td><bean:message key="rmConfig.rmType"/></td>
      <td><html:select property="rmType"><% keyedOptions = "rmType"; %><%@ include file="/WEB-INF/jspf/keyedOptions.jspf" %><%
            // keep a stored type that the list does not offer, so that saving does not change it
            String rmType = rmForm.getRmType();
            java.util.List rmTypes = (java.util.List) application.getAttribute("rmType");
            if (rmType != null && rmType.length() > 0 && (rmTypes == null
                    || !rmTypes.contains(com.sysavio.tstv.rcs.util.OptionItem.getOptionItemWithValue(rmType, rmType)))) { %><html:option value="<%= rmType %>"><%= rmType %></html:option><% } %></html:select></td></tr>
  <tr><td><bean:message key="rmConfig.backOfficeIP"/></td><td><html:text property="backOfficeIP"/></td></tr>
  <tr><td><bean:message key="rmConfig.backOfficePort"/></td><td><html:text property="backOfficePort" size="6"/></td></tr>
  <tr><td><bean:message key="rmConfig.exportAttempts"/></td><td><html:text property="exportAttempts" size="4"/></td></tr>
  <tr><td><bean:message key="rmConfig.exportAttemptsInterval"/></td><td><html:text property="exportAttemptsInterval" size="6"/></td></tr>
  <tr><td><bean:message key="rmConfig.packageUrl"/></td><td><html:text property="packageUrl" size="40"/></td></tr>
  <tr><td><bean:message key="rmConfig.preprovisioningInterval"/></td><td><html:text property="preprovisioningInterval" size="6"/></td></tr>
  <tr><td><bean:message key="rmConfig.startBlackout"/></td><td><html:text property="startBlackout" size="6"/></td></tr>
  <tr><td><bean:message key="rmConfig.stopBlackout"/></td><td><html:text property="stopBlackout" size="6"/></td></tr>
  <tr><td><bean:message key="rmConfig.stopSupported"/></td><td><html:checkbox property="stopSupported"/></td></tr>
  <tr><th colspan="2"><bean:message key="maintenanceWindow.label"/></th></tr>
  <tr><td><bean:message key="maintenanceWindow.startDate"/></td><td><html:text property="maintenanceWindow.startDate" size="10"/> <bean:message key="global.dateFormat"/></td></tr>
  <tr><td><bean:message key="maintenanceWindow.startTime"/></td><td><html:text property="maintenanceWindow.startTime" size="8"/> <bean:message key="global.timeFormat"/></td></tr>
  <tr><td><bean:message key="maintenanceWindow.duration"/></td><td><html:text property="maintenanceWindow.duration" size="5"/> <bean:message key="maintenanceWindow.minutes"/>
      (<bean:write name="rmConfigForm" property="maintenanceWindow.timezoneId"/>)</td></tr>
  <logic:equal name="rmConfigForm" property="forceReset" value="true">
  <tr><td><bean:message key="rmConfig.forceReset"/></td><td><html:checkbox property="forceReset"/></td></tr>
  </logic:equal>
  <logic:equal name="rmConfigForm" property="forceDelete" value="true">
  <tr><td><bean:message key="rmConfig.forceDelete"/></td><td><html:checkbox property="forceDelete"/></td></tr>
  </logic:equal>
</table>
<% if (existingRm) { %>
  <rcs:authorized role="ConfigurationManagement_Modify">
    <html:submit><bean:message key="button.save"/></html:submit>
    <html:submit onclick="this.form.action='deleteRM.do'; return confirm('Delete this RM?');"><bean:message key="button.delete"/></html:submit>
  </rcs:authorized>
<% } else { %>
  <rcs:authorized role="ConfigurationManagement_Create">
    <html:submit><bean:message key="button.save"/></html:submit>
  </rcs:authorized>
<% } %>
<html:link action="/showRcsConfig"><bean:message key="button.back"/></html:link>
<% if (existingRm) { %>
  | <html:link action="/channelsConfig" paramId="rmId" paramName="rmConfigForm" paramProperty="rmId"><bean:message key="rmConfig.channels"/></html:link>
<% } %>
</html:form>

<% if (existingRm) { %>
<h3><bean:message key="rmConfig.mirrorList"/></h3>
<logic:iterate id="mirror" name="rmConfigForm" property="rmCluster" type="com.sysavio.tstv.rcs.dto.RmCluster">
<html:form action="/updateMirrorRM">
  <%@ include file="/WEB-INF/jspf/rmHiddenFields.jspf" %>
  <html:hidden property="rmNodeId" value="<%= String.valueOf(mirror.getMirrorRmId()) %>"/>
  <html:hidden property="rmNodeOperState" value="<%= String.valueOf(mirror.getMirrorRmOperState()) %>"/>
  <table class="list">
    <tr><th><bean:message key="rmConfig.rmId"/></th><th><bean:message key="rmConfig.rmName"/></th>
        <th><bean:message key="rmConfig.rmIP"/></th><th><bean:message key="rmConfig.rmPort"/></th>
        <th><bean:message key="rmConfig.reqState"/></th><th><bean:message key="rmConfig.operState"/></th>
        <th><bean:message key="rmConfig.version"/></th><th></th></tr>
    <tr>
      <td><bean:write name="mirror" property="mirrorRmId"/></td>
      <td><html:text property="rmNodeName" value="<%= mirror.getMirrorRmName() %>"/></td>
      <td><html:text property="rmNodeIP" value="<%= mirror.getMirrorRmIP() %>"/></td>
      <td><html:text property="rmNodePort" size="6" value="<%= mirror.getMirrorRmPort() %>"/></td>
      <td><select name="rmNodeReqState">
            <option value="0"<%= mirror.getMirrorRmReqState() == 0 ? " selected=\"selected\"" : "" %>><bean:message key="requestedState.offline"/></option>
            <option value="1"<%= mirror.getMirrorRmReqState() == 1 ? " selected=\"selected\"" : "" %>><bean:message key="requestedState.online"/></option>
          </select></td>
      <td><% if (mirror.getMirrorRmOperState() == 1) { %><bean:message key="operationalState.online"/><% } else { %><bean:message key="operationalState.offline"/><% } %></td>
      <td><bean:write name="mirror" property="mirrorRmVersion" ignore="true"/></td>
      <td><rcs:authorized role="ConfigurationManagement_Modify"><html:submit><bean:message key="button.save"/></html:submit></rcs:authorized></td>
    </tr>
  </table>
</html:form>
<rcs:authorized role="ConfigurationManagement_Modify">
<html:form action="/deleteMirrorRM" onsubmit="return confirm('Delete this mirror RM?');">
  <html:hidden property="rmId" value="<%= String.valueOf(mirror.getMirrorRmId()) %>"/>
  <bean:message key="rmConfig.forceDelete"/> <input type="checkbox" name="forceDelete" value="true"/>
  <html:submit><bean:message key="button.delete"/></html:submit>
</html:form>
</rcs:authorized>
</logic:iterate>
<logic:notPresent name="rmConfigForm" property="rmModel.parentRm">
<rcs:authorized role="ConfigurationManagement_Create">
<h3><bean:message key="rmConfig.addMirror"/></h3>
<html:form action="/saveMirrorRM">
  <%@ include file="/WEB-INF/jspf/rmHiddenFields.jspf" %>
  <table class="form">
    <tr><td><bean:message key="rmConfig.rmName"/></td><td><html:text property="rmNodeName"/></td></tr>
    <tr><td><bean:message key="rmConfig.rmIP"/></td><td><html:text property="rmNodeIP"/></td></tr>
    <tr><td><bean:message key="rmConfig.rmPort"/></td><td><html:text property="rmNodePort" size="6"/></td></tr>
    <tr><td><bean:message key="rmConfig.reqState"/></td>
        <td><html:select property="rmNodeReqState"><% keyedOptions = "requestedState"; %><%@ include file="/WEB-INF/jspf/keyedOptions.jspf" %></html:select></td></tr>
  </table>
  <html:submit><bean:message key="button.add"/></html:submit>
</html:form>
</rcs:authorized>
</logic:notPresent>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
