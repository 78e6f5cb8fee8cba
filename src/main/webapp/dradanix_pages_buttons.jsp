<%-- Included by dradanix_pages.jsp inside its form when the topic has pages. --%>
<p><input type="submit" name="sendselections" value="${sessionScope['dradanix.button.send']}"/>
<input type="submit" name="status-forprint" value="${sessionScope['dradanix.button.forprint']}"/>
<input type="submit" name="status-forcorrection" value="${sessionScope['dradanix.button.forcorrection']}"/>
<input type="submit" name="selectall" value="${sessionScope['dradanix.button.selectall']}"/>
<input type="submit" name="selectnone" value="${sessionScope['dradanix.button.selectnone']}"/></p>
