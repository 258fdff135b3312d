/*
 * Accepts a chat line from the mysendMessage parameter, escapes it, stamps it with the current
 * time and queues it twice in context maps keyed by user id. tempUserMessageMap is the delivery
 * queue drained by OnLineReceiveMeServlet. UserMessageMap is the history that OnLineServiceUnConn
 * writes to the database when a session leaves. A server session sends to the toUserId parameter,
 * while a customer always sends to the serverId saved in its session at login.
 */
package org.zalmelor.onlineService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.zalmelor.onlineService.bean.Message;

public class OnLineServiceSendMessageServlet extends ChatServlet {

	private static final long serialVersionUID = 1L;

	public OnLineServiceSendMessageServlet() {
		super();
	}

	/**
	 * Appends the message to the list under serverId in the named context map, creating the map
	 * and the list when absent and storing both back, so the first message for an id starts a
	 * one-element list.
	 */
	private void inserMessage(ServletContext context, Message message,
			String serverId, String contextMapObjName) {
		Object tempObj = context.getAttribute(contextMapObjName);
		HashMap<String, ArrayList<Message>> tempMessageMap = tempObj == null ? new HashMap<String, ArrayList<Message>>()
				: (HashMap<String, ArrayList<Message>>) tempObj;
		ArrayList<Message> serverMessage = tempMessageMap.get(serverId);
		if (serverMessage == null) {
			serverMessage = new ArrayList<Message>();
		}
		serverMessage.add(message);
		tempMessageMap.put(serverId, serverMessage);
		context.setAttribute(contextMapObjName, tempMessageMap);
	}

	// the text is shown in pages and kept in the XML history
	private String escape(String text) {
		// The ampersand is replaced first so that the entities produced for < and > are not
		// escaped a second time; a<b becomes a&lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String getNowTime() {
		Date d = new Date();
		// The square brackets are literal in the pattern, so the stamp carries its own brackets
		// into every stored message.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"[yyyy-MM-dd HH:mm:ss]");
		return sdf.format(d);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		String sendMessage = request.getParameter("mysendMessage");
		ServletContext context = this.getServletContext();
		if (sendMessage == null || "".equals(sendMessage)) {
			System.out.println("send Message is null or ''");
			return;
		}
		sendMessage = escape(sendMessage);
		HttpSession session = request.getSession();
		boolean isServer = false;
		Object isServerObj = session.getAttribute("isServer");
		if(isServerObj != null && "true".equals(isServerObj.toString())){
			isServer = true;
		}
		if(isServer){
			String toUserId = request.getParameter("toUserId");
			// The literal text undefined is rejected along with a missing or empty target.
			if(toUserId== null || toUserId.equals("") || toUserId.equals("undefined")){
				return;
			}
			String selfId = (String) session.getAttribute("selfId");
			Message message = new Message(selfId, toUserId,
					sendMessage.trim(), getNowTime());
			this.inserMessage(context, message, toUserId, "tempUserMessageMap");
			// For a server, the history copy goes under the server's own id, which is where
			// OnLineServiceUnConn looks for a server's messages.
			this.inserMessage(context, message, selfId, "UserMessageMap");
		}else{
			String serverId = "";
			if (session.getAttribute("serverId") == null) {
				return;
			}
			serverId = (String) session.getAttribute("serverId");
			String selfId = (String) session.getAttribute("selfId");
			Message message = new Message(selfId, serverId, sendMessage.trim(), getNowTime());
			this.inserMessage(context, message, serverId, "tempUserMessageMap");
			// A customer's history copy also goes under the serverId, so one server's list holds
			// lines from the server and from all its customers.
			this.inserMessage(context, message, serverId, "UserMessageMap");
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

}
