<%-- Customer logo: the customer image (when one is set) and the client logo named in the user infos. --%>
<jsp:useBean id="Userdata" class="dradanix.Userdata" scope="session"/>
<div class="logo"><% if (!"".equals(Userdata.sd().customerLogo())) { %>${Userdata.html_customerlogofilename}<% } %>${Userdata.html_clientlogofilename}</div>
