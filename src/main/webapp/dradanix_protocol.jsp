<% String jspName = "dradanix_protocol.jsp"; %>
<%@ include file="/WEB-INF/top.jspf" %>
${Userdata.html_history_list}
<p><input type="submit" name="rereadHisto" value="${sessionScope['dradanix.button.reread']}"/>
<input type="submit" name="close" value="${sessionScope['dradanix.button.close']}"/></p>
</form>
</body>
</html>
