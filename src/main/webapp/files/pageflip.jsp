<%-- Page flip: PageFlip copies this file into pools/<pool dir>/ and writes pagedata35.xml beside it;
     this page leafs through the overview images named there, two pages at a time (?p=<first>). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.io.File,java.util.ArrayList,java.util.List,javax.xml.parsers.DocumentBuilderFactory,org.w3c.dom.NodeList" %>
<jsp:useBean id="Userdata" class="dradanix.Userdata" scope="session"/>
<%
  File data = new File(new File(application.getRealPath(request.getServletPath())).getParentFile(), "pagedata35.xml");
  List<String> pages = new ArrayList<String>();
  if (data.exists()) {
    NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getElementsByTagName("PageData");
    for (int i = 0; i < list.getLength(); i++) {
      pages.add(((org.w3c.dom.Element) list.item(i)).getAttribute("PageFile"));
    }
  }
  int first = 0;
  if (request.getParameter("p") != null) first = Integer.parseInt(request.getParameter("p"));
  first = Math.max(0, Math.min(first - first % 2, pages.size() - 1));
%>
<html>
<head><title>${sessionScope['dradanix.pageflipButton']}</title><link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/dradanix.css"/></head>
<body>
${Userdata.html_pageflipObject}
<p><% if (first > 0) { %><a href="pageflip.jsp?p=<%= first - 2 %>">${sessionScope['dradanix.button.backward']}</a><% } %>
<%= pages.isEmpty() ? "" : (first + 1) + " / " + pages.size() %>
<% if (first + 2 < pages.size()) { %><a href="pageflip.jsp?p=<%= first + 2 %>">${sessionScope['dradanix.button.forward']}</a><% } %>
<a href="javascript:window.close()">${sessionScope['dradanix.button.close']}</a>
<form method="post" action="<%= request.getContextPath() %>/dradanix_home" style="display: inline"><input type="submit" name="close-pageflip" value="${sessionScope['dradanix.button.back']}"/></form></p>
<p><% for (int i = first; i < Math.min(first + 2, pages.size()); i++) { %><img src="<%= new java.net.URI(null, null, pages.get(i), null).toASCIIString() %>" alt="" style="max-width: 48%"/><% } %></p>
</body>
</html>
