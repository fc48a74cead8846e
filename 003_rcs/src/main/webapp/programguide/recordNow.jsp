<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- /recordNow.do: records the channel chosen in the program guide from now on. The title,
     program and duration (seconds) proposed are those of the program airing now; the request
     goes to /programGuide.do, which creates the schedule and approves its recording. --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<bean:define id="pgForm" name="programGuideViewForm" type="com.sysavio.tstv.rcs.form.ProgramGuideViewForm"/>
<%
    String stationId = pgForm.getSelectedStationId();
    boolean recordable = stationId != null
            && pgForm.getStationWithRightList() != null && pgForm.getStationWithRightList().contains(stationId)
            && (pgForm.getStationHavingRecordingList() == null || !pgForm.getStationHavingRecordingList().contains(stationId));
%>
<h2><bean:message key="recordNow.title"/></h2>
<% if (recordable) { %>
<form method="post" action="programGuide.do">
<input type="hidden" name="selectedStation" value="<bean:write name="programGuideViewForm" property="selectedStationId"/>"/>
<table class="form">
  <tr><td><bean:message key="recordNow.recordingTitle"/></td><td><input type="text" name="title" value="<bean:write name="programGuideViewForm" property="defaultTitle"/>"/></td></tr>
  <tr><td><bean:message key="recordNow.program"/></td><td><input type="text" name="program" value="<bean:write name="programGuideViewForm" property="defaultProgram"/>"/></td></tr>
  <tr><td><bean:message key="recordNow.duration"/></td><td><input type="text" name="duration" value="<bean:write name="programGuideViewForm" property="defaultDuration"/>"/></td></tr>
</table>
<input type="submit" value="<bean:message key="recordNow.record"/>"/>
</form>
<% } else { %>
<p><bean:message key="recordNow.notPossible"/></p>
<% } %>
<p><html:link action="/programGuide"><bean:message key="button.back"/></html:link></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
