// Stand-in for the host XMPP server: the few services the plug-in asks of it.
package org.jivesoftware.openfire;

import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.roster.RosterManager;
import org.xmpp.packet.JID;
import org.zalmelor.openfire.custom.DepartmentManager;
import org.zalmelor.openfire.vcard.MyVcardManager;

public class XMPPServer {

	private static XMPPServer instance = new XMPPServer();
	private XMPPServerInfo serverInfo = new XMPPServerInfo();
	private RoutingTable routingTable = new RoutingTable();
	private RosterManager rosterManager = new RosterManager();
	private GroupManager groupManager = new GroupManager();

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

	public DepartmentManager getDepartmentManager() {
		return DepartmentManager.getInstance();
	}

	public MyVcardManager getMyVcardManager() {
		return MyVcardManager.getInstance();
	}
}
