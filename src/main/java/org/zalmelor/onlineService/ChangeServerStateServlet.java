/*
 * Sets the busy flag of the caller's entry in the shared OnLineUserHashMap from the PagePassIsBusy
 * parameter and answers with an empty success element. The caller is found by the session's
 * selfId, which OnLineServiceConn stores at login, and the busy flag is what OnLineServiceConn
 * checks before assigning a customer to a server.
 */
package org.zalmelor.onlineService;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.zalmelor.onlineService.bean.User;

public class ChangeServerStateServlet extends ChatServlet {

	private static final long serialVersionUID = 1L;

	public ChangeServerStateServlet() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		String isBusy = request.getParameter("PagePassIsBusy");
		// A missing or empty parameter ends the request with no body.
		if (isBusy == null || "".equals(isBusy)) {
			return;
		}
		ServletContext context = this.getServletContext();
		Object obj = context.getAttribute("OnLineUserHashMap");
		HttpSession session = request.getSession();
		response.setContentType("text/xml");

		if (obj == null || session.getAttribute("selfId") == null) {
			return;
		}
		HashMap<String, User> OnLineUserHashMap = (HashMap<String, User>) obj;
		User user = OnLineUserHashMap.get(session.getAttribute("selfId"));
		if (user != null) {
			// Values other than exactly true or false leave the flag unchanged but still get the
			// success reply.
			if (isBusy.equals("true")) {
				user.setIsBusy(true);
			} else if (isBusy.equals("false")) {
				user.setIsBusy(false);
			}
			response.getWriter().print("<success></success>");
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

}
