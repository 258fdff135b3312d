// Stand-in for the host XMPP server's group manager: the plug-in only holds a reference to it.
package org.jivesoftware.openfire.group;

public class GroupManager {
}
