// Stand-in for the host XMPP server's routing table: with no sessions to deliver to, it prints each packet it routes.
package org.jivesoftware.openfire;

import org.xmpp.packet.JID;
import org.xmpp.packet.Packet;

public class RoutingTable {

	public void routePacket(JID jid, Packet packet, boolean fromServer) {
		System.out.println("routed to " + jid + ": " + packet.toXML());
	}
}
