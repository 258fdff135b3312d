<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>在线客服</title></head>
<body>
<h1>在线客服</h1>
<form action="/OnLineServiceSendMessageServlet" method="post" target="reply">
	客户编号 <input name="toUserId"> 消息 <input name="mysendMessage"> <button>发送</button>
</form>
<ul>
	<li><a href="/GetOnLineUserServlet" target="reply">新来和离开的客户</a></li>
	<li><a href="/OnLineReceiveMeServlet" target="reply">我的消息</a></li>
	<li><a href="/ChangeServerStateServlet?PagePassIsBusy=true" target="reply">忙</a>
		<a href="/ChangeServerStateServlet?PagePassIsBusy=false" target="reply">空闲</a></li>
	<li><a href="/OnlineChatHistoryServlet" target="reply">聊天记录</a></li>
	<li><a href="/OnLineServiceUnConn" target="reply">退出</a></li>
</ul>
<iframe name="reply" width="600" height="200"></iframe>
</body>
</html>
