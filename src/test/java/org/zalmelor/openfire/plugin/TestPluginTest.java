/*
 * Exercises the plugin's IQ handlers and its message interceptor inside the XMPPServer on the test
 * class path. The database is reset once for the class and main runs once on two stanzas read from
 * standard input; every test then routes IQs straight through the IQ router and reads replies as
 * XML text. Tests share one database, so each uses its own names, such as a different qun or
 * address-book entry.
 */
package org.zalmelor.openfire.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.dom4j.DocumentHelper;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.interceptor.InterceptorManager;
import org.jivesoftware.openfire.roster.RosterItemProvider;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmpp.packet.IQ;
import org.xmpp.packet.Message;
import org.zalmelor.TestDatabase;
import org.zalmelor.openfire.custom.DepartmentManager;
import org.zalmelor.openfire.saveChatData.ChatDataManager;

/**
 * The seven handlers as the stand-in server registers them from plugin.xml.
 */
public class TestPluginTest {

	/**
	 * What main printed for the two startup stanzas, captured once for the startup test.
	 */
	private static String startOutput;

	@BeforeClass
	public static void startServer() throws Exception {
		TestDatabase.reset("plugin-data.sql");
		// One stanza per line: bob's flag query and a chat from alice to carol, which the
		// chat-history test later finds.
		startOutput = run("<iq type='get' id='f' from='bob@localhost/pc' to='localhost'><flag xmlns='org:zalmelor:flag'/></iq>\n"
				+ "<message type='chat' from='alice@localhost/pc' to='carol@localhost/pc'><body>hi carol</body></message>\n");
	}

	/**
	 * Runs the stand-in server's main on the given input and returns what it printed.
	 */
	private static String run(String input) throws Exception {
		// Standard input and output are swapped for the run and restored in finally, even when
		// main throws.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		// Auto-flush, so everything printed is in the buffer when main returns.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			XMPPServer.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	private static String send(String type, String from, String to, String child) throws Exception {
		// Values go in unescaped between single quotes, so they must not contain quotes, < or &.
		String xml = "<iq type='" + type + "' id='t' from='" + from + "' to='" + to + "'>" + child + "</iq>";
		// toXML renders attributes in double quotes, which the assertions match.
		return XMPPServer.getInstance().getIQRouter().route(new IQ(DocumentHelper.parseText(xml).getRootElement())).toXML();
	}

