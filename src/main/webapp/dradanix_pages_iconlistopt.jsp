<%-- Included by dradanix_pages.jsp for the icon list: the options DradanixServlet reads on "redisplay". --%>
<p>${sessionScope['dradanix.pref.iconlines']} <select name="iconlinesdisp">${Userdata.html_iconlinesdispopts}</select>
${sessionScope['dradanix.pref.iconcols']} <select name="iconcolsdisp">${Userdata.html_iconcolsdispopts}</select>
${sessionScope['dradanix.pref.sorting']} <select name="sorting">${Userdata.html_sortingopts}</select>
<input type="submit" name="redisplay" value="${sessionScope['dradanix.button.redisplay']}"/></p>
