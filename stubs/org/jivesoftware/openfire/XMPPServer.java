// Stand-in for the host XMPP server: the few services the plug-in asks of it, and a main that loads the plug-in
// named by plugin.xml and feeds it the stanzas read from standard input.
package org.jivesoftware.openfire;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.openfire.container.Plugin;
import org.jivesoftware.openfire.container.PluginManager;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.interceptor.InterceptorManager;
import org.jivesoftware.openfire.roster.RosterManager;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;
import org.zalmelor.openfire.custom.DepartmentManager;
import org.zalmelor.openfire.vcard.MyVcardManager;

public class XMPPServer {

	private static XMPPServer instance = new XMPPServer();
	private XMPPServerInfo serverInfo = new XMPPServerInfo();
	private RoutingTable routingTable = new RoutingTable();
	private RosterManager rosterManager = new RosterManager();
	private GroupManager groupManager = new GroupManager();
	private IQRouter iqRouter = new IQRouter();

	public static XMPPServer getInstance() {
		return instance;
	}

	public boolean isLocal(JID jid) {
		return jid != null && serverInfo.getXMPPDomain().equals(jid.getDomain());
	}

	public JID createJID(String username, String resource) {
		return new JID(username, serverInfo.getXMPPDomain(), resource);
	}

	public XMPPServerInfo getServerInfo() {
		return serverInfo;
	}

	public RoutingTable getRoutingTable() {
		return routingTable;
	}

	public RosterManager getRosterManager() {
		return rosterManager;
	}

	public GroupManager getGroupManager() {
		return groupManager;
	}

	public IQRouter getIQRouter() {
		return iqRouter;
	}

	public DepartmentManager getDepartmentManager() {
		return DepartmentManager.getInstance();
	}

	public MyVcardManager getMyVcardManager() {
		return MyVcardManager.getInstance();
	}

	/**
	 * Loads the plug-in, then takes one stanza a line: an iq goes to its handler and the reply is
	 * printed; a message passes the interceptors and is routed. At the end of the input the plug-in
	 * is destroyed.
	 */
	public static void main(String[] args) throws Exception {
		SAXReader reader = new SAXReader();
		String className = reader.read(XMPPServer.class.getResource("/plugin.xml")).getRootElement().elementTextTrim("class");
		Plugin plugin = (Plugin) Class.forName(className).newInstance();
		plugin.initializePlugin(new PluginManager(), new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().isEmpty()) {
				continue;
			}
			Element element = reader.read(new StringReader(line)).getRootElement();
			if ("iq".equals(element.getName())) {
				System.out.println(instance.iqRouter.route(new IQ(element)).toXML());
			} else if ("message".equals(element.getName())) {
				Message message = new Message(element);
				InterceptorManager.getInstance().invokeInterceptors(message, null, true, false);
				instance.routingTable.routePacket(message.getTo(), message, false);
			}
		}
		plugin.destroyPlugin();
	}
}
