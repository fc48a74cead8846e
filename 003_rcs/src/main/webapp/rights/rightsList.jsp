<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- /rightsList.do: the rights of the user's RMs searched by copyright holder and contract (0 for
     all), paged by the action (table rightsTable); the rights chosen are deleted by
     /deleteRights.do. --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h2><bean:message key="rights.title"/></h2>
<html:form action="/rightsList" method="get">
<table class="form">
  <tr><td><bean:message key="rights.copyrightHolderId"/></td><td><html:text property="copyrightHolderId" size="6"/></td>
      <td><bean:message key="rights.contract"/></td>
      <td><html:select property="searchContractId"><html:option value="0"><bean:message key="dropdown.optionItem.all.text"/></html:option>
            <logic:present name="contractOptionList"><html:optionsCollection name="contractOptionList" value="contractId" label="title"/></logic:present></html:select></td>
      <td><html:submit><bean:message key="button.search"/></html:submit></td></tr>
</table>
</html:form>
<rcs:authorized role="RightsManagement_Create">
  <p><html:link action="/preCreateRight"><bean:message key="rights.create"/></html:link></p>
</rcs:authorized>
<html:form action="/deleteRights" onsubmit="return confirm('Delete the rights chosen?');">
<logic:present name="RIGHTS_LIST">
<display:table name="RIGHTS_LIST" id="rightsTable" requestURI="rightsList.do" class="list">
  <display:column title="">
    <html:multibox property="selectedIds"><bean:write name="rightsTable" property="rightId"/></html:multibox>
  </display:column>
  <display:column titleKey="rule.name" sortable="true" sortProperty="name">
    <html:link action="/getRight" paramId="rightId" paramName="rightsTable" paramProperty="rightId"><bean:write name="rightsTable" property="name"/></html:link>
  </display:column>
  <display:column titleKey="rights.contract" property="contract.title"/>
  <display:column titleKey="rule.state" sortable="true" sortProperty="state">
    <logic:equal name="rightsTable" property="state" value="1"><bean:message key="common.state.active"/></logic:equal>
    <logic:notEqual name="rightsTable" property="state" value="1"><bean:message key="common.state.inActive"/></logic:notEqual>
  </display:column>
  <display:column titleKey="rule.autoApprove">
    <logic:equal name="rightsTable" property="autoApprove" value="true"><bean:message key="global.yes"/></logic:equal>
    <logic:notEqual name="rightsTable" property="autoApprove" value="true"><bean:message key="global.no"/></logic:notEqual>
  </display:column>
  <display:column titleKey="playbackWindow.recordingMode" property="recordingMode"/>
</display:table>
</logic:present>
<rcs:authorized role="RightsManagement_Modify">
  <html:submit><bean:message key="button.delete"/></html:submit>
</rcs:authorized>
</html:form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
