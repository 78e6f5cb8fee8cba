<%-- displaydoublePDF.jsp?pgcount=<count>: copies the double page and redirects to its PDF or to solbevio.jsp. --%>
<jsp:useBean id="Userdata" class="dradanix.Userdata" scope="session"/>
<jsp:setProperty name="Userdata" property="pgcount" param="pgcount"/>
<%
  String target = Userdata.getHtml_displaydoublepdf();
  int query = target.indexOf('?');
  response.sendRedirect(new java.net.URI(null, null, query < 0 ? target : target.substring(0, query),
      query < 0 ? null : target.substring(query + 1), null).toASCIIString());
%>
