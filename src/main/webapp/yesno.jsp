<%-- The yes/no dialog: logout with unsent status changes (DradanixServlet) or deleting a server (AdminServlet). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="Userdata" class="dradanix.Userdata" scope="session"/>
<html>
<head><title>${Userdata.yesno_title}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/></head>
<body>
<h1><img src="${Userdata.yesno_icon}" alt=""/> ${Userdata.yesno_title}</h1>
<p>${Userdata.yesno_msg}</p>
<form method="post" action="${Userdata.yesno_formaction}">
<input type="submit" name="${Userdata.yesno_yesid}" value="${sessionScope['dradanix.button.yes']}"/>
<input type="submit" name="${Userdata.yesno_noid}" value="${sessionScope['dradanix.button.no']}"/>
<% if ("dradanix_home".equals(Userdata.getyesno_formaction())) { %>
<input type="submit" name="logoutabort" value="${sessionScope['dradanix.button.cancel']}"/>
<% } %>
</form>
</body>
</html>
