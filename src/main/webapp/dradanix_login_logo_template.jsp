<%-- Login logo: the image Userdata.getLoginLogoPage copied into the webapp root. --%>
<div class="logo">${Userdata.html_loginlogofilename}</div>
