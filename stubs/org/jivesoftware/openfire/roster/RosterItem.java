// Stand-in for the host XMPP server's roster item: a contact of a user's roster.
package org.jivesoftware.openfire.roster;

import java.util.List;

import org.xmpp.packet.JID;

public class RosterItem {

	public static final int SUB_BOTH = 3;
	public static final int ASK_NONE = -1;
	public static final int RECV_NONE = -1;

	private JID jid;

	public RosterItem(JID jid, int subStatus, int askStatus, int recvStatus, String nickname, List<String> groups) {
		this.jid = jid;
	}

	public JID getJid() {
		return jid;
	}
}
