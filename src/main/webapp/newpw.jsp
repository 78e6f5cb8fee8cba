<%-- Reached from DradanixServlet ("newpw"); AdminServlet handles "NewPassword" and returns to the page before. --%>
<% String jspName = "newpw.jsp"; %>
<%@ include file="/WEB-INF/loggedin.jspf" %>
<html>
<head><title>${sessionScope['dradanix.newpw.title']}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/></head>
<body>
<h1>${sessionScope['dradanix.newpw.title']}</h1>
<form method="post" action="admin">
<table>
<tr><td>${sessionScope['dradanix.newpw.user']}</td><td>${Userdata.html_username}<input type="hidden" name="username" value="${Userdata.html_username}"/></td></tr>
<tr><td>${sessionScope['dradanix.newpw.old']}</td><td><input type="password" name="password"/></td></tr>
<tr><td>${sessionScope['dradanix.newpw.new']}</td><td><input type="password" name="newpassword"/></td></tr>
<tr><td>${sessionScope['dradanix.newpw.repeat']}</td><td><input type="password" name="newpassword2"/></td></tr>
</table>
<p><input type="submit" name="NewPassword" value="${sessionScope['dradanix.button.ok']}"/>
<input type="submit" name="Cancel" value="${sessionScope['dradanix.button.cancel']}"/></p>
</form>
</body>
</html>
