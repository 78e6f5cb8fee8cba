<%-- Shown when a page, double page or booklet cannot be displayed (Userdata.getHtml_display*pdf). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="Userdata" class="dradanix.Userdata" scope="session"/>
<html>
<head><title>${Userdata.html_errorheadline}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/></head>
<body>
<h1><img src="icon_stop_gross.png" alt=""/> ${Userdata.html_errorheadline}</h1>
<p>${Userdata.html_errormes}</p>
<p><a href="javascript:window.close()">${sessionScope['dradanix.button.close']}</a>
<a href="javascript:history.back()">${sessionScope['dradanix.button.back']}</a></p>
</body>
</html>
