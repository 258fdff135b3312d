// Stand-in for the host XMPP server's roster manager: the plug-in only holds a reference to it.
package org.jivesoftware.openfire.roster;

public class RosterManager {
}
