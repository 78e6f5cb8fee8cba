<% String jspName = "dradanix_booklets.jsp"; %>
<%@ include file="/WEB-INF/top.jspf" %>
<table>${Userdata.html_error_msg}</table>
${Userdata.html_booklet_table}
<p><input type="submit" name="close" value="${sessionScope['dradanix.button.close']}"/></p>
</form>
</body>
</html>
