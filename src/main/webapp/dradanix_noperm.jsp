<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>${sessionScope['msg.message']}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/></head>
<body>
<h1><img src="icon_stop_gross.png" alt=""/> ${sessionScope['dradanix.noperm.text']}</h1>
<form method="post" action="dradanix_home">
<input type="submit" name="back" value="${sessionScope['dradanix.button.back']}"/>
</form>
</body>
</html>
