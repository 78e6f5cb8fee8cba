<%-- Reached from DradanixServlet ("startdoublepages<n>"); DoublePagesServlet scrolls and returns here. --%>
<% String jspName = "dradanix_doublepages.jsp"; %>
<%@ include file="/WEB-INF/loggedin.jspf" %>
<jsp:useBean id="Doublepagedata" class="dradanix.Doublepagedata" scope="session"/>
<html>
<head><title>${sessionScope['dradanix.double.title']}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/></head>
<body>
<form method="post" action="dradanix_doublepages">
<ul class="menu">
<li class="plain"><input type="submit" name="back" value="${sessionScope['dradanix.button.back']}"/></li>
<li><input class="${Userdata.html_lang_german}" type="submit" name="langGerman" value="Deutsch"/>
<input class="${Userdata.html_lang_english}" type="submit" name="langEnglish" value="English"/></li>
</ul>
<h1>${sessionScope['dradanix.double.title']} ${Doublepagedata.html_fromto}</h1>
<p>${Doublepagedata.html_pagenames}</p>
<div style="background-color: ${Doublepagedata.html_statuscolor}">
${Doublepagedata.html_doublepages}
</div>
<p><input type="submit" name="scroll-start" value="${sessionScope['dradanix.button.start']}"/>
<input type="submit" name="scroll-backward" value="${sessionScope['dradanix.button.backward']}"/>
<input type="submit" name="scroll-forward" value="${sessionScope['dradanix.button.forward']}"/>
<input type="submit" name="scroll-end" value="${sessionScope['dradanix.button.end']}"/></p>
</form>
</body>
</html>
