<%-- /logout.do: ends the session and goes back to the entry page, which asks for a new login. --%>
<%
    session.invalidate();
    response.sendRedirect(request.getContextPath() + "/index.jsp");
%>
