<%@ include file="/WEB-INF/esc.jspf" %>
<% String jspName = "mail.jsp"; %>
<%@ include file="/WEB-INF/loggedin.jspf" %>
<jsp:useBean id="Maildata" class="mail.Maildata" scope="session"/>
<html>
<head><title>${sessionScope['dradanix.mail.title']}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/></head>
<body>
<form method="post" action="mail">
<ul class="menu">
<li class="plain"><input type="submit" name="menu-selected-help" value="${sessionScope['dradanix.menu.help']}"/></li>
<li class="plain"><input type="submit" name="menu-selected-logout" value="${sessionScope['dradanix.menu.logout']}"/></li>
<li><input class="${Userdata.html_lang_german}" type="submit" name="langGerman" value="Deutsch"/>
<input class="${Userdata.html_lang_english}" type="submit" name="langEnglish" value="English"/></li>
</ul>
</form>
<h1>${sessionScope['dradanix.mail.title']}</h1>
<form method="post" action="mail">
<table>
<tr><td>${sessionScope['dradanix.mail.order']}</td><td><%= esc(Maildata.getHtml_orderdesc()) %></td></tr>
<tr><td>${sessionScope['dradanix.mail.from']}</td><td><%= esc(Maildata.getHtml_from()) %></td></tr>
<tr><td>${sessionScope['dradanix.mail.to']}</td><td><input type="text" name="to" size="60" value="<%= esc(Maildata.getHtml_to()) %>"/></td></tr>
<tr><td>${sessionScope['dradanix.mail.cc']}</td><td><input type="text" name="cc" size="60" value="<%= esc(Maildata.getHtml_cc()) %>"/></td></tr>
<tr><td>${sessionScope['dradanix.mail.subject']}</td><td><input type="text" name="subject" size="60" value="<%= esc(Maildata.getHtml_subject()) %>"/></td></tr>
<tr><td>${sessionScope['dradanix.mail.username']}</td><td><input type="text" name="username" size="60" value="<%= esc(Maildata.getHtml_username()) %>"/></td></tr>
<tr><td>${sessionScope['dradanix.mail.company']}</td><td><input type="text" name="company" size="60" value="<%= esc(Maildata.getHtml_company()) %>"/></td></tr>
<tr><td>${sessionScope['dradanix.mail.fone']}</td><td><input type="text" name="fone" size="60" value="<%= esc(Maildata.getHtml_fone()) %>"/></td></tr>
<tr><td>${sessionScope['dradanix.mail.pages']}</td><td><%= esc(Maildata.getHtml_pages()) %></td></tr>
<tr><td>${sessionScope['dradanix.mail.message']}</td><td><textarea name="message" rows="10" cols="60"><%= esc(Maildata.getHtml_message()) %></textarea></td></tr>
</table>
<p><input type="submit" name="sendmail" value="${sessionScope['dradanix.button.sendmail']}"/>
<input type="submit" name="cancel" value="${sessionScope['dradanix.button.cancel']}"/></p>
</form>
</body>
</html>
