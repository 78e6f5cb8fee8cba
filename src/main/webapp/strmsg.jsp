<%@ include file="/WEB-INF/msg.jspf" %>
