<% String jspName = "admin_servletinfos.jsp"; %>
<%@ include file="/WEB-INF/admintop.jspf" %>
<form method="post" action="admin">
<% AdminData.setRequest(request, application.getRealPath(""), new java.net.URL(request.getRequestURL().toString())); %>
${AdminData.html_servletinfos}
<p><input type="submit" name="return" value="${sessionScope['dradanix.button.back']}"/></p>
</form>
</body>
</html>