	/**
	 * Sends the IQ and returns, with the reply, what the server routed meanwhile.
	 */
	private static String sendCapturing(String type, String from, String child) throws Exception {
		// Whatever the server prints while the IQ is handled, such as its routed to lines, is
		// appended after the reply.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			return send(type, from, "localhost", child) + printed.toString("UTF-8");
		} finally {
			System.setOut(out);
		}
	}

	private static String qun(String operater, String qunName, String description) {
		// qunName, description and operater are inserted as element text, unescaped.
		return "<myqun xmlns='org:zalmelor:qun'><qun><qunName>" + qunName + "</qunName><description>" + description
				+ "</description><operater>" + operater + "</operater></qun></myqun>";
	}

	@Test
	public void startCommandLoadsThePluginAndAnswersEachStanza() {
		// Output starts with the plugin's init line, holds bob's finish yes answer and the routed
		// chat, and ends with the stop line.
		assertTrue(startOutput.startsWith("初始化插件"));
		assertTrue(startOutput.contains("<finish>yes</finish>"));
		assertTrue(startOutput.contains("routed to carol@localhost/pc: <message type=\"chat\""));
		assertTrue(startOutput.trim().endsWith("停止插件"));
	}

	@Test
	public void addressBookIsListedCreatedUpdatedAndDeleted() throws Exception {
		String books = "<addressBooks xmlns='address-books'/>";
		// Entry 1, Dan, comes from the loaded data.
		assertTrue(send("get", "alice@localhost/pc", "localhost", books).contains("<addressbookId>1</addressbookId><ncikname>Dan</ncikname>"));

		// An empty addressbookId with operater create adds an entry; the reply carries the id the
		// database assigned, read back below.
		String created = send("set", "alice@localhost/pc", "localhost", "<addressBooks xmlns='address-books'><addressbook>"
				+ "<addressbookId/><ncikname>Eve</ncikname><email>eve@example.com</email><operater>create</operater></addressbook></addressBooks>");
		String id = TestDatabase.value("select addressbooksid from ofaddressbooks where name=? and username=?", "Eve", "alice");
		assertTrue(created.contains("<addressbookId>" + id + "</addressbookId>"));

		// Update is keyed by addressbookId and sets tell to 020.
		send("set", "alice@localhost/pc", "localhost", "<addressBooks xmlns='address-books'><addressbook>"
				+ "<addressbookId>" + id + "</addressbookId><ncikname>Eve</ncikname><tell>020</tell><operater>update</operater></addressbook></addressBooks>");
		assertEquals("020", TestDatabase.value("select tell from ofaddressbooks where name=?", "Eve"));
		// Company and department names are empty for an entry created with neither.
		assertTrue(send("get", "alice@localhost/pc", "localhost", books).contains("<ncikname>Eve</ncikname><companyName></companyName><departmentName></departmentName><tell>020</tell>"));

		// A set with item children and no operater deletes each listed id, here the loaded entry 1
		// and the new one, leaving alice with none.
		send("set", "alice@localhost/pc", "localhost", "<addressBooks xmlns='address-books'><addressbook><item>1</item></addressbook><addressbook><item>" + id + "</item></addressbook></addressBooks>");
		assertNull(TestDatabase.value("select name from ofaddressbooks where addressbooksid=1"));
		assertFalse(send("get", "alice@localhost/pc", "localhost", books).contains("<addressbook>"));
	}

	@Test
	public void addressBookIsChangedBeforeItsOwnerListsIt() throws Exception {
		// carol changes her book before ever listing it; neither create nor update may answer with
		// an error.
		String created = send("set", "carol@localhost/pc", "localhost", "<addressBooks xmlns='address-books'><addressbook>"
				+ "<addressbookId/><ncikname>Fay</ncikname><operater>create</operater></addressbook></addressBooks>");
		assertFalse(created, created.contains("error"));
		String id = TestDatabase.value("select addressbooksid from ofaddressbooks where name=?", "Fay");
		assertFalse(send("set", "carol@localhost/pc", "localhost", "<addressBooks xmlns='address-books'><addressbook><addressbookId>" + id
				+ "</addressbookId><ncikname>Fay</ncikname><tell>021</tell><operater>update</operater></addressbook></addressBooks>").contains("error"));
		assertTrue(send("get", "carol@localhost/pc", "localhost", "<addressBooks xmlns='address-books'/>").contains("<ncikname>Fay</ncikname><companyName></companyName><departmentName></departmentName><tell>021</tell>"));
	}

	@Test
	public void departmentTreeHoldsTheCompanyItsPeopleAndNestedDepartments() throws Exception {
		// The company part lists people outside any department: alice's name with her bare JID as
		// uid, and her email as a separate person.
		String tree = send("get", "alice@localhost/pc", "localhost", "<departments xmlns='org:zalmelor:department'/>");
		assertTrue(tree.contains("<company>Acme</company><person><name>王丽</name><uid>alice@localhost</uid></person>"
				+ "<person><email>alice@example.com</email></person>"));
		// A department carries its people, each with pid set to the department id, and nests its
		// sub-departments, here d2 inside d1.
		assertTrue(tree.contains("<departmentId>d1</departmentId><departmentName>Sales</departmentName><person><pid>d1</pid>"
				+ "<email>bob@example.com</email><phone>123456</phone><uid>bob@localhost</uid><name>李博</name></person>"
				+ "<department><parentId>d1</parentId><departmentId>d2</departmentId><departmentName>East Sales</departmentName>"
				+ "<person><pid>d2</pid><uid>carol@localhost</uid><name>张卡</name></person></department></department>"));
		// A department with no people or children still appears; the ampersand in its name is
		// escaped.
		assertTrue(tree.contains("<departmentId>d3</departmentId><departmentName>R&amp;D</departmentName></department>"));
		// each person of the departments becomes a friend of the asker, and back
		RosterItemProvider rosters = RosterItemProvider.getInstance();
		assertTrue(rosters.isExistRoster("alice", "bob@localhost") > 0);
		assertTrue(rosters.isExistRoster("bob", "alice@localhost") > 0);
		assertTrue(rosters.isExistRoster("carol", "alice@localhost") > 0);
		// The department JID set holds exactly the three people of the tree, asker included.
		assertEquals(new HashSet<String>(Arrays.asList("alice@localhost", "bob@localhost", "carol@localhost")),
				DepartmentManager.getInstance().getJidSet());
	}

	@Test
	public void enterpriseAccountIsGivenToItsUserOnly() throws Exception {
		String account = "<account xmlns='org:zalmelor:enterprise:enterprise'/>";
		// alice gets her account's user name and password; bob gets the empty account element
		// back.
		assertTrue(send("get", "alice@localhost/pc", "localhost", account).contains("<username>alice.erp</username><pwd>secret</pwd>"));
		assertTrue(send("get", "bob@localhost/pc", "localhost", account).contains("<account xmlns=\"org:zalmelor:enterprise:enterprise\"/>"));
	}

	@Test
	public void qunIsCreatedListedJoinedUpdatedAndLeft() throws Exception {
		// alice creates the qun and becomes its administrator.
		assertTrue(send("set", "alice@localhost/pc", "localhost", qun("create", "our team", "our team")).contains("<operater>success</operater>"));
		assertTrue(send("get", "bob@localhost/pc", "localhost", qun("quryAllSharedQun", "", "")).contains("<qunName>our team</qunName>"));
		// bob sees it among all quns but not among his own until he joins.
		assertFalse(send("get", "bob@localhost/pc", "localhost", qun("quryUserInSharedQun", "", "")).contains("<qunName>our team</qunName>"));

		String joined = sendCapturing("set", "bob@localhost/pc", qun("join", "our team", ""));
		assertTrue(joined.contains("<operater>addsuccess</operater>"));
		// Joining notifies the administrator, by bare JID, with the new member's name and the qun
		// name.
		assertTrue(joined.contains("routed to alice@localhost: <message to=\"alice@localhost\" from=\"bob@localhost/pc\"><nickName xmlns=\"nickName\">李博</nickName><qunName xmlns=\"qunName\">our team</qunName>"));
		// Local members are listed by node, alice and bob, the keys DefaultQunProvider stores.
		assertTrue(send("get", "bob@localhost/pc", "localhost", qun("quryUserInSharedQun", "", ""))
				.contains("<administrators><guanliyuan><ad>alice</ad><adName>王丽</adName></guanliyuan></administrators>"
						+ "<menbers><renyuan><menber>bob</menber><menberName>李博</menberName></renyuan></menbers>"));

		// Only an administrator may change the description: bob gets notadmin, alice gets
		// updatesuccess.
		assertTrue(send("set", "bob@localhost/pc", "localhost", qun("update", "our team", "bob's")).contains("<operater>notadmin</operater>"));
		assertTrue(send("set", "alice@localhost/pc", "localhost", qun("update", "our team", "our new team")).contains("<operater>updatesuccess</operater>"));
		assertEquals("our new team", TestDatabase.value("select description from ofqun where qunname='our team'"));

		// bob leaving notifies alice with leavequnName and removes his member row.
		String left = sendCapturing("set", "bob@localhost/pc", qun("delete", "our team", ""));
		assertTrue(left.contains("<operater>deleteSuccess</operater>"));
		assertTrue(left.contains("routed to alice@localhost: <message to=\"alice@localhost\" from=\"bob@localhost/pc\"><leavequnName xmlns=\"leavequnName\">our team</leavequnName>"));
		assertNull(TestDatabase.value("select username from ofqunuser where qunname='our team' and username='bob'"));
	}

	@Test
	public void qunRefusesWhatItCannotDo() throws Exception {
		// carol creates club, then each refusal code is checked in turn.
		send("set", "carol@localhost/pc", "localhost", qun("create", "club", "a club"));
		assertTrue(send("set", "carol@localhost/pc", "localhost", qun("create", "club", "again")).contains("<operater>qunexsist</operater>"));
		// carol is already a member, as creator, so joining answers userexsist.
		assertTrue(send("set", "carol@localhost/pc", "localhost", qun("join", "club", "")).contains("<operater>userexsist</operater>"));
		assertTrue(send("set", "bob@localhost/pc", "localhost", qun("join", "nowhere", "")).contains("<operater>groupnotexsist</operater>"));
		// bob never joined club, so leaving answers usernotexsist.
		assertTrue(send("set", "bob@localhost/pc", "localhost", qun("delete", "club", "")).contains("<operater>usernotexsist</operater>"));
		assertTrue(send("set", "carol@localhost/pc", "localhost", qun("update", "club", "a club")).contains("<operater>none</operater>"));
		assertTrue(send("set", "carol@localhost/pc", "localhost", qun("update", "nowhere", "x")).contains("<operater>qunnotfound</operater>"));
	}

	@Test
	public void usersOfAnotherDomainAreRefused() throws Exception {
		// A sender of another domain is refused per handler: not-allowed for quns, item-not-found
		// for address books, and no password even for a node named alice.
		assertTrue(send("set", "mallory@elsewhere/pc", "localhost", qun("create", "theirs", "")).contains("<not-allowed"));
		assertTrue(send("get", "mallory@elsewhere/pc", "localhost", "<addressBooks xmlns='address-books'/>").contains("<item-not-found"));
		assertFalse(send("get", "alice@elsewhere/pc", "localhost", "<account xmlns='org:zalmelor:enterprise:enterprise'/>").contains("<pwd>"));
	}

	@Test
	public void chatHistoryIsSavedAndTheInterceptedMessageFound() throws Exception {
		String chat = "<chatdatas xmlns='org:zalmelor:chatdata'><bodys><m><body> one </body></m></bodys></chatdatas>";
		// kept under the addressee as from_username and the sender as to_username
		send("set", "alice@localhost/pc", "carol@localhost", chat);
		send("set", "alice@localhost/pc", "carol@localhost", chat.replace("one", "two"));
		// The second save is appended to the same record, so the stored text holds both messages,
		// each body trimmed of its spaces.
		assertEquals("<message><body>one</body></message><message><body>two</body></message>",
				ChatDataManager.getInstance().getChatData("carol@localhost", "alice@localhost").getText());

		// the message that the server was started with is in the history, from either side
		String history = send("get", "carol@localhost/pc", "alice@localhost", "<chatdatas xmlns='org:zalmelor:chatdata'/>");
		assertTrue(history.contains("<message><to>carol@localhost</to><from>alice@localhost</from><date>"));
		// The startup chat closes the bodys list, so it is the last message returned.
		assertTrue(history.contains("<body>hi carol</body></message></bodys>"));
	}

	@Test
	public void interceptorStoresOnlyUnprocessedIncomingChatMessages() throws Exception {
		InterceptorManager interceptors = InterceptorManager.getInstance();
		String[] types = { "chat", "normal", "chat", "chat" };
		// Read and processed flags per case: 0 is outgoing chat, 1 is incoming normal, 2 is
		// incoming chat already processed, 3 is incoming unprocessed chat, the only one stored.
		boolean[][] readProcessed = { { false, false }, { true, false }, { true, true }, { true, false } };
		for (int i = 0; i < types.length; i++) {
			Message message = new Message();
			message.setType(Message.Type.valueOf(types[i]));
			message.setFrom("bob@localhost/pc");
			message.setTo("carol@localhost/pc");
			message.setBody("message " + i);
			// The session is null; the two booleans are the read and processed flags of
			// invokeInterceptors.
			interceptors.invokeInterceptors(message, null, readProcessed[i][0], readProcessed[i][1]);
		}
		// Stored under the sender's bare JID, exactly one row, with the body of message 3.
		assertEquals("1", TestDatabase.value("select count(*) from ofmessagedata where from_username='bob@localhost'"));
		assertEquals("message 3", TestDatabase.value("select body from ofmessagedata where from_username='bob@localhost'"));
	}

	@Test
	public void noticesAreSavedAndReadBack() throws Exception {
		String notices = "<noticedatas xmlns='org:zalmelor:noticedata'>";
		// No notices yet: an empty bodys element.
		assertTrue(send("get", "bob@localhost/pc", "localhost", notices + "</noticedatas>").contains("<bodys xmlns=\"\"/>"));
		send("set", "bob@localhost/pc", "localhost", notices + "<bodys><notice>meeting</notice></bodys></noticedatas>");
		send("set", "bob@localhost/pc", "localhost", notices + "<bodys><notice>lunch</notice></bodys></noticedatas>");
		// Read from another resource of bob, both notices come back in order; notice may carry
		// attributes, hence [^>]*.
		assertTrue(send("get", "bob@localhost/home", "localhost", notices + "</noticedatas>")
				.matches(".*<bodys xmlns=\"\"><notice[^>]*>meeting</notice><notice[^>]*>lunch</notice></bodys>.*"));
	}

	@Test
	public void assessmentFlagTellsWhetherAllAreAnswered() throws Exception {
		String flag = "<flag xmlns='org:zalmelor:flag'/>";
		// The flag answers no for alice and yes for bob, as the loaded data has their assessments.
		assertTrue(send("get", "alice@localhost/pc", "localhost", flag).contains("<finish>no</finish>"));
		assertTrue(send("get", "bob@localhost/pc", "localhost", flag).contains("<finish>yes</finish>"));
	}
}
