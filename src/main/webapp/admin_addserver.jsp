<% String jspName = "admin_addserver.jsp"; %>
<%@ include file="/WEB-INF/admintop.jspf" %>
<form method="post" action="admin">
<h1>${sessionScope['dradanix.admin.server']}</h1>
<table>
<tr><td>${sessionScope['dradanix.admin.server']}</td><td><input type="text" name="server" value="${AdminData.html_server}"/></td></tr>
<tr><td>${sessionScope['dradanix.admin.active']}</td><td>
<label><input type="radio" name="active" value="1" ${AdminData.html_active_yes_checked}/>${sessionScope['dradanix.button.yes']}</label>
<label><input type="radio" name="active" value="0" ${AdminData.html_active_no_checked}/>${sessionScope['dradanix.button.no']}</label></td></tr>
<tr><td>${sessionScope['dradanix.admin.url']}</td><td><input type="text" name="url" size="50" value="${AdminData.html_url}"/></td></tr>
<tr><td>${sessionScope['dradanix.admin.proxy']}</td><td><input type="text" name="proxy" size="50" value="${AdminData.html_proxy}"/></td></tr>
<tr><td>${sessionScope['dradanix.admin.desc']}</td><td><input type="text" name="desc" size="50" value="${AdminData.html_desc}"/></td></tr>
<tr><td>${sessionScope['dradanix.admin.email']}</td><td><input type="text" name="email" size="50" value="${AdminData.html_email}"/></td></tr>
<tr><td>${sessionScope['dradanix.admin.port']}</td><td><input type="text" name="port" value="${AdminData.html_port}"/></td></tr>
<tr><td>${sessionScope['dradanix.admin.debug']}</td><td>${AdminData.html_debug}</td></tr>
<tr><td>${sessionScope['dradanix.admin.logo']}</td><td>${AdminData.html_logo}</td></tr>
<tr><td>${sessionScope['dradanix.admin.maxupload']}</td><td>${AdminData.html_maxupload}</td></tr>
<tr><td>${sessionScope['dradanix.admin.contenttypes']}</td><td>${AdminData.html_contenttypes}</td></tr>
</table>
<p><input type="submit" name="okay" value="${sessionScope['dradanix.button.ok']}"/>
<input type="submit" name="renameserver" value="${sessionScope['dradanix.button.rename']}"/>
<input type="submit" name="mailtest" value="${sessionScope['dradanix.button.test']}"/>
<input type="submit" name="portdefault" value="${sessionScope['dradanix.button.default']}"/>
<input type="submit" name="return" value="${sessionScope['dradanix.button.cancel']}"/></p>
</form>
</body>
</html>
