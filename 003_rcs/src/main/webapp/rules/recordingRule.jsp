<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- /preCreateRecordingRule.do, /getRecordingRule.do and the saving mappings when the save fails:
     a recording rule, new (saved by /createRecordingRule.do) or existing (saved by
     /updateRecordingRule.do). --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<bean:define id="rulesForm" name="recordingRulesForm" type="com.sysavio.tstv.rcs.form.RecordingRulesForm"/>
<% boolean existingRule = rulesForm.getRuleId() > 0; %>
<h2><bean:message key="recordingRules.ruleTitle"/></h2>
<html:form action='<%= existingRule ? "/updateRecordingRule" : "/createRecordingRule" %>'>
<html:hidden property="ruleId"/>
<html:hidden property="trialUseCacheId"/>
<html:hidden property="returnActionUrl"/>
<table class="form">
  <%@ include file="/WEB-INF/jspf/ruleCommon.jspf" %>
  <tr><td><bean:message key="rule.autoApprove"/></td>
      <td><html:select property="autoApprove"><% keyedOptions = "autoApprove"; %><%@ include file="/WEB-INF/jspf/keyedOptions.jspf" %></html:select></td></tr>
  <tr><td><bean:message key="rule.autoApproveField"/></td>
      <td><html:text property="autoApproveFieldId" size="6"/>
          <html:select property="autoApproveFieldOperator"><html:option value="=">=</html:option><html:option value="!=">!=</html:option><html:option value="LIKE">LIKE</html:option></html:select>
          <input type="text" name="autoApproveFieldValues" size="40"
                 value="<%= rulesForm.getAutoApproveFieldValues() == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(org.apache.commons.lang.StringUtils.join(rulesForm.getAutoApproveFieldValues(), ",")) %>"/></td></tr>
  <%@ include file="/WEB-INF/jspf/offsetPriority.jspf" %>
  <tr><th colspan="2"><bean:message key="rule.metadata"/></th></tr>
  <%@ include file="/WEB-INF/jspf/metadata.jspf" %>
  <tr><th colspan="2"><bean:message key="rule.poster"/></th></tr>
  <tr><td><bean:message key="rule.attachPoster"/></td><td><html:checkbox property="attachPoster"/></td></tr>
  <tr><td><bean:message key="rule.posterImageName"/></td><td><html:text property="posterImageName"/></td></tr>
  <tr><td><bean:message key="rule.posterDescription"/></td><td><html:text property="posterDescription" size="40"/></td></tr>
</table>
<rcs:authorized role='<%= existingRule ? "RecordingManagement_Modify" : "RecordingManagement_Create" %>'><html:submit><bean:message key="button.save"/></html:submit></rcs:authorized>
<html:link action="/recordingRulesList"><bean:message key="button.back"/></html:link>
</html:form>
<%@ include file="/WEB-INF/jspf/mappingLists.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
