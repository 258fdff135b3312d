package org.zalmelor.onlineService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The chat servlets share their maps through the context, so they take one request at a time.
 */
public abstract class ChatServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		synchronized (request.getServletContext()) {
			super.service(request, response);
		}
	}
}
