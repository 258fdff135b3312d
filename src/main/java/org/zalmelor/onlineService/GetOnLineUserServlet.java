/*
 * Reports to a server session the customers who joined and left since its last poll, as an XML
 * users document with onlineusers and outlineusers lists. Joins come from the
 * tempServerOfUserHashMap lists filled by OnLineServiceConn. Departures come from the
 * tempServerOfOutUserHashMap id lists filled by OnLineServiceUnConn. Both maps are keyed by the
 * server's id, and each list is cleared once written, so every change reaches one poll only.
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

import org.zalmelor.onlineService.bean.User;

public class GetOnLineUserServlet extends ChatServlet {

	private static final long serialVersionUID = 1L;

	public GetOnLineUserServlet() {
		super();
	}

	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		ServletContext context = this.getServletContext();
		HttpSession sessions = request.getSession();
		response.setCharacterEncoding("utf-8");
		String selfId = sessions.getAttribute("selfId") == null ? "" : (String) sessions.getAttribute("selfId");
		StringBuffer sb = new StringBuffer("<?xml version='1.0' encoding='utf-8'?><users>");
		// Only a session flagged as server and holding a selfId gets the inner lists; any other
		// caller receives an empty users element.
		if(sessions.getAttribute("isServer")!= null && !selfId.equals("")){
			sb.append("<onlineusers>");
			if(context.getAttribute("tempServerOfUserHashMap") != null){
				HashMap<String, ArrayList<User>> onlineUserMap = (HashMap<String, ArrayList<User>>) context.getAttribute("tempServerOfUserHashMap");
				ArrayList<User> arr = onlineUserMap.get(selfId);
				if(arr != null && arr.size()>0){
					for(int i=0;i<arr.size();i++){
						User user = arr.get(i);
						sb.append("<user>").append("<id>").append(user.getId()).append("</id>");
						sb.append("<name>").append(user.getUserName()).append("</name>").append("</user>");
					}
					// Clearing empties the same list object that is stored in the map, so the next
					// poll shows only customers added after this one.
					arr.clear();
				}
			}
			sb.append("</onlineusers>");
			// outline user
			sb.append("<outlineusers>");
			if(context.getAttribute("tempServerOfOutUserHashMap") != null){
				HashMap<String, ArrayList<String>> tempServerOfOutUserHashMap = (HashMap<String, ArrayList<String>>) context.getAttribute("tempServerOfOutUserHashMap");
				ArrayList<String> outlineArr = tempServerOfOutUserHashMap.get(selfId);
				if(outlineArr != null && outlineArr.size()> 0){
					for(String outlineUserId : outlineArr){
						// Departed users are sent by id alone, since a customer's id is its
						// session id and its name is no longer needed here.
						sb.append("<user>").append("<id>").append(outlineUserId).append("</id>").append("</user>");
					}
					// remove user after  send to server
					outlineArr.clear();
				}
			}
			sb.append("</outlineusers>");
		}
		sb.append("</users>");
		response.setContentType("text/xml");
		response.getWriter().println(sb.toString());
	}

	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
