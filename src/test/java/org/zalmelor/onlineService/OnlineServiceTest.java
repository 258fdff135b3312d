/*
 * Drives the online-service web application over real HTTP: each test resets the database, starts
 * Jetty on a free port with src/main/webapp, and plays agents and customers as Browser objects
 * that each keep their own session cookie. Answers are asserted as raw response text, with
 * localized messages looked up through the application's properties rather than written out.
 */
package org.zalmelor.onlineService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.jivesoftware.database.DbConnectionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zalmelor.TestDatabase;

/**
 * The web chat served through web.xml, a new application for each test.
 */
public class OnlineServiceTest {

	private Server server;

	/**
	 * One user: keeps its session cookie.
	 */
	private class Browser {
		/**
		 * Only the name=value part of the last Set-Cookie, sent back on every later request so the
		 * servlets see one session.
		 */
		private String cookie;
		/**
		 * Location header of the last response; redirects are not followed, so connect's target
		 * page can be checked here.
		 */
		private String location;

		/**
		 * Requests the path and returns the body read in the given charset.
		 */
		String get(String path, String charset) throws Exception {
			// The server was bound to port 0, so the port actually chosen is read back.
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
			con.setInstanceFollowRedirects(false);
			if (cookie != null) {
				con.setRequestProperty("Cookie", cookie);
			}
			// Reading the first header sends the request; a status of 400 or more would make
			// getInputStream throw.
			location = con.getHeaderField("Location");
			String setCookie = con.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				cookie = setCookie.split(";")[0];
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = con.getInputStream()) {
				for (int b; (b = in.read()) != -1;) {
					body.write(b);
				}
			}
			return body.toString(charset).trim();
		}

		String get(String path) throws Exception {
			return get(path, "UTF-8");
		}

		/**
		 * Signs in or connects; the answer of a refusal is written in GBK.
		 */
		String connect(String query) throws Exception {
			return get("/OnLineServiceConn?" + query, "GBK");
		}

