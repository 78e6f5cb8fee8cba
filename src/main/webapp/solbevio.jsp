<%-- Colour-proof viewer, solbevio.jsp?topic=<pdf path>&pgcount=<item id>. The servlets it calls want
     the topic NAME (not the "topic" parameter) and the item id; they answer in text/plain. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="Userdata" class="dradanix.Userdata" scope="session"/>
<%
  if (!Userdata.getLoggedIn() || Userdata.getTopic() == null) {
    response.sendRedirect("index.jsp");
    return;
  }
%>
<jsp:setProperty name="Userdata" property="pgcount" param="pgcount"/>
<%
  solbevio.Solbevio solbevio = Userdata.getSolbevio();
  String topic = Userdata.getTopic().getTopicname();
  String image = solbevio.getDisplayImage(topic, Userdata.getItemId(), "65535");
  String pool = new java.net.URI(null, null, Userdata.getTopic().getDataPool().getRelativePathWithPools(), null).toASCIIString();
  boolean readAnnotations = Userdata.sd().userInfos() != null && Userdata.sd().userInfos().getReadAnno();
%>
<html>
<head><title>${sessionScope['dradanix.solbevio.title']}</title><link rel="stylesheet" type="text/css" href="dradanix.css"/>
<script type="text/javascript">
var topic = '<%= topic.replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/") %>';
var pool = '<%= pool %>', ts = '<%= solbevio.getIccTimestamp() %>', mask = '65535';
var cur = { itemId: '<%= Userdata.getItemId() %>', imgSrcName: '<%= image == null ? "" : Userdata.encodeSpecCharsForHTML(image) %>',
  annotations: <%= readAnnotations && solbevio.getAnnotations() != null ? solbevio.getAnnotations() : "[]" %>,
  imgOrigSize: { w: <%= solbevio.getImageWidthPixel() %>, h: <%= solbevio.getImageHeightPixel() %> },
  imgOrigSizeMM: { w: <%= solbevio.getImageWidthMM() %>, h: <%= solbevio.getImageHeightMM() %> },
  imgResolution: { w: <%= solbevio.getImageLinesPerCMX() %>, h: <%= solbevio.getImageLinesPerCMY() %> },
  imageChannels: <%= solbevio.getImageNumberOfColors() %>, imageColors: <%= solbevio.getImageColors() %> };
function $(id) { return document.getElementById(id); }
function args() { return '?topic=' + encodeURIComponent(topic) + '&item=' + cur.itemId; }
function call(url, done, body) {
  var r = new XMLHttpRequest();
  r.open(body == null ? 'GET' : 'POST', url);
  r.onload = function () { done(r.responseText); };
  r.send(body);
}
function show() {
  if (cur.imgSrcName) $('img').src = pool + '/' + cur.imgSrcName + '/lowres' + ts + '-' + mask + '.jpg';
  $('size').innerHTML = cur.imgOrigSize.w + ' x ' + cur.imgOrigSize.h + ' px, ' + cur.imgOrigSizeMM.w + ' x ' + cur.imgOrigSizeMM.h + ' mm';
  $('resolution').innerHTML = cur.imgResolution.w + ' x ' + cur.imgResolution.h;
  var boxes = '';
  for (var i = 0; i < cur.imageChannels; i++)
    boxes += '<label><input type="checkbox" name="chan" checked onclick="colors()"/>' + cur.imageColors[i] + '</label> ';
  $('colors').innerHTML = boxes;
  $('annotations').value = JSON.stringify(cur.annotations);
}
function colors() {
  var chans = document.getElementsByName('chan'), m = 0;
  for (var i = 0; i < chans.length; i++) if (chans[i].checked) m |= 1 << i;
  call('requestcolors' + args() + '&mask=' + m, function (t) {
    if (t == '') { mask = '' + m; $('img').src = pool + '/' + cur.imgSrcName + '/lowres' + ts + '-' + mask + '.jpg'; } else $('msg').innerHTML = t;
  });
}
function pixel(e) {
  var img = $('img'), x = Math.round(e.offsetX * cur.imgOrigSize.w / img.width), y = Math.round(e.offsetY * cur.imgOrigSize.h / img.height);
  call('getpixelcolor' + args() + '&posx=' + x + '&posy=' + y + '&radius=2&width=' + cur.imgOrigSize.w + '&chans=' + cur.imageChannels,
    function (t) { $('pixel').innerHTML = t; });
}
function another(which) {
  call('getanotherimage' + args() + '&image=' + which, function (t) {
    if (t.charAt(0) == '{') { cur = new Function('return ' + t)(); mask = '65535'; show(); } else $('msg').innerHTML = t;
  });
}
function saveAnnotations() {
  call('uploadan' + args(), function (t) { $('msg').innerHTML = t; }, $('annotations').value);
}
function poll() {
  call('poll?icctimestamp=' + ts, function (t) {
    if (t == '') { poll(); return; }
    if (t.charAt(0) != '[') return;
    var answer = new Function('return ' + t)();
    ts = answer[0];
    $('msg').innerHTML = answer[1] + ' ' + answer[2];
    colors();
    poll();
  });
}
</script>
</head>
<body onload="show(); poll()">
<h1>${sessionScope['dradanix.solbevio.title']}</h1>
<p><a href="dradanix_pages.jsp">${sessionScope['dradanix.button.back']}</a>
<input type="button" value="${sessionScope['dradanix.button.backward']}" onclick="another('previous')"/>
<input type="button" value="${sessionScope['dradanix.button.forward']}" onclick="another('next')"/></p>
<p id="msg"><%= image == null ? session.getAttribute("dradanix.solbevio.noImage") + " " + solbevio.getIccErrorMsg() : "" %></p>
<table>
<tr><td>${sessionScope['dradanix.solbevio.size']}</td><td id="size"></td></tr>
<tr><td>${sessionScope['dradanix.solbevio.resolution']}</td><td id="resolution"></td></tr>
<tr><td>${sessionScope['dradanix.solbevio.colors']}</td><td id="colors"></td></tr>
<tr><td>${sessionScope['dradanix.solbevio.pixel']}</td><td id="pixel"></td></tr>
</table>
<img id="img" src="transparent-1x1.png" alt="" style="max-width: 100%" onclick="pixel(event)"/>
<p>${sessionScope['dradanix.solbevio.annotations']}<br/><textarea id="annotations" rows="4" cols="80"></textarea>
<input type="button" value="${sessionScope['dradanix.button.save']}" onclick="saveAnnotations()"/></p>
<form method="post" enctype="multipart/form-data" action="uploadicc" target="icc">
${sessionScope['dradanix.solbevio.profile']} <input type="file" name="testFile"/>
<input type="submit" value="${sessionScope['dradanix.button.upload']}"/>
</form>
<iframe name="icc" style="display: none"></iframe>
</body>
</html>
