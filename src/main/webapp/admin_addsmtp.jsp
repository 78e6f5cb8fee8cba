<% String jspName = "admin_addsmtp.jsp"; %>
<%@ include file="/WEB-INF/admintop.jspf" %>
<form method="post" action="admin">
<h1>${sessionScope['dradanix.admin.smtp']}</h1>
<p><input type="text" name="smtp" size="50" value="${AdminData.html_smtp}"/></p>
<p><input type="submit" name="smtpokay" value="${sessionScope['dradanix.button.ok']}"/>
<input type="submit" name="smtptest" value="${sessionScope['dradanix.button.test']}"/>
<input type="submit" name="return" value="${sessionScope['dradanix.button.cancel']}"/></p>
</form>
</body>
</html>
