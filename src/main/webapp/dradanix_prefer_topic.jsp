<% String jspName = "dradanix_prefer_topic.jsp"; %>
<%@ include file="/WEB-INF/top.jspf" %>
<%@ include file="/WEB-INF/prefer.jspf" %>
</form>
</body>
</html>
