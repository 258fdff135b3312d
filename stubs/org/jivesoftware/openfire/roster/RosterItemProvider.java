// Stand-in for the host XMPP server's roster store: each user's roster is kept in this process.
package org.jivesoftware.openfire.roster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.openfire.user.UserAlreadyExistsException;

public class RosterItemProvider {

	private static RosterItemProvider instance = new RosterItemProvider();
	private Map<String, List<RosterItem>> rosters = new HashMap<String, List<RosterItem>>();

	public static RosterItemProvider getInstance() {
		return instance;
	}

	/**
	 * The id of the contact jid in the user's roster, counted from 1; 0 when it is not there.
	 */
	public synchronized long isExistRoster(String username, String jid) {
		List<RosterItem> roster = rosters.get(username);
		for (int i = 0; roster != null && i < roster.size(); i++) {
			if (roster.get(i).getJid().toBareJID().equals(jid)) {
				return i + 1;
			}
		}
		return 0;
	}

	public synchronized RosterItem createItem(String username, RosterItem item) throws UserAlreadyExistsException {
		if (isExistRoster(username, item.getJid().toBareJID()) > 0) {
			throw new UserAlreadyExistsException();
		}
		if (!rosters.containsKey(username)) {
			rosters.put(username, new ArrayList<RosterItem>());
		}
		rosters.get(username).add(item);
		return item;
	}
}
