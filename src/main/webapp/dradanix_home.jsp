<% String jspName = "dradanix_home.jsp"; %>
<%@ include file="/WEB-INF/top.jspf" %>
<table>${Userdata.html_error_msg}</table>
${Userdata.html_order_list}
${Userdata.html_workflow_list}
${Userdata.html_treefolder_list}
<p><input type="submit" name="rereadOrd" value="${sessionScope['dradanix.button.reread']}"/></p>
</form>
</body>
</html>
