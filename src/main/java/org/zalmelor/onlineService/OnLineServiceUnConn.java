/*
 * Logs a session out of the chat and answers with an XML users element. A server session is
 * refused with serverhaveuser while ServerOfUserHashMap still lists customers for it; otherwise
 * its history in UserMessageMap is formatted and passed to OnlineServiceDataBaseOP.insertMessage.
 * A customer session records its session id in tempServerOfOutUserHashMap for the server's next
 * poll, is removed from its server's customer list, flushes the server's history the same way and
 * loses its selfId attribute. In every case that is not refused, the caller's entry is removed
 * from OnLineUserHashMap.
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

public class OnLineServiceUnConn extends ChatServlet {

	private static final long serialVersionUID = 1L;

	public OnLineServiceUnConn() {
		super();
	}

	/**
	 * Falls back to the raw id when the user is no longer in the map, as for a customer who has
	 * already left.
	 */
	private String getUserName(HashMap<String, User> OnLineUserHashMap,
			String userId) {
		String userName = "";
		User user = OnLineUserHashMap.get(userId);
		if (user == null) {
			userName = userId;
		} else {
			userName = user.getUserName();
		}
		return userName;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = request.getSession();
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/xml");
		StringBuffer sb = new StringBuffer("<users>");
		ServletContext context = this.getServletContext();
		boolean isServer = false;
		Object isServerObj = session.getAttribute("isServer");
		if(isServerObj != null && "true".equals(isServerObj.toString())){
			isServer = true;
		}
		
		Object onlineUserObj = context.getAttribute("OnLineUserHashMap");
		
		HashMap<String, User> OnLineUserHashMap = null;
		if (onlineUserObj != null) {
			OnLineUserHashMap = (HashMap<String, User>) onlineUserObj;
		}

		String selfId = session.getAttribute("selfId") == null ? "" : (String) session.getAttribute("selfId");
		String serverId = session.getAttribute("serverId") == null ? "" : (String) session.getAttribute("serverId");

		HashMap<String, ArrayList<User>> ServerOfUserHashMap = null;
		Object serverOfUserObj = context.getAttribute("ServerOfUserHashMap");
		if(serverOfUserObj != null){
			ServerOfUserHashMap = (HashMap<String, ArrayList<User>>)serverOfUserObj;
		}
		// server get chat information
		if (isServer) {
			// A server that still has customers is not logged out: the reply carries
			// serverhaveuser and no shared state is changed.
			if (ServerOfUserHashMap != null) {
				// selfId server
				ArrayList<User> arr = ServerOfUserHashMap.get(selfId);
				if (arr != null && arr.size()>0) {
					sb.append("<serverhaveuser>have</serverhaveuser>")
					.append("</users>");
					response.getWriter().print(sb.toString());
					return;
				}
			}
			// messages
			Object messageObjMap = context.getAttribute("UserMessageMap");
			if (messageObjMap != null) {
				HashMap<String, ArrayList<Message>> userMessageMap = (HashMap<String, ArrayList<Message>>) messageObjMap;
				// a server's messages are stored under its own id
				ArrayList<Message> messages = userMessageMap.get(selfId);
				if (messages != null && messages.size()>0) {
					StringBuffer serverSb = new StringBuffer();
					// StringBuffer append one
					for (Message mess : messages) {
						// Each message becomes one element holding its send time, two spaces, the
						// sender's name, a colon and the trimmed text, for example <message>[time]
						// custom3: hi</message>, and the elements are joined with no separator.
						StringBuffer messageSb = new StringBuffer("<message>")
						.append(mess.getSendTime()).append("  ")
						.append(getUserName(OnLineUserHashMap, mess.getFrom()))
						.append(": ");
						messageSb.append(mess.getContent().trim());
						messageSb.append("</message>");
						serverSb.append(messageSb.toString());
					}
					// insert messages to database
					if (OnlineServiceDataBaseOP.insertMessage(selfId,serverSb.toString())) {
						// clear list after append
						messages.clear();
					}
				}
			}
		} else {
			// save custom user send back server temp use
			Object tempServerOfOutUserObj = context.getAttribute("tempServerOfOutUserHashMap");
			
			HashMap<String, ArrayList<String>> tempServerOfOutUserHashMap 
				= tempServerOfOutUserObj == null ? new HashMap<String, ArrayList<String>>() 
						: (HashMap<String, ArrayList<String>>) tempServerOfOutUserObj;
			
			ArrayList<String> outUserList = tempServerOfOutUserHashMap.get(serverId);
			outUserList = outUserList == null ? new ArrayList<String>() : outUserList;
				
			// The session id is recorded because a customer's selfId is its session id, and
			// GetOnLineUserServlet passes it to the server as a departed user.
			outUserList.add(session.getId());
			tempServerOfOutUserHashMap.put(serverId, outUserList);
			context.setAttribute("tempServerOfOutUserHashMap", tempServerOfOutUserHashMap);
			
			// not server,out relation
			if (ServerOfUserHashMap != null) {
				ArrayList<User> serveronlineuserlist = ServerOfUserHashMap
						.get(serverId);
				if (serveronlineuserlist != null) {
					if(serveronlineuserlist.size()>0){
						for (User user : serveronlineuserlist) {
							if (user.getId().equals(selfId)) {
								// Stopping right after the removal is required, because continuing
								// the for-each loop over a list that was just changed would throw.
								serveronlineuserlist.remove(user);
								break;
							}
						}
					}
					
				}
			}
			// custom send messages to server
			Object messageObjMap = context.getAttribute("UserMessageMap");
			if (messageObjMap != null) {
				HashMap<String, ArrayList<Message>> userMessageMap = (HashMap<String, ArrayList<Message>>) messageObjMap;
				// selected server id
				ArrayList<Message> messages = userMessageMap.get(serverId);
				// The customer flushes the whole list under the server id, which holds lines from
				// the server and from the server's other customers as well.
				if (messages != null && messages.size()>0) {
					StringBuffer clientSb = new StringBuffer();
					// StringBuffer append one
					for (Message mess : messages) {
						StringBuffer messageSb = new StringBuffer("<message>")
						.append(mess.getSendTime()).append("  ")
						.append(getUserName(OnLineUserHashMap, mess.getFrom()))
						.append(": ");
						messageSb.append(mess.getContent().trim());
						messageSb.append("</message>");
						clientSb.append(messageSb.toString());
					}
					// insert messages to database
					if (OnlineServiceDataBaseOP.insertMessage(serverId,clientSb.toString())) {
						// clear list after append
						messages.clear();
					}
				}
			}
			// Only the session attribute is removed; the local selfId is still used below to drop
			// the entry from the online map.
			session.removeAttribute("selfId");
		}
		sb.append("</users>");
		// The map is absent if no login was ever recorded, in which case the removal is skipped.
		if (OnLineUserHashMap != null) {
			OnLineUserHashMap.remove(selfId);
		}
		
		response.getWriter().print(sb.toString());
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

}
