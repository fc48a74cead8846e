<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- /channelsConfig.do, and /saveChannels.do when the save fails: the channels of an RM, saved by
     /saveChannels.do, and the stations of its headend that can be added (request attribute
     STATIONS_LIST, paged), chosen for /addChannels.do. --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<%
    // the channels as entered when the save failed, else as stored
    java.util.List channelRows = (java.util.List) request.getAttribute("SESSION_CHANNELS_LIST");
    if (channelRows == null) {
        channelRows = (java.util.List) request.getAttribute("CHANNEL_CONFIG_LIST");
    }
    if (channelRows == null) {
        channelRows = new java.util.ArrayList();
    }
    boolean deleteLinks = true;
%>
<h2><bean:message key="channel.title"/> <bean:write name="channelsConfigForm" property="rmName" ignore="true"/></h2>
<html:form action="/saveChannels">
<html:hidden property="rmId"/>
<html:hidden property="rmName"/>
<html:hidden property="rmType"/>
<table class="list">
<%@ include file="/WEB-INF/jspf/channelRows.jspf" %>
</table>
<rcs:authorized role="ConfigurationManagement_Modify">
  <% if (!channelRows.isEmpty()) { %><html:submit><bean:message key="button.save"/></html:submit><% } %>
</rcs:authorized>
<html:link action="/editRM" paramId="rmId" paramName="channelsConfigForm" paramProperty="rmId"><bean:message key="button.back"/></html:link>
</html:form>

<logic:present name="STATIONS_LIST">
<rcs:authorized role="ConfigurationManagement_Create">
<h3><bean:message key="channel.addTitle"/></h3>
<form method="get" action="channelsConfig.do">
  <input type="hidden" name="rmId" value="<bean:write name="channelsConfigForm" property="rmId"/>"/>
  <bean:message key="channel.searchText"/> <input type="text" name="searchText" value="<%= request.getParameter("searchText") == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(request.getParameter("searchText")) %>"/>
  <input type="submit" value="<bean:message key="button.search"/>"/>
</form>
<html:form action="/addChannels">
<html:hidden property="rmId"/>
<%
    // the paging and sorting links carry the RM and the search text only
    String stationSearchText = request.getParameter("searchText");
    String stationTableURI = "channelsConfig.do?rmId=" + ((com.sysavio.tstv.rcs.form.ChannelsConfigForm) request.getAttribute("channelsConfigForm")).getRmId()
            + (stationSearchText == null ? "" : "&searchText=" + java.net.URLEncoder.encode(stationSearchText, "UTF-8"));
%>
<display:table name="STATIONS_LIST" id="stationTable" requestURI="<%= stationTableURI %>" excludedParams="*" class="list">
  <display:column title="">
    <input type="checkbox" name="stationIds" value="<bean:write name="stationTable" property="stationId"/>"/>
  </display:column>
  <display:column titleKey="channel.callSign" property="callSign" sortable="true" sortProperty="callSign"/>
  <display:column titleKey="channel.stationName" property="stationName" sortable="true" sortProperty="stationName"/>
  <display:column titleKey="channel.affiliation" property="affiliation"/>
  <display:column titleKey="channel.channelNumber" property="channelNumber"/>
</display:table>
<logic:equal name="channelsConfigForm" property="disableChannelSelectButton" value="false">
  <html:submit><bean:message key="channel.addSelected"/></html:submit>
</logic:equal>
</html:form>
</rcs:authorized>
</logic:present>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
