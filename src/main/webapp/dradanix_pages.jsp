<% String jspName = "dradanix_pages.jsp"; %>
<%@ include file="/WEB-INF/top.jspf" %>
<table>${Userdata.html_error_msg}</table>
${Userdata.html_page_table}
<jsp:include page="${Userdata.pagesButtons}"/>
<p>${Userdata.html_mailbutton} ${Userdata.html_uploadbutton} ${Userdata.html_pageflipbutton}</p>
<jsp:include page="${Userdata.pageListOptPage}"/>
</form>
</body>
</html>
