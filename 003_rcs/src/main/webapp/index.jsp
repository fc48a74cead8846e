<%-- Entry page: the home screen, which the container shows after the login when needed. --%>
<% response.sendRedirect(request.getContextPath() + "/home.do"); %>
