<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- /recordingRulesList.do: the recording rules of the user's RMs, paged by the action (table
     recordingRulesTable); the rules chosen are deleted by /deleteRecordingRules.do. --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h2><bean:message key="recordingRules.title"/></h2>
<rcs:authorized role="RecordingManagement_Create">
  <p><html:link action="/preCreateRecordingRule"><bean:message key="recordingRules.create"/></html:link></p>
</rcs:authorized>
<html:form action="/deleteRecordingRules" onsubmit="return confirm('Delete the recording rules chosen?');">
<logic:present name="recordingRulesList">
<display:table name="recordingRulesList" id="recordingRulesTable" requestURI="recordingRulesList.do" class="list">
  <display:column title="">
    <logic:equal name="recordingRulesTable" property="hasAccess" value="true">
      <html:multibox property="selectedIds"><bean:write name="recordingRulesTable" property="rule.ruleId"/></html:multibox>
    </logic:equal>
  </display:column>
  <display:column titleKey="rule.name" sortable="true" sortProperty="name">
    <html:link action="/getRecordingRule" paramId="ruleId" paramName="recordingRulesTable" paramProperty="rule.ruleId"><bean:write name="recordingRulesTable" property="rule.name"/></html:link>
  </display:column>
  <display:column titleKey="rule.state" sortable="true" sortProperty="state">
    <logic:equal name="recordingRulesTable" property="rule.state" value="1"><bean:message key="common.state.active"/></logic:equal>
    <logic:notEqual name="recordingRulesTable" property="rule.state" value="1"><bean:message key="common.state.inActive"/></logic:notEqual>
  </display:column>
  <display:column titleKey="rule.autoApprove">
    <logic:equal name="recordingRulesTable" property="rule.autoApprove" value="true"><bean:message key="global.yes"/></logic:equal>
    <logic:notEqual name="recordingRulesTable" property="rule.autoApprove" value="true"><bean:message key="global.no"/></logic:notEqual>
  </display:column>
</display:table>
</logic:present>
<logic:equal name="recordingRulesForm" property="hasDeleteOption" value="true">
  <rcs:authorized role="RecordingManagement_Modify">
    <html:submit><bean:message key="button.delete"/></html:submit>
  </rcs:authorized>
</logic:equal>
</html:form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
