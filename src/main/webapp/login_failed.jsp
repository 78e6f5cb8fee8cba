<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="Userdata" class="dradanix.Userdata" scope="session"/>
<html>
<head><title>${Userdata.login_title}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/></head>
<body>
<h1>${Userdata.login_title}</h1>
<table>${Userdata.html_error_msg}</table>
<p><a href="index.jsp">${Userdata.login_label}</a></p>
</body>
</html>
