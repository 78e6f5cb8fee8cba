<%-- Included by dradanix_pages.jsp for the text list: the options DradanixServlet reads on "redisplay". --%>
<p>${sessionScope['dradanix.pref.lines']} <select name="linesdisp">${Userdata.html_linesdispopts}</select>
${sessionScope['dradanix.pref.cols']} <select name="colsdisp">${Userdata.html_colsdispopts}</select>
${sessionScope['dradanix.pref.sorting']} <select name="sorting">${Userdata.html_sortingopts}</select>
<input type="submit" name="redisplay" value="${sessionScope['dradanix.button.redisplay']}"/></p>
