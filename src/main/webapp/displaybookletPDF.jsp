<%-- displaybookletPDF.jsp?formcount=<count>: copies the booklet and redirects to its PDF (the name is already URL-encoded). --%>
<jsp:useBean id="Userdata" class="dradanix.Userdata" scope="session"/>
<jsp:setProperty name="Userdata" property="formcount" param="formcount"/>
<% response.sendRedirect(Userdata.getHtml_displaybookletpdf()); %>
