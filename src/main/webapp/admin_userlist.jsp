<% String jspName = "admin_userlist.jsp"; %>
<%@ include file="/WEB-INF/admintop.jspf" %>
${AdminData.html_userlist}
<form method="post" action="admin">
<h2>${sessionScope['dradanix.admin.adduser']}</h2>
<table>
<tr><td>${sessionScope['dradanix.newpw.user']}</td><td><input type="text" name="username"/></td></tr>
<tr><td>${sessionScope['dradanix.newpw.new']}</td><td><input type="password" name="newpassword"/></td></tr>
<tr><td>${sessionScope['dradanix.newpw.repeat']}</td><td><input type="password" name="newpassword2"/></td></tr>
</table>
<p><input type="submit" name="AddUser" value="${sessionScope['dradanix.button.ok']}"/></p>
</form>
<form method="post" action="admin">
<h2>${sessionScope['dradanix.admin.deluser']}</h2>
<p>${sessionScope['dradanix.newpw.user']} <input type="text" name="username"/>
<input type="submit" name="DelUser" value="${sessionScope['dradanix.button.ok']}"/></p>
</form>
</body>
</html>
