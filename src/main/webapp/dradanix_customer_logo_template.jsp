<%-- Customer logo: the customer image and the client logo named in the user infos. --%>
<div class="logo">${Userdata.html_customerlogofilename}${Userdata.html_clientlogofilename}</div>
