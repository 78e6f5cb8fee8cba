<%-- Welcome page: "../dradanix" and the servlets' redirects to baseURL + "/" end here. --%>
<jsp:useBean id="Userdata" class="dradanix.Userdata" scope="session"/>
<jsp:forward page="dradanix_login.jsp"/>
