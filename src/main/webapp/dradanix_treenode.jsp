<% String jspName = "dradanix_treenode.jsp"; %>
<%@ include file="/WEB-INF/top.jspf" %>
<table>${Userdata.html_error_msg}</table>
${Userdata.html_treenode_list}
</form>
</body>
</html>
