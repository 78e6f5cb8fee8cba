<%-- Included by dradanix_pages.jsp when the topic has no pages: no page buttons. --%>
