<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- /preCreateRight.do, /getRight.do and the saving mappings when the save fails: a right, new
     (saved by /createRight.do) or existing (saved by /updateRight.do), with the contracts it may
     be given (request attribute contractOptionList). --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<bean:define id="rightForm" name="rightsForm" type="com.sysavio.tstv.rcs.form.RightsForm"/>
<% boolean existingRight = rightForm.getRightId() > 0; %>
<h2><bean:message key="rights.rightTitle"/></h2>
<html:form action='<%= existingRight ? "/updateRight" : "/createRight" %>'>
<html:hidden property="rightId"/>
<html:hidden property="trialUseCacheId"/>
<table class="form">
  <%@ include file="/WEB-INF/jspf/ruleCommon.jspf" %>
  <tr><td><bean:message key="rights.contract"/></td>
      <td><html:select property="contractId"><html:option value="0"><bean:message key="global.empty"/></html:option>
            <logic:present name="contractOptionList"><html:optionsCollection name="contractOptionList" value="contractId" label="title"/></logic:present></html:select></td></tr>
  <tr><td><bean:message key="rule.autoApprove"/></td><td><html:checkbox property="autoApprove"/></td></tr>
  <%@ include file="/WEB-INF/jspf/playbackWindows.jspf" %>
  <%@ include file="/WEB-INF/jspf/offsetPriority.jspf" %>
  <tr><th colspan="2"><bean:message key="rule.metadata"/></th></tr>
  <%@ include file="/WEB-INF/jspf/metadata.jspf" %>
</table>
<rcs:authorized role='<%= existingRight ? "RightsManagement_Modify" : "RightsManagement_Create" %>'><html:submit><bean:message key="button.save"/></html:submit></rcs:authorized>
<html:link action="/rightsList"><bean:message key="button.back"/></html:link>
</html:form>
<%@ include file="/WEB-INF/jspf/mappingLists.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
