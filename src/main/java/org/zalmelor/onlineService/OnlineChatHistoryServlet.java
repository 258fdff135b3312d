/*
 * Returns a server's stored chat history from OnlineServiceDataBaseOP.getChatData, wrapped in a
 * chatmessages element, for the session's selfId. Sessions not flagged as server or lacking a
 * selfId receive an err element instead.
 */
package org.zalmelor.onlineService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OnlineChatHistoryServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public OnlineChatHistoryServlet() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		HttpSession session = request.getSession();
		String selfId = "";
		String isServer = "";
		StringBuffer sb = new StringBuffer("<chatmessages>");
		if(session.getAttribute("selfId") != null){
			selfId = (String) session.getAttribute("selfId");
		}
		if(session.getAttribute("isServer") !=null){
			// OnLineServiceConn stores isServer as a boolean, so its text form is compared with
			// true.
			isServer =session.getAttribute("isServer").toString();
		}
		// only server can get chat history messages
		if(!isServer.equals("") && isServer.equals("true") && !selfId.equals("")){
			String messages = OnlineServiceDataBaseOP.getChatData(selfId);
			// A null result still yields an empty chatmessages element rather than an error.
			if(messages !=null){
				sb.append(messages);
			}
		}else{
			sb.append("<err>err</err>");
		}
		sb.append("</chatmessages>");
		response.setContentType("text/xml");
		response.getWriter().println(sb.toString());
	}

	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

}
