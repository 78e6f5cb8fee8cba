<% String jspName = "admin.jsp"; %>
<%@ include file="/WEB-INF/admintop.jspf" %>
<form method="post" action="admin">
${AdminData.html_serverlist}
</form>
</body>
</html>
