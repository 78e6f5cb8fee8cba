<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="Userdata" class="dradanix.Userdata" scope="session"/>
<%
  String browserLanguage = request.getHeader("Accept-Language");
  if (browserLanguage != null) Userdata.setBrowserLanguage(browserLanguage);
  Userdata.setLoginURL(request.getRequestURL().toString());
  Userdata.setApplicationRootDir(application.getRealPath(""));
%>
<html>
<head><title>${Userdata.login_title}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/></head>
<body>
<jsp:include page="${Userdata.loginLogoPage}"/>
<h1>${Userdata.login_title}</h1>
<form method="post" action="dradanix_login">
<table>
${Userdata.html_error_msg}
<tr><td>${Userdata.login_user}</td><td><input type="text" name="username"/></td></tr>
<tr><td>${Userdata.login_pw}</td><td><input type="password" name="password"/></td></tr>
<tr><td></td><td><input type="submit" name="login" value="${Userdata.login_label}"/></td></tr>
</table>
<noscript><input type="hidden" name="nojavascript" value="1"/></noscript>
</form>
<form method="post" action="dradanix_login">
<input class="${Userdata.html_lang_german_login}" type="submit" name="langGerman" value="Deutsch"/>
<input class="${Userdata.html_lang_english_login}" type="submit" name="langEnglish" value="English"/>
</form>
<p class="small">${Userdata.login_cookieenable}<br/>${Userdata.html_versionShort} ${Userdata.html_release}</p>
</body>
</html>