		void send(String message, String toUserId) throws Exception {
			get("/OnLineServiceSendMessageServlet?mysendMessage=" + URLEncoder.encode(message, "UTF-8") + "&toUserId=" + toUserId);
		}
	}

	private static String text(String key) {
		return PropertiesUitl.getInstaince().getProperty(key);
	}

	@Before
	public void start() throws Exception {
		TestDatabase.reset("webchat-data.sql");
		server = new Server(new InetSocketAddress("localhost", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the web application use the test's class path, so servlets
		// and the test share classes such as DbConnectionManager.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void agentAndCustomerChatUntilBothLeave() throws Exception {
		Browser agent = new Browser();
		Browser customer = new Browser();
		agent.connect("isServer=true&serverId=alice");
		assertTrue(agent.location.endsWith("/onlineServiceServerRedirect.jsp"));
		customer.connect("selectServerId=alice");
		assertTrue(customer.location.endsWith("/onlineservice2.jsp"));

		String users = agent.get("/GetOnLineUserServlet");
		// Exactly one online user, named with the custom-name text plus 1; the captured id is what
		// the agent later sends its reply to.
		Matcher newUser = Pattern.compile("<onlineusers><user><id>([^<]+)</id><name>" + text("onlineservice.customName") + "1</name></user></onlineusers>").matcher(users);
		assertTrue(users, newUser.find());
		String customerId = newUser.group(1);
		// A second poll lists no user, so each arrival is reported once.
		assertFalse(agent.get("/GetOnLineUserServlet").contains("<user>"));

		// the text is shown as written, in the page and in the XML history
		customer.send("你好 <b> & c", "");
		assertEquals("[" + text("onlineservice.customName") + "1]:你好 &lt;b&gt; &amp; c", agent.get("/OnLineReceiveMeServlet"));
		// Each message is delivered once; the next poll is empty.
		assertEquals("", agent.get("/OnLineReceiveMeServlet"));
		agent.send("您好,请讲", customerId);
		assertEquals("[王丽]:您好,请讲", customer.get("/OnLineReceiveMeServlet"));
		assertEquals("", customer.get("/OnLineReceiveMeServlet"));

		// The agent leaving while its customer is still connected gets serverhaveuser.
		assertEquals("<users><serverhaveuser>have</serverhaveuser></users>", agent.get("/OnLineServiceUnConn"));
		assertEquals("<users></users>", customer.get("/OnLineServiceUnConn"));
		// After the customer leaves, the agent's list names it under outlineusers.
		assertTrue(agent.get("/GetOnLineUserServlet").contains("<outlineusers><user><id>" + customerId + "</id></user></outlineusers>"));
		assertEquals("<users></users>", agent.get("/OnLineServiceUnConn"));

		String history = agent.get("/OnlineChatHistoryServlet");
		assertTrue(history, history.matches("<chatmessages><message>\\[[-0-9: ]+\\]  " + text("onlineservice.customName")
				+ "1: 你好 &lt;b&gt; &amp; c</message><message>\\[[-0-9: ]+\\]  王丽: 您好,请讲</message></chatmessages>"));
		// the send time is the time of day now, hours counted from 00
		SimpleDateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]");
		// Non-lenient, so a field out of range such as hour 24 fails the parse instead of rolling
		// over.
		format.setLenient(false);
		// 21 characters: 1 bracket, 10 for the date, 1 space, 8 for the time, 1 bracket, the first
		// message's time stamp.
		Date sent = format.parse(history.substring("<chatmessages><message>".length(), "<chatmessages><message>".length() + 21));
		assertTrue(Math.abs(System.currentTimeMillis() - sent.getTime()) < 60000);
		// The customer, having left, gets err instead of history.
		assertEquals("<chatmessages><err>err</err></chatmessages>", customer.get("/OnlineChatHistoryServlet"));
		// gone: a customer who comes now finds no agent
		assertEquals(text("onlineservice.server.outlineorbusy"), new Browser().connect("selectServerId=alice"));
	}

	@Test
	public void signInAndConnectionAreRefusedWhereTheyCannotBe() throws Exception {
		// Before any agent signs in, a customer is refused with noserver, and bob, not an agent in
		// this data, cannot sign in as one.
		assertEquals(text("onlineservice.noserver"), new Browser().connect("selectServerId=alice"));
		assertEquals(text("onlineservice.younotserver"), new Browser().connect("isServer=true&serverId=bob"));

		Browser agent = new Browser();
		agent.connect("isServer=true&serverId=alice");
		// An empty selection, an agent who is not online, and a busy agent are each refused.
		assertEquals(text("onlineservice.selectserver"), new Browser().connect("selectServerId="));
		assertEquals(text("onlineservice.server.outlineorbusy"), new Browser().connect("selectServerId=bob"));
		assertEquals("<success></success>", agent.get("/ChangeServerStateServlet?PagePassIsBusy=true"));
		assertEquals(text("onlineservice.server.outlineorbusy"), new Browser().connect("selectServerId=alice"));
		agent.get("/ChangeServerStateServlet?PagePassIsBusy=false");
		new Browser().connect("selectServerId=alice");
		assertTrue(agent.get("/GetOnLineUserServlet").contains("<onlineusers><user>"));
	}

	@Test
	public void chatThatCannotBeStoredIsKeptForTheNextStore() throws Exception {
		Browser agent = new Browser();
		Browser customer = new Browser();
		agent.connect("isServer=true&serverId=alice");
		customer.connect("selectServerId=alice");
		customer.send("你好", "");
		// Renaming the table makes storing the chat fail when the customer leaves; the leave is
		// still answered normally.
		execute("alter table ofonlineservicemessage rename to away");
		assertEquals("<users></users>", customer.get("/OnLineServiceUnConn"));
		execute("alter table away rename to ofonlineservicemessage");
		// With the table back, the agent's leave stores the chat kept from the failed attempt.
		agent.get("/OnLineServiceUnConn");
		assertTrue(agent.get("/OnlineChatHistoryServlet").contains(": 你好</message>"));
	}

	@Test
	public void messageOfACustomerWhoLeftIsRead() throws Exception {
		Browser agent = new Browser();
		Browser customer = new Browser();
		agent.connect("isServer=true&serverId=alice");
		customer.connect("selectServerId=alice");
		customer.send("再见", "");
		customer.get("/OnLineServiceUnConn");
		// A message sent just before the customer left still reaches the agent, once.
		assertTrue(agent.get("/OnLineReceiveMeServlet").endsWith("]:再见"));
		assertEquals("", agent.get("/OnLineReceiveMeServlet"));
	}

	private static void execute(String sql) throws Exception {
		try (Connection con = DbConnectionManager.getConnection(); Statement statement = con.createStatement()) {
			statement.execute(sql);
		}
	}

	@Test
	public void agentIsAddedAndChatMessagesDeleted() throws Exception {
		// addServer is false for a user that does not exist and true for bob, who can then sign in
		// as an agent.
		assertFalse(OnlineServiceDataBaseOP.addServer("nobody"));
		assertTrue(OnlineServiceDataBaseOP.addServer("bob"));
		Browser agent = new Browser();
		agent.connect("isServer=true&serverId=bob");
		assertTrue(agent.location.endsWith("/onlineServiceServerRedirect.jsp"));

		// Stored fragments come back wrapped in chatmessages in insertion order.
		OnlineServiceDataBaseOP.insertMessage("bob", "<message>a</message>");
		OnlineServiceDataBaseOP.insertMessage("bob", "<message>b</message>");
		assertEquals("<chatmessages><message>a</message><message>b</message></chatmessages>", agent.get("/OnlineChatHistoryServlet"));
		assertTrue(OnlineServiceDataBaseOP.deleteChatMessage("bob"));
		assertEquals("<chatmessages></chatmessages>", agent.get("/OnlineChatHistoryServlet"));
		assertFalse(OnlineServiceDataBaseOP.deleteChatMessage("alice"));
	}
}
