/*
 * Drains the messages queued for the caller in tempUserMessageMap and returns them as one text
 * fragment, each written as [sender]:content. OnLineServiceSendMessageServlet fills that map keyed
 * by recipient id, and the caller is identified by the session's selfId. Sender ids are turned
 * into display names through OnLineUserHashMap.
 */
package org.zalmelor.onlineService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.zalmelor.onlineService.bean.Message;
import org.zalmelor.onlineService.bean.User;

public class OnLineReceiveMeServlet extends ChatServlet {

	private static final long serialVersionUID = 1L;

	public OnLineReceiveMeServlet() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		HttpSession sessions = request.getSession();
		response.setCharacterEncoding("utf-8");
		ServletContext context = this.getServletContext();
		Object selfIdObj = sessions.getAttribute("selfId");
		Object tempObj = context.getAttribute("tempUserMessageMap");
		Object OnLineUserObj = context.getAttribute("OnLineUserHashMap");
		// If the session has no selfId or either shared map is missing, the response is left
		// empty.
		if (selfIdObj == null || tempObj == null || OnLineUserObj == null) {
			return;
		}
		String selfId = (String) selfIdObj;
		HashMap<String, ArrayList<Message>> tempUserMessageMap = (HashMap<String, ArrayList<Message>>) tempObj;
		HashMap<String, User> OnLineUserHashMap = (HashMap<String, User>) OnLineUserObj;
		ArrayList<Message> serverMessage = tempUserMessageMap.get(selfId);
		// A caller with no queue yet also gets an empty response rather than an error.
		if (serverMessage == null) {
			return;
		}
		int size = serverMessage.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			Message m = serverMessage.get(i);
			sb.append("[");
			User tempU = OnLineUserHashMap.get(m.getFrom());
			// a sender who has left is named by its id
			sb.append(tempU == null ? m.getFrom() : tempU.getUserName());
			sb.append("]:").append(m.getContent());
			// The separator goes only between entries: messages x from A and y from B give
			// [A]:x<br/>[B]:y with no trailing break.
			if (i != size - 1) {
				sb.append("<br/>");
			}
		}
		// clear after
		serverMessage.clear();
		response.getWriter().print(sb.toString());
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
