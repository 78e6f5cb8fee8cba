<% String jspName = "dradanix_prefer.jsp"; %>
<%@ include file="/WEB-INF/top.jspf" %>
<%@ include file="/WEB-INF/prefer.jspf" %>
</form>
</body>
</html>
