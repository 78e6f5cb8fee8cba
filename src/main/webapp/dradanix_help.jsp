<% String jspName = "dradanix_help.jsp"; %>
<%@ include file="/WEB-INF/top.jspf" %>
<h1>${sessionScope['dradanix.help.title']}</h1>
<p>${sessionScope['dradanix.help.text']}</p>
<p><input type="submit" name="back" value="${sessionScope['dradanix.button.back']}"/></p>
</form>
</body>
</html>
