<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>${sessionScope['login.title']}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/></head>
<body>
<h1>${sessionScope['login.title']}</h1>
<p>${sessionScope['login.double']}</p>
<p><a href="index.jsp">${sessionScope['login.back']}</a></p>
</body>
</html>
