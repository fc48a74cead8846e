<%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- /addChannels.do: the stations chosen, as new channels of the RM to be filled in and added
     (request attribute SESSION_CHANNELS_LIST). --%>
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<%
    java.util.List channelRows = (java.util.List) request.getAttribute("SESSION_CHANNELS_LIST");
    if (channelRows == null) {
        channelRows = new java.util.ArrayList();
    }
    boolean deleteLinks = false;
%>
<h2><bean:message key="channel.addTitle"/> <bean:write name="channelsConfigForm" property="rmName" ignore="true"/></h2>
<html:form action="/addChannels">
<html:hidden property="rmId"/>
<html:hidden property="rmName"/>
<html:hidden property="rmType"/>
<html:hidden property="channelIds"/>
<table class="list">
<%@ include file="/WEB-INF/jspf/channelRows.jspf" %>
</table>
<html:submit><bean:message key="button.add"/></html:submit>
<html:link action="/channelsConfig" paramId="rmId" paramName="channelsConfigForm" paramProperty="rmId"><bean:message key="button.cancel"/></html:link>
</html:form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
