<%-- The upload page creates the Uploaddata session bean that UploadServlet requires. --%>
<% String jspName = "upload.jsp"; %>
<%@ include file="/WEB-INF/loggedin.jspf" %>
<jsp:useBean id="Uploaddata" class="upload.Uploaddata" scope="session"/>
<html>
<head><title>${sessionScope['dradanix.upload.title']}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/></head>
<body>
<form method="post" enctype="multipart/form-data" action="upload">
<ul class="menu">
<li class="plain"><input type="submit" name="cancel" value="${sessionScope['dradanix.menu.check']}"/></li>
<li class="${Userdata.html_upload_selected}"><input type="submit" name="menu-selected-home" value="${sessionScope['dradanix.menu.upload']}"/></li>
<li class="plain"><input type="submit" name="menu-selected-help" value="${sessionScope['dradanix.menu.help']}"/></li>
<li><input class="${Userdata.html_lang_german}" type="submit" name="lang" value="German"/>
<input class="${Userdata.html_lang_english}" type="submit" name="lang" value="English"/></li>
</ul>
<h1>${sessionScope['dradanix.upload.title']}</h1>
<p>${sessionScope['dradanix.upload.file']} <input type="file" name="file" accept="${Userdata.html_contenttypes}"/>
<input type="submit" name="send" value="${sessionScope['dradanix.button.upload']}"/></p>
<p class="small">${sessionScope['dradanix.upload.maxsize']}: ${Userdata.maxUploadSize}<br/>
${sessionScope['dradanix.upload.types']}: ${Userdata.html_contenttypes}</p>
${Uploaddata.html_uploadlist}
</form>
</body>
</html>
