/*
 * Logs a session in either as a server or as a customer assigned to a chosen server, recording it
 * in context-wide maps that the other chat servlets read. A server request (isServer=true) must
 * have a name found by OnlineServiceDataBaseOP.loadServerName. It is then put into
 * OnLineUserHashMap under its serverId and redirected to its own page. A customer request needs an
 * online, non-busy server id in selectServerId; the customer is keyed by its session id, given a
 * numbered name and appended to both ServerOfUserHashMap and tempServerOfUserHashMap, the latter
 * being the queue the server drains when polling for new users. Refusals are plain-text messages
 * taken from PropertiesUitl with built-in defaults.
 */
package org.zalmelor.onlineService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.zalmelor.onlineService.bean.User;

public class OnLineServiceConn extends ChatServlet {

	private static final long serialVersionUID = 1L;

	public OnLineServiceConn() {
		super();
	}

	/**
	 * init is overridden with an empty body, so the config is never passed to the superclass.
	 */
	@Override
	public void init(ServletConfig config) {
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setCharacterEncoding("gbk");
		request.setCharacterEncoding("utf-8");
		HttpSession session = request.getSession();
		String sessionId = session.getId();
		boolean isServer = false;
		// The context is taken from the session rather than from this servlet, because the empty
		// init does not hand the config to the superclass.
		ServletContext context = session.getServletContext();

		String serverId = request.getParameter("serverId");

		Object onlineUserObj = context.getAttribute("OnLineUserHashMap");

		// A fresh map is used when none exists yet; it is published to the context only when a
		// login succeeds.
		HashMap<String, User> OnLineUserHashMap = onlineUserObj == null ? new HashMap<String, User>()
				: (HashMap<String, User>) onlineUserObj;
		HashMap<String, ArrayList<User>> ServerOfUserHashMap = null;

		Object serverOfUserObj = context.getAttribute("ServerOfUserHashMap");

		String selectServerId = request.getParameter("selectServerId");

		if ("true".equals(request.getParameter("isServer"))) {
			isServer = true;
			String serverName = OnlineServiceDataBaseOP.loadServerName(serverId);
			// A null name means the id is not a known server, so the login is refused with a text
			// message.
			if (serverName == null) {
				response.getWriter().print(
						PropertiesUitl.getInstaince().getProperty(
								"onlineservice.younotserver",
								"You not server,no permission!"));
				return;
			}
			User user = new User(serverId, serverName, "0", isServer,false);
			// Logging in again with the same serverId replaces the earlier entry.
			OnLineUserHashMap.put(serverId, user);

			context.setAttribute("OnLineUserHashMap", OnLineUserHashMap);

			if (serverOfUserObj != null) {
				ServerOfUserHashMap = (HashMap<String, ArrayList<User>>) serverOfUserObj;
				ArrayList<User> arrUser = ServerOfUserHashMap.get(serverId);
				// Customers already assigned to this server are handed to the new session as
				// onLineUser.
				if (arrUser != null) {
					session.setAttribute("onLineUser", arrUser);
				}
			}
			session.setAttribute("selfId", serverId);
			session.setAttribute("isServer", isServer );

			response.sendRedirect("/onlineServiceServerRedirect.jsp");
			return;
		} else {
			// Without the online map no login has been recorded yet, so customers are turned away.
			if(onlineUserObj==null){
				response.getWriter().print(
						PropertiesUitl.getInstaince().getProperty(
								"onlineservice.noserver",
								"No server is online,login later!"));
				return;
			}
			// not server
			if (selectServerId == null || "".equals(selectServerId)) {
				response.getWriter().print(
						PropertiesUitl.getInstaince().getProperty(
								"onlineservice.selectserver",
								"Please select server to chat!"));
				return;
			}

			int userNum = 0;
			// userNum is a context-wide counter that is only ever incremented, which keeps names
			// distinct: if it holds 4, the next customer is named customName plus 5, such as
			// custom5 with the default property.
			if (context.getAttribute("userNum") != null) {
				userNum = Integer.valueOf(context.getAttribute("userNum")
						.toString());
			}
			ServerOfUserHashMap = serverOfUserObj == null ? new HashMap<String, ArrayList<User>>()
					: (HashMap<String, ArrayList<User>>) serverOfUserObj;

			User userObj = OnLineUserHashMap.get(selectServerId);
			// The chosen id must name an online user that is flagged as server and is not marked
			// busy; otherwise the outlineorbusy message is shown.
			if (userObj != null && userObj.getIsServer()
					&& !userObj.getIsBusy()) {
				session.setAttribute("serverId", userObj.getId());
				// A customer's id is its session id, which the send, receive and disconnect
				// servlets later read back as selfId.
				session.setAttribute("selfId", sessionId);

				userNum++;
				context.setAttribute("userNum", userNum);

				String customName = PropertiesUitl.getInstaince()
						.getProperty("onlineservice.customName", "custom");
				User user = new User(sessionId,
						customName + userNum, "", isServer,false);
				ArrayList<User> ServerOfUserArrayList = ServerOfUserHashMap
						.get(userObj.getId()) == null ? new ArrayList<User>()
						: ServerOfUserHashMap.get(userObj.getId());
				ServerOfUserArrayList.add(user);
				ServerOfUserHashMap.put(userObj.getId(),
						ServerOfUserArrayList);
				// save to context
				context.setAttribute("ServerOfUserHashMap",
						ServerOfUserHashMap);

				// save temp user
				Object tempServerOfUserObj = context
						.getAttribute("tempServerOfUserHashMap");
				HashMap<String, ArrayList<User>> tempServerOfUserHashMap = tempServerOfUserObj == null ? new HashMap<String, ArrayList<User>>()
						: (HashMap<String, ArrayList<User>>) tempServerOfUserObj;
				// This list is kept apart from ServerOfUserHashMap because GetOnLineUserServlet
				// clears it after each poll, while the full list keeps the server's current
				// customers.
				ArrayList<User> tempServerOfUserArrayList = tempServerOfUserHashMap
						.get(userObj.getId()) == null ? new ArrayList<User>()
						: tempServerOfUserHashMap.get(userObj.getId());
				tempServerOfUserArrayList.add(user);
				tempServerOfUserHashMap.put(userObj.getId(),
						tempServerOfUserArrayList);
				context.setAttribute("tempServerOfUserHashMap",
						tempServerOfUserHashMap);

				OnLineUserHashMap.put(sessionId, user);
				context.setAttribute("OnLineUserHashMap", OnLineUserHashMap);
				
				// isServer is false here, and OnLineServiceSendMessageServlet relies on it to
				// route the customer's messages to the session's serverId.
				request.getSession().setAttribute("isServer", isServer );

				response.sendRedirect("/onlineservice2.jsp");
				return;
			} else {
				response.getWriter().print(
						PropertiesUitl.getInstaince().getProperty(
								"onlineservice.server.outlineorbusy",
								"The server outline,please select other server!"));
				return;
			}
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}
}
