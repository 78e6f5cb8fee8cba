<% String jspName = "dradanix_about.jsp"; %>
<%@ include file="/WEB-INF/top.jspf" %>
<h1>${sessionScope['dradanix.about.title']}</h1>
<p>${sessionScope['dradanix.about.text']}</p>
<table>
<tr><td>${sessionScope['dradanix.about.version']}</td><td>${Userdata.html_version}</td></tr>
<tr><td>${sessionScope['dradanix.about.release']}</td><td>${Userdata.html_release}</td></tr>
<tr><td>${sessionScope['dradanix.about.server']}</td><td>${Userdata.html_server}</td></tr>
</table>
<p><input type="submit" name="back" value="${sessionScope['dradanix.button.back']}"/></p>
</form>
</body>
</html>
