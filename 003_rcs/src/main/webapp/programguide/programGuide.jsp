<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%@ page import="com.sysavio.tstv.rcs.dto.*,com.sysavio.tstv.rcs.form.ProgramGuideViewForm,com.sysavio.tstv.rcs.util.RCSConstants,org.apache.commons.lang.StringEscapeUtils" %>
<%-- /programGuide.do (and the recording mappings that come back to it): the search criteria of
     the guide, and the guide of the RM chosen, one row per station with its slots, the recordings
     made and the recordables that may be approved. --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<bean:define id="pgForm" name="programGuideViewForm" type="com.sysavio.tstv.rcs.form.ProgramGuideViewForm"/>
<h2><bean:message key="programguide.title"/></h2>

<logic:equal name="programGuideViewForm" property="noconfiguredRMs" value="true"><p><bean:message key="programguide.noConfiguredRMs"/></p></logic:equal>
<logic:equal name="programGuideViewForm" property="invalidUser" value="true"><p><bean:message key="programguide.invalidUser"/></p></logic:equal>
<logic:equal name="programGuideViewForm" property="noAccessibleRMs" value="true"><p><bean:message key="programguide.noAccessibleRMs"/></p></logic:equal>
<logic:equal name="programGuideViewForm" property="guideStatus" value="true"><p><bean:message key="programguide.epgDownloadRunning"/></p></logic:equal>

<html:form action="/programGuide">
<html:hidden property="searchCriteria.selectedButton" styleId="selectedButton"/>
<table class="form">
  <tr><td><bean:message key="programguide.rm"/></td>
      <td><html:select property="searchCriteria.rmPoolId"><html:optionsCollection property="RMItems" value="value" label="label"/></html:select></td>
      <td><bean:message key="programguide.startDate"/></td>
      <td><html:text property="searchCriteria.startDate" size="10"/></td>
      <td><bean:message key="programguide.startTime"/></td>
      <td><html:select property="searchCriteria.startTime"><html:option value="Now"><bean:message key="programguide.now"/></html:option><html:optionsCollection property="timeItems" value="value" label="label"/></html:select></td>
      <td><bean:message key="programguide.duration"/></td>
      <td><html:select property="searchCriteria.duration">
            <html:option value="0.5">0.5</html:option><html:option value="1.0">1</html:option><html:option value="2.0">2</html:option>
            <html:option value="3.0">3</html:option><html:option value="4.0">4</html:option><html:option value="6.0">6</html:option>
          </html:select> <bean:message key="programguide.hours"/></td></tr>
  <tr><td><bean:message key="programguide.channelsPerPage"/></td>
      <td><html:text property="searchCriteria.channelsPerPage" size="4"/></td>
      <td><bean:message key="programguide.sortBy"/></td>
      <td><html:select property="searchCriteria.sortBy"><% keyedOptions = "pgSortBy"; %><%@ include file="/WEB-INF/jspf/keyedOptions.jspf" %></html:select></td>
      <td><bean:message key="programguide.sortDirection"/></td>
      <td><html:select property="searchCriteria.sortDirection"><% keyedOptions = "sortDirection"; %><%@ include file="/WEB-INF/jspf/keyedOptions.jspf" %></html:select></td>
      <td colspan="2"><html:submit onclick="document.getElementById('selectedButton').value='-1';"><bean:message key="button.show"/></html:submit></td></tr>
</table>
<bean:message key="programguide.page"/> <bean:write name="programGuideViewForm" property="currentPage"/> / <bean:write name="programGuideViewForm" property="totalPages"/>
<html:submit onclick="document.getElementById('selectedButton').value='3';"><bean:message key="button.first"/></html:submit>
<html:submit onclick="document.getElementById('selectedButton').value='2';"><bean:message key="button.previous"/></html:submit>
<html:submit onclick="document.getElementById('selectedButton').value='1';"><bean:message key="button.next"/></html:submit>
<html:submit onclick="document.getElementById('selectedButton').value='4';"><bean:message key="button.last"/></html:submit>
</html:form>

<%
    SchedulingProgramGuide guide = pgForm.getSchedulingProgramGuide();
    if (guide != null && guide.getProgramGuideStationsColl() != null) {
        long poolId = pgForm.getSearchCriteria().getPoolId();
        java.util.List<String> stationsWithRight = pgForm.getStationWithRightList();
        java.util.List<String> stationsRecording = pgForm.getStationHavingRecordingList();
%>
<table class="list">
<%      for (PGStation station : guide.getProgramGuideStationsColl()) { %>
  <tr>
    <th><%= StringEscapeUtils.escapeHtml(station.getCallSign()) %>
        <%= station.getChannelNumber() == null ? "" : "(" + station.getChannelNumber() + ")" %>
<%          if (stationsWithRight != null && stationsWithRight.contains(station.getStationId())
                    && (stationsRecording == null || !stationsRecording.contains(station.getStationId()))) { %>
        <rcs:authorized role="RecordingManagement_Create">
          <br/><a href="recordNow.do?selectedStation=<%= java.net.URLEncoder.encode(station.getStationId(), "UTF-8") %>"><bean:message key="programguide.recordNow"/></a>
        </rcs:authorized>
<%          } %>
    </th>
<%          for (Timeslot slot : station.getTimeslots()) {
                PGTimeslot timeslot = (slot instanceof PGTimeslot) ? (PGTimeslot) slot : null; %>
    <td>
      <%= slot.getSlot() == null ? "" : String.format("%1$tH:%1$tM", slot.getSlot()) %> (<%= slot.getDuration() %> min)
<%              if (timeslot != null && timeslot.getProgram() != null) { %>
      <br/><b><%= StringEscapeUtils.escapeHtml(timeslot.getProgram().getTitle()) %></b>
<%              }
                if (timeslot != null && timeslot.getRecording() != null) {
                    PGRecording recording = timeslot.getRecording(); %>
      <br/><% if (recording.getState() != null) { %><bean:message key="<%= recording.getState().getMessageKey() %>"/><% } %>
      <rcs:authorized role="RecordingManagement_Modify">
<%                  if (recording.getState() == RCSConstants.RecordingStatus.Current) { %>
        <br/><a href="stopRecording.do?recordingId=<%= recording.getRecordingId() %>" onclick="return confirm('Stop this recording?');"><bean:message key="programguide.stopRecording"/></a>
<%                  } %>
        <br/><a href="deleteRecording.do?recordingId=<%= recording.getRecordingId() %>" onclick="return confirm('Delete this recording?');"><bean:message key="programguide.deleteRecording"/></a>
      </rcs:authorized>
<%              } else if (timeslot != null && timeslot.getRecordable() != null) { %>
      <rcs:authorized role="RecordingManagement_Create">
        <br/><a href="quickApproveRecordable.do?scheduleId=<%= timeslot.getRecordable().getScheduleId() %>&amp;poolId=<%= poolId %>"><bean:message key="programguide.quickApprove"/></a>
      </rcs:authorized>
<%              } %>
    </td>
<%          } %>
  </tr>
<%      } %>
</table>
<%  } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
