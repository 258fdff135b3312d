<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>在线客服</title></head>
<body>
<h1>在线客服</h1>
<form action="/OnLineServiceSendMessageServlet" method="post" target="reply">
	消息 <input name="mysendMessage"> <button>发送</button>
</form>
<ul>
	<li><a href="/OnLineReceiveMeServlet" target="reply">我的消息</a></li>
	<li><a href="/OnLineServiceUnConn" target="reply">离开</a></li>
</ul>
<iframe name="reply" width="600" height="200"></iframe>
</body>
</html>
